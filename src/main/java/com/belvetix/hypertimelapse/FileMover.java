package com.belvetix.hypertimelapse;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a stream into the file at path, replacing it, and closes both.
 */
public class FileMover {
	InputStream in;
	String path;

	public FileMover(InputStream in, String path) {
		this.in = in;
		this.path = path;
	}

	public void moveIt() throws IOException {
		OutputStream out = new FileOutputStream(path);
		try {
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
		} finally {
			out.close();
			in.close();
		}
	}
}
