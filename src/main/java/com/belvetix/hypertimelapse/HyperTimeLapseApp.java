package com.belvetix.hypertimelapse;

import android.app.Application;

import com.parse.Parse;

/**
 * Starts Parse once per process: the application id comes from the manifest's
 * com.parse.APPLICATION_ID meta-data, the server from R.string.parse_server.
 */
public class HyperTimeLapseApp extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		Parse.initialize(new Parse.Configuration.Builder(this)
				.server(getString(R.string.parse_server)).build());
	}
}
