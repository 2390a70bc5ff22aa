/*
 * Tests the clip preview (MainActivity) under Robolectric. They open it with a fake clip length,
 * press its speed, Play, Done and Close views, and check the length label, the dialogs, and the
 * intents it starts. The helpers here open the preview and read its label and latest dialog. press
 * and nextStarted come from AppTest, and nextStarted takes each started intent in turn.
 */
package com.belvetix.hypertimelapse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.widget.TextView;

import com.lorvivio.ffmpegsample.Constant;
import com.lorvivio.ffmpegsample.DownloadNewActivity;
import com.lorvivio.ffmpegsample.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class PreviewTest extends AppTest {

	/** Opens the preview as My videos' Edit does; the phone would read the length from the file. */
	ActivityController<MainActivity> open(String path, String millis) {
		// The length must be registered before setup(), because setup() already fills the duration
		// label from it. The last test opens a path with no entry and expects the not-found toast.
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, millis);
		// setup() runs create, start and resume. The controller is returned so a test can pause
		// and resume the same preview later.
		return Robolectric.buildActivity(MainActivity.class,
				new Intent(app, MainActivity.class).putExtra("path", path)).setup();
	}

	String lengths(MainActivity preview) {
		// The label reads as original length, then length at the chosen speed. At the default
		// speed a 10 s clip reads "00:00:10 - 00:0:05", which is 2X.
		return ((TextView) preview.findViewById(R.id.textViewDuration)).getText().toString();
	}

	AlertDialog done(MainActivity preview) {
		preview.findViewById(R.id.imageViewDone).performClick();
		// getLatestDialog is whatever dialog was shown last, so this helper holds only when the
		// Done click shows an AlertDialog.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void speedsChangeLengthsAndDoneExports() {
		MainActivity preview = open("/sdcard/MyLapse/ten.mp4", "10000").get();
		assertEquals("00:00:10 - 00:0:05", lengths(preview));
		preview.findViewById(R.id.floatButton8X).performClick();
		// 10000 ms at 8X is 1250 ms, shown as whole seconds "01".
		assertEquals("00:00:10 - 00:0:01", lengths(preview));
		assertEquals("8X", ((TextView) preview.findViewById(R.id.textViewSpeed)).getText().toString());

		AlertDialog audio = done(preview);
		assertEquals("You want to add Audio?", shadowOf(audio).getMessage().toString());
		// The negative answer (no audio) goes straight to the export with an empty audio path and
		// the "simple" marker.
		press(audio, AlertDialog.BUTTON_NEGATIVE);
		Intent export = nextStarted();
		assertEquals(DownloadNewActivity.class.getName(), export.getComponent().getClassName());
		// fps "0.125" is 1/8, the 8X speed. The third test gets "0.5" for 2X.
		assertEquals("0.125", export.getStringExtra("fps"));
		assertEquals("simple", export.getStringExtra("simple"));
		assertEquals("", export.getStringExtra("AUDIOPATHD"));

		// The positive answer opens the song picker instead and hands it path and fps, which
		// SongListTest shows being forwarded to the export.
		press(done(preview), AlertDialog.BUTTON_POSITIVE);
		Intent song = nextStarted();
		assertEquals(SongList.class.getName(), song.getComponent().getClassName());
		assertEquals("/sdcard/MyLapse/ten.mp4", song.getStringExtra("path"));
		assertEquals("0.125", song.getStringExtra("fps"));
	}

	@Test
	public void tooShortAtTheSpeedOrNoFreeSlotStopsDone() {
		MainActivity preview = open("/sdcard/MyLapse/seven.mp4", "7000").get();
		preview.findViewById(R.id.floatButton8X).performClick();
		// A 7 s clip at 8X gets a refusal message instead of the audio question, while the 10 s
		// clip above passes.
		assertEquals("Video length is smaller for 8X speed", shadowOf(done(preview)).getMessage().toString());

		// PROCESS_FREE is a shared static array, so filling it with false makes Done refuse with a
		// toast. The finally block sets every slot back to true so later tests still find free
		// slots.
		Arrays.fill(Constant.PROCESS_FREE, false);
		try {
			preview.findViewById(R.id.imageViewDone).performClick();
			assertEquals("Another video is currently being prepared try again once is done",
					ShadowToast.getTextOfLatestToast());
		} finally {
			Arrays.fill(Constant.PROCESS_FREE, true);
		}
	}

	@Test
	public void playReturnsToAWorkingPreviewAndCloseGoesHome() {
		ActivityController<MainActivity> controller = open("/sdcard/MyLapse/ten.mp4", "10000");
		MainActivity preview = controller.get();
		preview.findViewById(R.id.floatButton8X).performClick();
		preview.findViewById(R.id.play).performClick();
		// Play hands the clip to a viewer through an ACTION_VIEW intent.
		assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
		// The pause and resume stand for coming back from that viewer. After it the speed label
		// reads 2X again, so the earlier 8X pick is not kept and Done exports fps 0.5.
		controller.pause().resume();
		assertEquals("2X", ((TextView) preview.findViewById(R.id.textViewSpeed)).getText().toString());
		press(done(preview), AlertDialog.BUTTON_POSITIVE);
		assertEquals("0.5", nextStarted().getStringExtra("fps"));
		preview.findViewById(R.id.floatButton4X).performClick();
		// The speed buttons still work after resume: 10 s at 4X is 2.5 s, shown as "02".
		assertEquals("00:00:10 - 00:0:02", lengths(preview));

		preview.findViewById(R.id.imageViewClose).performClick();
		AlertDialog back = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Are you sure you want to back?", shadowOf(back).getMessage().toString());
		press(back, AlertDialog.BUTTON_POSITIVE);
		assertEquals(Home.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void aMissingClipOpensWithItsNotFoundMessage() {
		// No length is registered for this path.
		Robolectric.buildActivity(MainActivity.class,
				new Intent(app, MainActivity.class).putExtra("path", "/sdcard/MyLapse/gone.mp4")).setup();
		assertEquals("file not found...", ShadowToast.getTextOfLatestToast());
	}
}
