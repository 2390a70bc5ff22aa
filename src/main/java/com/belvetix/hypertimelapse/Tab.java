package com.belvetix.hypertimelapse;

/**
 * Whether each tab's list animates its items; set once the user scrolls that list.
 */
public class Tab {
	public static boolean myVideoTabFlag = false;
	public static boolean myLapseTabFlag = false;
	public static boolean myPublicTabFlag = false;
}
