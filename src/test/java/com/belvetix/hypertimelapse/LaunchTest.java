/*
 * Covers the first-run and repeat launches. Splash installs the ffmpeg asset, schedules a daily
 * reminder and opens the info screen; after Continue, a second Splash launch opens Home. The
 * second test checks the splash's dot text and that rotation switches to the landscape layout.
 */
package com.belvetix.hypertimelapse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvetix.hypertimelapse.api.Private;
import com.lorvivio.ffmpegsample.info.InformationActiovity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Calendar;

public class LaunchTest extends AppTest {
	@Before
	public void install() {
		installAsThePhoneDoes();
	}

	@Test
	public void firstRunShowsInfoAndInstallsFfmpegThenHomeHasTwoTabs() throws Exception {
		// infoRequired is still true on a fresh install, so Splash opens the info screen.
		Intent info = launchSplash();
		assertEquals(InformationActiovity.class.getName(), info.getComponent().getClassName());

		File ffmpeg = new File(DATA_DIR, "ffmpegv7a");
		assertTrue(ffmpeg.canExecute());
		// The installed binary must be executable and match the asset byte for byte.
		try (InputStream asset = app.getAssets().open("ffmpegv7a")) {
			assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(ffmpeg.toPath()));
		}

		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.peekNextScheduledAlarm();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		// The reminder is set for 09:30 local time and repeats every AlarmManager.INTERVAL_DAY.
		assertEquals(9, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, at.get(Calendar.MINUTE));
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		// Sending the PendingIntent delivers the broadcast to TimeAlarm; the looper must run
		// before the notification appears.
		alarm.operation.send();
		idleUntil(() -> shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(TimeAlarm.NOTIFICATION_ID) != null, 1000);
		Notification reminder = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(TimeAlarm.NOTIFICATION_ID);
		assertEquals(Splash.class.getName(), shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());

		Robolectric.buildActivity(InformationActiovity.class, info).setup().get()
				.findViewById(R.id.continueButton).performClick();
		assertEquals(Home.class.getName(), nextStarted().getComponent().getClassName());

		// Continue stored infoRequired as false, so this launch goes to Home.
		Intent second = launchSplash();
		assertEquals(Home.class.getName(), second.getComponent().getClassName());
		Home home = Robolectric.buildActivity(Home.class, second).setup().get();
		assertEquals("My videos", ((Button) home.findViewById(R.id.tabMyVideos)).getText().toString());
		// The first tab is in place on a fresh start without any click.
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.tabContent) instanceof MyVideos);
		home.findViewById(R.id.tabPublic).performClick();
		// The replace is committed asynchronously, so the test idles until Private has taken over
		// tabContent.
		idleUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.tabContent) instanceof Private, 1000);
	}

	@Test
	public void splashShowsDotsAndTurnsToItsLandscapeLayout() throws Exception {
		ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
		TextView dots = splash.get().findViewById(R.id.textView1);
		// The dots start as a single dot and carry a set typeface.
		idleUntil(() -> ".".contentEquals(dots.getText()), 1000);
		assertNotNull(dots.getTypeface());

		// +land adds the landscape qualifier, so the recreated activity inflates the land layout,
		// where the dots are pinned to the parent's bottom.
		RuntimeEnvironment.setQualifiers("+land");
		splash.configurationChange(app.getResources().getConfiguration());
		TextView landDots = splash.get().findViewById(R.id.textView1);
		assertNotEquals(0, ((RelativeLayout.LayoutParams) landDots.getLayoutParams())
				.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
		// Waits for the splash to open its next screen, which shows that the timer survives the
		// rotation.
		idleUntil(() -> nextStarted() != null, 15000);
	}
}
