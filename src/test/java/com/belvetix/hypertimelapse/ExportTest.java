/*
 * Runs the export path end to end under Robolectric, with real ffmpeg and ffprobe on the host. A
 * generated clip goes through the preview's 4X button and the Done dialog, optionally through
 * SongList, then into DownloadNewActivity and a ServerSyncService driven by hand. The file written
 * into MyLapse is then measured with ffprobe. Helpers are used in order: previewAt4X, then export,
 * then output.
 */
package com.belvetix.hypertimelapse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.widget.TextView;

import com.lorvivio.ffmpegsample.Constant;
import com.lorvivio.ffmpegsample.DownloadNewActivity;
import com.lorvivio.ffmpegsample.MainActivity;
import com.lorvivio.ffmpegsample.ServerSyncService;
import com.lorvivio.ffmpegsample.info.InformationActiovity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ExportTest extends AppTest {
	File myLapse;
	File clip;

	/**
	 * Runs a host command with stderr folded into stdout and fails the test on a non-zero exit,
	 * using the output as the message; returns the trimmed output.
	 */
	static String run(String... command) throws Exception {
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String out = new String(process.getInputStream().readAllBytes()).trim();
		assertEquals(out, 0, process.waitFor());
		return out;
	}

	/** Splash installs ffmpeg; a 6 s clip lies in MyLapse, its length known as the phone reads it. */
	@Before
	public void installAndRecord() throws Exception {
		installAsThePhoneDoes();
		// Running Splash puts the ffmpeg binary into DATA_DIR before any export starts.
		launchSplash();
		myLapse = new File(Environment.getExternalStorageDirectory(), "MyLapse");
		myLapse.mkdirs();
		clip = new File(myLapse, "clip.mp4");
		// 6 s at 25 fps is 150 frames of 320x240; -y lets a rerun overwrite the clip.
		run("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=duration=6:size=320x240:rate=25", clip.getPath());
		// The shadow retriever cannot read the file, so the 6000 ms duration the app will ask for
		// is registered by hand.
		ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "6000");
	}

	/** Opens the preview at 4X and presses Done; returns the export screen's intent. */
	Intent previewAt4X(int button) {
		MainActivity preview = Robolectric.buildActivity(MainActivity.class,
				new Intent(app, MainActivity.class).putExtra("path", clip.getPath())).setup().get();
		preview.findViewById(R.id.floatButton4X).performClick();
		preview.findViewById(R.id.imageViewDone).performClick();
		// BUTTON_NEGATIVE leads straight to the export screen, and BUTTON_POSITIVE leads to
		// SongList first.
		press(ShadowAlertDialog.getLatestAlertDialog(), button);
		return nextStarted();
	}

	/** Opens the export screen, which starts the service; runs the service as the phone would. */
	DownloadNewActivity export(Intent intent) throws Exception {
		ServerSyncService service = Robolectric.buildService(ServerSyncService.class).create().get();
		// Binding is answered with this instance's binder, so the screen and the test share one
		// service.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, ServerSyncService.class), service.onBind(intent));
		DownloadNewActivity screen = Robolectric.buildActivity(DownloadNewActivity.class, intent).setup().get();
		// The screen queued a start of the service; delivering it by hand with startId 1 begins
		// the encode.
		service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
		// Waits up to a minute for the status text to read Complete...!, then requires the shared
		// busy flag to be free again.
		idleUntil(() -> "Complete...!".equals(((TextView) screen.findViewById(R.id.textView1)).getText().toString()), 60000);
		assertTrue(Constant.PROCESS_FREE[0]);
		return screen;
	}

	double seconds(File video) throws Exception {
		// With these options ffprobe prints only the container duration, such as 1.500000, which
		// parses directly as a double.
		return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration",
				"-of", "csv=p=0", video.getPath()));
	}

	File output() {
		// Only exports match here: clip.mp4 lacks the MyLapse_ prefix. Exactly one must exist.
		File[] made = myLapse.listFiles((dir, name) -> name.startsWith("MyLapse_") && name.endsWith(".mp4"));
		assertEquals(1, made.length);
		return made[0];
	}

	@Test
	public void exportsAQuarterLengthClipAndShares() throws Exception {
		DownloadNewActivity screen = export(previewAt4X(AlertDialog.BUTTON_NEGATIVE));
		File lapse = output();
		// 6 s at 4X is 1.5 s; the 0.3 s tolerance absorbs frame rounding.
		assertEquals(1.5, seconds(lapse), 0.3);

		screen.findViewById(R.id.mainlayout).performClick();
		Intent share = nextStarted();
		assertEquals(Share.class.getName(), share.getComponent().getClassName());
		assertEquals(lapse.getPath(), share.getStringExtra("fname"));
		NotificationManager notes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The export's notification is still posted before Share opens; Share cancels it in
		// onCreate.
		assertNotNull(shadowOf(notes).getNotification(share.getIntExtra("id", -1)));
		Share shown = Robolectric.buildActivity(Share.class, share).setup().get();
		assertEquals(lapse.getName(), ((TextView) shown.findViewById(R.id.fileName)).getText().toString());
		assertNull(shadowOf(notes).getNotification(share.getIntExtra("id", -1)));
		shown.findViewById(R.id.share).performClick();
		// The chooser wraps the real send intent in EXTRA_INTENT.
		Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(lapse.getPath(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

		screen.findViewById(com.facebook.android.R.id.button).performClick();
		assertEquals(InformationActiovity.class.getName(), nextStarted().getComponent().getClassName());
		screen.findViewById(R.id.back).performClick();
		assertEquals(Home.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void exportWithAShortSongCarriesAudio() throws Exception {
		File song = new File(Environment.getExternalStorageDirectory(), "song.mp3");
		// The song is a 2 s sine tone at the storage root; it is the only .mp3 this test creates,
		// so it is item 0.
		run("ffmpeg", "-y", "-f", "lavfi", "-i", "sine=duration=2", song.getPath());
		ShadowMediaMetadataRetriever.addMetadata(song.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
		Robolectric.buildActivity(SongList.class, previewAt4X(AlertDialog.BUTTON_POSITIVE)).setup();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		export(nextStarted());
		// ffprobe prints one line per audio stream, so a single line reading audio shows the song
		// was muxed in.
		assertEquals("audio", run("ffprobe", "-v", "error", "-select_streams", "a", "-show_entries",
				"stream=codec_type", "-of", "csv=p=0", output().getPath()));
	}

	@Test
	public void exportsStartedTogetherKeepTheirOwnSpeeds() throws Exception {
		Intent quarter = previewAt4X(AlertDialog.BUTTON_NEGATIVE);
		List<Runnable> jobs = new ArrayList<Runnable>();
		// AsyncTasks are queued instead of run, so both jobs exist before either one encodes.
		ShadowPausedAsyncTask.overrideExecutor(jobs::add);
		ServerSyncService service = Robolectric.buildService(ServerSyncService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, ServerSyncService.class), service.onBind(quarter));
		Robolectric.buildActivity(DownloadNewActivity.class, quarter).setup();
		service.onStartCommand(quarter, 0, 1);
		service.onStartCommand(new Intent(quarter).putExtra("fps", "0.5"), 0, 2);
		// The jobs run one at a time in queue order: the 4X job must give 1.5 s and the fps 0.5
		// job 3 s. Each job must therefore use the fps it was started with, not the last one
		// received.
		for (double expected : new double[] { 1.5, 3 }) {
			Thread job = new Thread(jobs.remove(0));
			job.start();
			job.join();
			assertEquals(expected, seconds(output()), 0.3);
			// Deleting the file lets output() find the next job's file as its single match.
			output().delete();
		}
	}

	@Test
	public void anArm64PhoneInstallsAndRunsTheArmFfmpeg() throws Exception {
		String abi = Build.CPU_ABI;
		// The static ABI is swapped so that Splash takes the arm64 branch; finally restores it for
		// the other tests.
		ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "arm64-v8a");
		try {
			new File(DATA_DIR, "ffmpegv7a").delete();
			new File(DATA_DIR, "ffmpegx86").delete();
			launchSplash();
			// Removing both binaries first shows which one Splash installs: an arm64 phone must
			// get ffmpegv7a.
			assertTrue(new File(DATA_DIR, "ffmpegv7a").canExecute());
			export(previewAt4X(AlertDialog.BUTTON_NEGATIVE));
		} finally {
			ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", abi);
		}
	}

	@Test
	public void theNotificationsScreenAndAStickyRestartEndCleanly() {
		// Unbinding a service that was never bound now throws, so destroy() fails if the screen
		// makes such a call without handling it.
		shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(true);
		// Every busy flag is set as if an export were running; finally frees them again for later
		// tests.
		Arrays.fill(Constant.PROCESS_FREE, false);
		try {
			Robolectric.buildActivity(DownloadNewActivity.class, new Intent(app, DownloadNewActivity.class)
					.putExtra("path", "").putExtra("notif", "notif")).setup().destroy();
		} finally {
			Arrays.fill(Constant.PROCESS_FREE, true);
		}
		ServerSyncService service = Robolectric.buildService(ServerSyncService.class).create().get();
		// A sticky restart delivers a null intent; the service must decline further restarts and
		// stop itself.
		assertEquals(Service.START_NOT_STICKY, service.onStartCommand(null, 0, 1));
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
