/*
 * Fills MyLapse on external storage and checks the My videos tab of Home. The .mp4 clips are
 * listed with the later date first while notes.txt is left out. Each item can be played, edited or
 * deleted, and a folder without clips shows the empty text instead of the grid.
 */
package com.belvetix.hypertimelapse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.lorvivio.ffmpegsample.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

public class MyVideosTest extends AppTest {

	File folder(String... names) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "MyLapse");
		dir.mkdirs();
		for (String name : names) {
			// Empty files are enough, because the test checks the list only by names and counts.
			new File(dir, name).createNewFile();
		}
		return dir;
	}

	View grid(Home home) {
		return home.findViewById(R.id.gridView1);
	}

	ListAdapter waitForItems(Home home, int count) throws Exception {
		GridView grid = (GridView) grid(home);
		// The list fills in asynchronously, so this polls until the adapter exists and holds
		// exactly count items.
		idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == count, 5000);
		return grid.getAdapter();
	}

	@Test
	public void listsPlaysEditsAndDeletesTheClips() throws Exception {
		File dir = folder("MyLapse_20261201_100000.mp4", "MyLapse_20261202_100000.mp4", "notes.txt");
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		ListAdapter items = waitForItems(home, 2);
		// Item 0 is the 20261202 clip, so the later date is listed first.
		String newest = new File(dir, "MyLapse_20261202_100000.mp4").getPath();

		items.getView(0, null, (GridView) grid(home)).performClick();
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(newest, view.getData().getPath());

		items.getView(0, null, (GridView) grid(home)).findViewById(R.id.edit).performClick();
		Intent edit = nextStarted();
		assertEquals(MainActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(newest, edit.getStringExtra("path"));

		items.getView(0, null, (GridView) grid(home)).findViewById(R.id.delete).performClick();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Are you sure you want to delete?", shadowOf(ask).getMessage().toString());
		// Cancel must keep the file; only the positive button deletes it, after which the grid
		// reloads to one item.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(new File(newest).exists());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForItems(home, 1);
		assertFalse(new File(newest).exists());
	}

	@Test
	public void emptyFolderShowsTheEmptyText() throws Exception {
		folder();
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		// With no files at all, the grid is already hidden when setup returns.
		assertEquals(View.GONE, grid(home).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.textView1).getVisibility());
	}

	@Test
	public void folderWithoutClipsShowsTheEmptyText() throws Exception {
		folder("notes.txt");
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		// Unlike the empty folder, this case is polled until the grid hides.
		idleUntil(() -> grid(home).getVisibility() == View.GONE, 5000);
		assertEquals(View.VISIBLE, home.findViewById(R.id.textView1).getVisibility());
	}
}
