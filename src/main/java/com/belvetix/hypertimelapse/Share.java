/*
 * Reads the file path from the fname extra and the notification id from id (0 if absent), cancels
 * that notification as soon as the screen opens, and on the share button offers an ACTION_SEND
 * chooser carrying a file URI.
 */
package com.belvetix.hypertimelapse;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.io.File;

/**
 * Shows a finished video's name, clears its notification, and shares the file.
 */
public class Share extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share);
		// The fname extra is required, because new File throws NullPointerException on a null
		// path.
		final File video = new File(getIntent().getStringExtra("fname"));
		((TextView) findViewById(R.id.fileName)).setText(video.getName());
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
				.cancel(getIntent().getIntExtra("id", 0));
		findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent send = new Intent(Intent.ACTION_SEND);
				send.setType("video/mp4");
				send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(video));
				startActivity(Intent.createChooser(send, "Share video"));
			}
		});
	}
}
