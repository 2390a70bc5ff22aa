package com.belvetix.hypertimelapse.database;

/**
 * The local record of a public video's file: its name and a status of "0" or "1".
 */
public class Data {
	private final String filename;
	private final String status;

	public Data(String filename, String status) {
		this.filename = filename;
		this.status = status;
	}

	public String getFilename() {
		return filename;
	}

	public String getStatus() {
		return status;
	}
}
