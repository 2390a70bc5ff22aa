package com.belvetix.hypertimelapse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lorvivio.ffmpegsample.DownloadNewActivity;

import java.io.File;

/**
 * Song picker for the export: the picked song goes to DownloadNewActivity as AUDIOPATHD, with the
 * clip's path and fps as received.
 */
public class SongList extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String path = getIntent().getStringExtra("path");
		final String fps = getIntent().getStringExtra("fps");
		SongsManager songs = new SongsManager(this);
		songs.addFileListener(new SongsManager.FileSelectedListener() {
			@Override
			public void fileSelected(File file) {
				Intent i = new Intent(SongList.this, DownloadNewActivity.class);
				i.putExtra("path", path);
				i.putExtra("fps", fps);
				i.putExtra("AUDIOPATHD", file.getPath());
				i.putExtra("simple", "");
				startActivity(i);
				finish();
			}
		});
		songs.showDialog();
	}
}
