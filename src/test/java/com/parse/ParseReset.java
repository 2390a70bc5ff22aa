package com.parse;

/** Clears Parse's statics after a test, as a new process has them. */
public class ParseReset {
	public static void reset() {
		ParsePlugins.reset();
	}
}
