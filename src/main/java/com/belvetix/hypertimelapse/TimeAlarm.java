/*
 * On each broadcast it builds a notification that opens Splash through a PendingIntent and clears
 * itself when tapped. It is posted under the fixed NOTIFICATION_ID, so a new reminder replaces the
 * previous one.
 */
package com.belvetix.hypertimelapse;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The daily alarm that Splash sets: posts a reminder whose tap opens Splash.
 */
public class TimeAlarm extends BroadcastReceiver {
	/**
	 * Tests look the reminder up by this id.
	 */
	public static final int NOTIFICATION_ID = 100;

	@Override
	public void onReceive(Context context, Intent intent) {
		PendingIntent open = PendingIntent.getActivity(context, 0,
				new Intent(context, Splash.class), 0);
		Notification note = new Notification.Builder(context)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText("Time to make a new time lapse!")
				.setContentIntent(open).setAutoCancel(true).build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.notify(NOTIFICATION_ID, note);
	}
}
