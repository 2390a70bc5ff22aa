/*
 * Each constant holds one Activity class; startActivity launches it from the given activity with
 * an explicit intent, so a new screen needs only a new constant.
 */
package com.belvetix.hypertimelapse;

import android.app.Activity;
import android.content.Intent;

import com.lorvivio.ffmpegsample.info.InformationActiovity;

/**
 * Screens that show how the app works.
 */
public enum Demo {
	INFO(InformationActiovity.class);

	private final Class<? extends Activity> screen;

	Demo(Class<? extends Activity> screen) {
		this.screen = screen;
	}

	public void startActivity(Activity activity) {
		activity.startActivity(new Intent(activity, screen));
	}
}
