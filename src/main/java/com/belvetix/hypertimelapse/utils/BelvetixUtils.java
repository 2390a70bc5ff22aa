package com.belvetix.hypertimelapse.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class BelvetixUtils {
	/**
	 * The video backend; the system property belvetix.api points it elsewhere.
	 */
	public static final String BASE_URL = System.getProperty("belvetix.api", "http://localhost:8089/");
	public static final String MY_LIST = BASE_URL + "myList";
	public static final String DELETE = BASE_URL + "deleteVideo";

	/**
	 * True until the info screen has been continued once.
	 */
	public static boolean getInfoRequired(Context context) {
		return context.getSharedPreferences("mypref", Context.MODE_PRIVATE).getBoolean("infoRequired", true);
	}

	public static boolean isNetworkConnection(Context context) {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
