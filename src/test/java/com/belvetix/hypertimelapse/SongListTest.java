/*
 * Tests the song picker. A Music folder under external storage gets two mp3 files and one text
 * file, then SongList opens with a clip path and fps. The test checks that the dialog lists only
 * the mp3 files, and that picking one starts the export carrying the path, fps and the picked
 * song's full path.
 */
package com.belvetix.hypertimelapse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;

import com.lorvivio.ffmpegsample.DownloadNewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

public class SongListTest extends AppTest {

	@Test
	public void pickingASongOpensTheExportWithIt() throws Exception {
		File music = new File(Environment.getExternalStorageDirectory(), "Music");
		music.mkdirs();
		for (String name : new String[] { "beat.mp3", "calm.mp3", "lyrics.txt" }) {
			new File(music, name).createNewFile();
		}
		Robolectric.buildActivity(SongList.class, new Intent(app, SongList.class)
				.putExtra("path", "/sdcard/MyLapse/clip.mp4").putExtra("fps", "0.25")).setup();

		AlertDialog songs = ShadowAlertDialog.getLatestAlertDialog();
		// lyrics.txt is left out of the list. Index 1 is calm.mp3, the song clicked next.
		assertArrayEquals(new CharSequence[] { "beat.mp3", "calm.mp3" }, shadowOf(songs).getItems());
		shadowOf(songs).clickOnItem(1);

		Intent export = nextStarted();
		assertEquals(DownloadNewActivity.class.getName(), export.getComponent().getClassName());
		assertEquals("/sdcard/MyLapse/clip.mp4", export.getStringExtra("path"));
		assertEquals("0.25", export.getStringExtra("fps"));
		assertEquals(new File(music, "calm.mp3").getPath(), export.getStringExtra("AUDIOPATHD"));
		// "simple" is empty when a song is chosen. PreviewTest gets "simple" on the export without
		// audio.
		assertEquals("", export.getStringExtra("simple"));
	}
}
