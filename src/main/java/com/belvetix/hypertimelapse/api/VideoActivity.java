package com.belvetix.hypertimelapse.api;

/**
 * Keys of a public video's fields, as the backend names them.
 */
public class VideoActivity {
	public static String Thumb = "thumb";
	public static String Likes = "likes";
	public static String videoDuration = "videoDuration";
}
