/*
 * Holds seven public static int fields, each starting at zero, that any code can read and change.
 */
package com.belvetix.hypertimelapse;

public class SavedData {
	
	public static int top=0;
	public static int index=0;
	public static int position=0;
	public static int showDialog=0;
	public static int inch=0;
	public static int show =0;
	public static int cam=0;

}
