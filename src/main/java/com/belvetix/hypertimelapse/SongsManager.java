/*
 * showDialog scans external storage on the calling thread into one list, then shows the bare names
 * in the same order, so a tapped row's index picks the File straight back out of that list.
 * Listeners are kept in the order they were added, and each one receives the tapped file.
 */
package com.belvetix.hypertimelapse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A dialog listing the .mp3 files found on external storage by name; a pick is handed to every
 * listener.
 */
public class SongsManager {

	public interface FileSelectedListener {
		void fileSelected(File file);
	}

	private final Activity activity;
	private final List<FileSelectedListener> listeners = new ArrayList<FileSelectedListener>();

	public SongsManager(Activity activity) {
		this.activity = activity;
	}

	public void addFileListener(FileSelectedListener listener) {
		listeners.add(listener);
	}

	public void showDialog() {
		final List<File> songs = new ArrayList<File>();
		findSongs(Environment.getExternalStorageDirectory(), songs);
		String[] names = new String[songs.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = songs.get(i).getName();
		}
		new AlertDialog.Builder(activity).setTitle("Choose a song")
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						for (FileSelectedListener listener : listeners) {
							listener.fileSelected(songs.get(which));
						}
					}
				}).show();
	}

	private static void findSongs(File dir, List<File> songs) {
		File[] files = dir.listFiles();
		// listFiles gives null for a folder that cannot be read; returning skips that folder and
		// the walk goes on.
		if (files == null) {
			return;
		}
		// Sorting by path keeps the order stable, so for a.mp3, b/x.mp3 and c.mp3 the list reads
		// a, x, c.
		Arrays.sort(files);
		for (File file : files) {
			if (file.isDirectory()) {
				findSongs(file, songs);
			} else if (file.getName().toLowerCase().endsWith(".mp3")) {
				songs.add(file);
			}
		}
	}
}
