package com.belvetix.hypertimelapse.utils;

import android.app.Activity;

/**
 * Stand-in for the AdMob ad helper (an ad service): shows no ad.
 */
public class AdMobUtils {
	public AdMobUtils(Activity activity) {
	}
}
