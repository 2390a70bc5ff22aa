/*
 * Tests the public tab of Home against a local VideoServer loaded with three videos. Two belong to
 * user 7 and one to user 8. Each test stores a user id, opens the tab and waits for the background
 * fetch to fill the list. It then checks the rows, removing videos, and that no result shows when
 * the id, network or backend is missing or the tab was left. The server is started fresh before
 * each test and stopped after it.
 */
package com.belvetix.hypertimelapse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvetix.hypertimelapse.api.JSONParser;
import com.belvetix.hypertimelapse.database.Data;
import com.belvetix.hypertimelapse.database.MySQLiteHelper;
import com.belvetix.hypertimelapse.utils.BelvetixUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import backend.VideoServer;

public class PublicTabTest extends AppTest {
	VideoServer server;

	@Before
	public void startBackend() throws Exception {
		// The temp folder holds both videos.json and the thumbnail, because the server answers
		// /files/NAME from the JSON file's folder.
		File dir = Files.createTempDirectory("backend").toFile();
		// A real PNG is copied so the thumbnail can decode into a drawable, which the first test
		// waits for.
		Files.copy(Paths.get("src/main/res/drawable/ic_launcher.png"), new File(dir, "t.png").toPath());
		String files = BelvetixUtils.BASE_URL + "files/";
		// User 7 owns ids 1 and 2 (125000 and 61000 ms), so the tab for "7" shows two rows. Id 3
		// belongs to user 8.
		Files.write(new File(dir, "videos.json").toPath(), ("["
				+ video("1", "7", files + "a.mp4", "125000", files + "t.png") + ","
				+ video("2", "7", files + "b.mp4", "61000", files + "t.png") + ","
				+ video("3", "8", files + "c.mp4", "5000", files + "t.png") + "]").getBytes());
		server = new VideoServer(8089, new File(dir, "videos.json"));
		server.start();
	}

	/**
	 * likes is "1" plus the id, so video 1 shows "11". The user name is "u" plus the user id.
	 */
	static String video(String id, String user, String file, String ms, String thumb) {
		return "{\"videoId\":\"" + id + "\",\"videoFile\":\"" + file + "\",\"thumb\":\"" + thumb
				+ "\",\"userId\":\"" + user + "\",\"userName\":\"u" + user + "\",\"likes\":\"1" + id
				+ "\",\"videoDuration\":\"" + ms + "\"}";
	}

	@After
	public void stopBackend() {
		server.stop();
	}

	ListView openPublicTab(String userId) {
		// commit() writes the id synchronously, so Home reads it when it is built on the next
		// line.
		app.getSharedPreferences("mypref", 0).edit().putString("ID", userId).commit();
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		home.findViewById(R.id.tabPublic).performClick();
		// Idling runs the work the click posted to the main thread. The network fetch finishes
		// later, which is why rows() polls.
		shadowOf(Looper.getMainLooper()).idle();
		return home.findViewById(R.id.list_vdo);
	}

	ListAdapter rows(ListView list, int count) throws Exception {
		// The wait is for the exact count, so after a removal rows(list, 1) also waits for the
		// reloaded list rather than the old one.
		idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count, 5000);
		return list.getAdapter();
	}

	void remove(ListView list, ListAdapter rows, int row) {
		// A fresh view is built for the row. In this tab its download view asks to delete the
		// video from Public.
		rows.getView(row, null, list).findViewById(R.id.download).performClick();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Are you sure you want to delete Video from Public?",
				shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	String status(String file) {
		// Scans every local record and gives the first match's status, or null when no record has
		// that file name.
		for (Data data : new MySQLiteHelper(app).getAllData()) {
			if (data.getFilename().equals(file)) {
				return data.getStatus();
			}
		}
		return null;
	}

	@Test
	public void listsTheUsersVideosAndRemovesThem() throws Exception {
		// b.mp4 is seeded with status "1", so the change to "0" after its removal can be seen.
		new MySQLiteHelper(app).addData(new Data("b.mp4", "1"));
		ListView list = openPublicTab("7");
		ListAdapter rows = rows(list, 2);
		android.view.View first = rows.getView(0, null, list);
		assertEquals("11", ((TextView) first.findViewById(R.id.tvLike)).getText().toString());
		// 125000 ms is 2 min 5 s, so the label reads "02:05".
		assertEquals("02:05", ((TextView) first.findViewById(R.id.tvDuration)).getText().toString());
		first.performClick();
		assertEquals(BelvetixUtils.BASE_URL + "files/a.mp4", nextStarted().getDataString());
		ImageView thumb = first.findViewById(R.id.Thumb);
		idleUntil(() -> thumb.getDrawable() != null, 5000);

		remove(list, rows, 0);
		rows = rows(list, 1);
		assertEquals("Video removed from Public", ShadowToast.getTextOfLatestToast());
		// a.mp4 had no seeded record, yet a status of "1" is expected for it after the removal.
		assertEquals("1", status("a.mp4"));
		List<NameValuePair> user = new ArrayList<NameValuePair>();
		user.add(new BasicNameValuePair("userId", "7"));
		// The server is asked directly with the same POST form the app sends, to confirm the
		// delete reached it: one video is left for user 7.
		assertEquals(1, new JSONParser().makeHttpRequest(BelvetixUtils.MY_LIST, "POST", user)
				.getJSONArray("msg").length());

		remove(list, rows, 0);
		// Once user 7 has no video the server answers with error "1", and the app then toasts "No
		// Video available". The check polls because the reload is asynchronous.
		idleUntil(() -> "No Video available".equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertEquals("0", status("b.mp4"));
	}

	@Test
	public void withoutUserIdOrNetworkNoVideoIsFetched() throws Exception {
		ListView list = openPublicTab("");
		// An empty id fetches nothing: only the toast shows, and the list keeps a null adapter.
		assertEquals("No Public Video found...", ShadowToast.getTextOfLatestToast());
		assertEquals(null, list.getAdapter());

		// A null active network makes the tab report no internet before any request.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		list = openPublicTab("7");
		assertEquals("No Internet available", ShadowToast.getTextOfLatestToast());
		assertEquals(null, list.getAdapter());
	}

	@Test
	public void withTheBackendGoneNoEarlierResultIsShown() throws Exception {
		ListView list = openPublicTab("7");
		ListAdapter rows = rows(list, 2);
		// With the server stopped after the rows load, the delete fails. The test asserts the
		// success toast never appears, so a failed request does not show an earlier result.
		server.stop();
		remove(list, rows, 0);
		idleUntil(() -> "No Video available".equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertFalse(ShadowToast.showedToast("Video removed from Public"));
	}

	@Test
	public void leavingTheTabWhileItLoadsShowsNothing() throws Exception {
		List<Runnable> fetches = new ArrayList<Runnable>();
		// AsyncTask runnables are collected here instead of run, so the fetch can be run by hand
		// after the tab is left.
		ShadowPausedAsyncTask.overrideExecutor(fetches::add);
		ListView list = openPublicTab("9");
		Home home = (Home) list.getContext();
		home.findViewById(R.id.tabMyVideos).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The captured fetch runs on its own thread and is joined. The main looper is then idled
		// so any result callback is delivered, and zero toasts means that late result shows
		// nothing.
		Thread fetch = new Thread(fetches.remove(0));
		fetch.start();
		fetch.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ShadowToast.shownToastCount());
	}
}
