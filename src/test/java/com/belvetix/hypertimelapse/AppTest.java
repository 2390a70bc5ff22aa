package com.belvetix.hypertimelapse;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;

import com.parse.ParseReset;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

/** Runs the app under Robolectric as its phone; each test starts from a fresh process state. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected final Application app = RuntimeEnvironment.getApplication();

	static final String DATA_DIR = "/data/data/com.belvetix.hypertimelapse";

	/** The phone's install: a signed package whose data folder is DATA_DIR, no ffmpeg yet. */
	protected void installAsThePhoneDoes() {
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature("30820122") };
		app.getApplicationInfo().dataDir = DATA_DIR;
		new File(DATA_DIR, "ffmpegv7a").delete();
	}

	/** Taps the launcher icon and waits out the splash; returns the screen it opens. */
	protected Intent launchSplash() throws Exception {
		Robolectric.buildActivity(Splash.class, new Intent(Intent.ACTION_MAIN).setClass(app, Splash.class)).setup();
		final Intent[] next = new Intent[1];
		idleUntil(() -> (next[0] = nextStarted()) != null, 15000);
		return next[0];
	}

	@After
	public void newProcess() {
		ParseReset.reset();
	}

	/** Lets the main looper run until the condition holds, as the phone's UI thread would. */
	protected static void idleUntil(Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses a dialog button; the dialog hands the click on through the main looper. */
	protected static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}
}
