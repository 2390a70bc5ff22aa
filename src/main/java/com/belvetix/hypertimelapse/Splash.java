/*
 * Shows a splash screen whose dot indicator steps through one, two and three dots over about six
 * seconds on a background thread, then installs or locates an ffmpeg binary for the device ABI and
 * opens either the information screen or Home. Before that, onCreate resets shared values, stores
 * a preference flag, schedules a daily repeating alarm and logs the hashes of the signing
 * certificates. The ABI, media directory and ffmpeg path are kept in static fields here and copied
 * into Constant, so other classes can read them once this activity has run. To install, setFFMPEG
 * copies the binary out of the assets with FileMover and marks it executable with chmod;
 * prepareFFMPEG then records the data-directory path and writes the asset to it again.
 */
package com.belvetix.hypertimelapse;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.widget.TextView;

import com.lorvivio.ffmpegsample.Constant;
import com.lorvivio.ffmpegsample.info.InformationActiovity;
import com.belvetix.hypertimelapse.utils.BelvetixUtils;
import com.parse.ParseAnalytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

public class Splash extends Activity {
	/**
	 * Set in onCreate. prepareFFMPEG and setFFMPEG read mActivity, so they work only after an
	 * instance has been created.
	 */
	public static Activity mActivity = null;
	public static Context context = null;
	/**
	 * Set on the splash thread after the wait. Every ffmpeg method branches on it and calls equals
	 * on it, so it must be set before any of them runs.
	 */
	public static String CPU_ABI;
	public static String ffmpegLocation;
	public static File mediaDirectory;

	/**
	 * Fetched lazily by setRepeatingAlarm and reused on later calls on the same instance.
	 */
	AlarmManager am;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		ParseAnalytics.trackAppOpened(getIntent());

		// Resets SavedData.cam to 0 on each launch.
		SavedData.cam = 0;

		mActivity = this;
		context = this;
		SharedPreferences sharedPref = getSharedPreferences("mypref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString("First", "true");
		// commit writes synchronously, so the flag is stored before the rest of onCreate runs.
		editor.commit();
		setRepeatingAlarm();

		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					"com.belvetix.hypertimelapse", PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				// "SHA" selects SHA-1. Each signing certificate's digest is logged in Base64. If
				// the package or algorithm is not found, the empty catches let onCreate carry on.
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.e("KeyHash:",
						Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {

		} catch (NoSuchAlgorithmException e) {

		}

		Thread splashTimer = new Thread() {
			public void run() {
				int timer = 0;
				try {
					// Each pass sleeps 100 ms and adds 100, so the loop runs 60 times, about 6 s.
					// Passes at timer 0..1900 show one dot, 2000..3900 two, and 4000..5900 three.
					while (timer < 6000) {
						sleep(100);

						if (timer < 2000) {
							setText(".");
						} else if (timer >= 2000 && timer < 4000) {
							setText("..");
						} else if (timer >= 4000) {
							setText("...");
						}
						timer = timer + 100;
					}

					// Every ARM ABI gets the armeabi-v7a binary name, and every other ABI the x86
					// one.
					CPU_ABI = android.os.Build.CPU_ABI;
					Constant.CPU_ABI = CPU_ABI;
					Log.e("CPU ABI ", "CPU ABI = " + CPU_ABI);
					// Only the path is built here. The directory itself is not created.
					mediaDirectory = new File(Environment
							.getExternalStorageDirectory().getPath()
							+ File.separator + "MyLapse");
					Constant.mediaDirectory = mediaDirectory;
					File destinationFFmpeg = null;

					// Chooses the binary file name with the same rule as the later branches: x86
					// and unknown ABIs share the x86 file, and any ABI starting with "arm" gets
					// the v7a file.
					if (CPU_ABI.equals("x86")) {
						destinationFFmpeg = new File(
								"/data/data/com.belvetix.hypertimelapse/ffmpegx86");
					} else if (CPU_ABI.startsWith("arm")) {
						destinationFFmpeg = new File(
								"/data/data/com.belvetix.hypertimelapse/ffmpegv7a");
					} else {
						destinationFFmpeg = new File(
								"/data/data/com.belvetix.hypertimelapse/ffmpegx86");
					}

					// Installs only when the binary is absent, so later launches skip the copy and
					// chmod and only set ffmpegLocation.
					if (!destinationFFmpeg.exists()) {
						setFFMPEG();
						Log.e("FFMPEG ", "ffmpegx86");
					} else {
						if (CPU_ABI.equals("x86")) {
							ffmpegLocation = mActivity.getApplicationInfo().dataDir
									+ "/ffmpegx86";
							Log.e("FFMPEG", ffmpegLocation);
						} else if (CPU_ABI.startsWith("arm")) {
							ffmpegLocation = mActivity.getApplicationInfo().dataDir
									+ "/ffmpegv7a";
						} else {
							ffmpegLocation = mActivity.getApplicationInfo().dataDir
									+ "/ffmpegx86";
						}

					}

					// getInfoRequired decides whether the information screen or Home comes next.
					if (BelvetixUtils.getInfoRequired(context)) {
						Intent intent = new Intent(Splash.this,
								InformationActiovity.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent(Splash.this, Home.class);
						startActivity(intent);
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					// finish runs in finally, so the splash closes even when the wait is
					// interrupted. In that case no next screen is started.
					finish();
				}
			};
		};
		splashTimer.start();
	}

	/**
	 * Called from the splash thread, so the change is posted to the UI thread. The view and font
	 * are looked up on each call, so the text lands in whichever layout onConfigurationChanged
	 * last set.
	 */
	private void setText(final CharSequence text) {
		runOnUiThread(new Runnable() {
			public void run() {
				TextView txt = findViewById(R.id.textView1);
				Typeface type = Typeface.createFromAsset(getAssets(),
						"fonts/RobotoCondensed-BoldItalic.ttf");
				txt.setTypeface(type);
				txt.setText(text);
			}
		});
	}

	public void setRepeatingAlarm() {
		if (am == null) {
			am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		}
		Intent intent = new Intent(this, TimeAlarm.class);
		// Request code 0 with the same intent yields a matching PendingIntent, and setRepeating
		// with it replaces any earlier alarm, so calling this on every launch keeps a single
		// alarm.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
				intent, 0);

		// Set the alarm to start at 9:30 a.m.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());

		// Only the hour and minute are set. The date, seconds and milliseconds come from now, so a
		// launch at 18:45:12 yields today at 09:30:12.
		calendar.set(Calendar.HOUR_OF_DAY, 9);

		calendar.set(Calendar.MINUTE, 30);

		// RTC_WAKEUP wakes the device, and the broadcast to TimeAlarm repeats every INTERVAL_DAY.
		am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
				AlarmManager.INTERVAL_DAY, pendingIntent);

	}

	public static void prepareFFMPEG(String destinationPath) {
		// The path is recorded before the try, so it stays set even if the copy below fails.
		ffmpegLocation = destinationPath;
		Constant.ffmpegLocation = ffmpegLocation;

		try {

			InputStream is;

			// Picks the asset by the same ABI rule used for the file name.
			if (CPU_ABI.equals("x86")) {
				is = mActivity.getAssets().open("ffmpegx86");
			} else if (CPU_ABI.startsWith("arm")) {
				is = mActivity.getAssets().open("ffmpegv7a");
			} else {
				is = mActivity.getAssets().open("ffmpegx86");
			}

			File ip = new File(ffmpegLocation);
			// FileOutputStream truncates an existing file, so the binary is fully rewritten.
			FileOutputStream fop = new FileOutputStream(ip);

			byte buf[] = new byte[1024];
			int len;

			// read returns up to 1024 bytes, or -1 at the end. Writing only len bytes keeps
			// leftover bytes from the previous chunk out of the file.
			while ((len = is.read(buf)) != -1) {
				fop.write(buf, 0, len);
			}
			fop.flush();
			fop.close();
			is.close();

		} catch (Exception e) {
			// Any failure is only logged here, including a missing asset or a null CPU_ABI.
			Log.e("Error ", "Erroor  ;; " + e);
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Picks the layout from the current orientation. setContentView replaces the view tree, so
		// the dots are blank until the next setText.
		int orientation = getResources().getConfiguration().orientation;

		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(R.layout.splash_land);
		} else {
			setContentView(R.layout.splash);
		}
	}

	/**
	 * Runs on the splash thread in a fixed order: copy the asset, chmod it, create the external
	 * folder, set ffmpegLocation, then prepareFFMPEG.
	 */
	public void setFFMPEG() {
		InputStream ffmpegInputStream = null;
		FileMover fmf = null;
		try {
			if (CPU_ABI.equals("x86")) {
				ffmpegInputStream = getAssets().open("ffmpegx86");
				fmf = new FileMover(ffmpegInputStream,
						"/data/data/com.belvetix.hypertimelapse/ffmpegx86");
				fmf.moveIt();
			} else if (CPU_ABI.startsWith("arm")) {
				ffmpegInputStream = getAssets().open("ffmpegv7a");
				fmf = new FileMover(ffmpegInputStream,
						"/data/data/com.belvetix.hypertimelapse/ffmpegv7a");
				fmf.moveIt();
			} else {
				ffmpegInputStream = getAssets().open("ffmpegx86");
				fmf = new FileMover(ffmpegInputStream,
						"/data/data/com.belvetix.hypertimelapse/ffmpegx86");
				fmf.moveIt();
			}
		} catch (IOException e) {
			// A failed copy is only printed. The chmod below is still attempted.
			e.printStackTrace();
		}

		String[] arg = new String[3];
		try {
			if (CPU_ABI.equals("x86")) {
				arg[0] = "/system/bin/chmod";
				arg[1] = "755";
				arg[2] = "/data/data/com.belvetix.hypertimelapse/ffmpegx86";
			} else if (CPU_ABI.startsWith("arm")) {
				arg[0] = "/system/bin/chmod";
				arg[1] = "755";
				arg[2] = "/data/data/com.belvetix.hypertimelapse/ffmpegv7a";
			} else {
				arg[0] = "/system/bin/chmod";
				arg[1] = "755";
				arg[2] = "/data/data/com.belvetix.hypertimelapse/ffmpegx86";
			}

			// Runs chmod 755 as a child process: owner read/write/execute, everyone else
			// read/execute.
			Process process = new ProcessBuilder(arg).start();

			try {
				// Blocks until chmod exits, so the permission is in place before the later steps.
				process.waitFor();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			process.destroy();
		} catch (IOException e) {
			e.printStackTrace();
		}

		File folder1 = new File(Environment.getExternalStorageDirectory()
				.getPath() + "/com.belvetix.hypertimelapse/");
		// mkdirs also creates missing parent directories.
		folder1.mkdirs();

		if (CPU_ABI.equals("x86")) {
			ffmpegLocation = mActivity.getApplicationInfo().dataDir
					+ "/ffmpegx86";
		} else if (CPU_ABI.startsWith("arm")) {
			ffmpegLocation = mActivity.getApplicationInfo().dataDir
					+ "/ffmpegv7a";
		} else {
			ffmpegLocation = mActivity.getApplicationInfo().dataDir
					+ "/ffmpegx86";
		}

		// Also stores the path in Constant.ffmpegLocation.
		prepareFFMPEG(ffmpegLocation);

	}
}
