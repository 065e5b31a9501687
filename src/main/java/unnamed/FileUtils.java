/*
 * Shared stream and folder helpers: a recursive emptying of a folder, and a copy loop in 8192-byte
 * blocks.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtils {
	private FileUtils() {
	}

	/**
	 * Deletes everything inside directory, sub-directories included; the directory itself stays.
	 */
	public static void cleanDirectory(File directory) {
		File[] files = directory.listFiles();
		// listFiles gives null when the path is not a folder or cannot be read, and nothing is
		// deleted then.
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// Children are emptied first because delete fails on a folder that is not empty.
				cleanDirectory(file);
			}
			file.delete();
		}
	}

	/**
	 * Copies what is left of in to out; neither is closed.
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}
}
