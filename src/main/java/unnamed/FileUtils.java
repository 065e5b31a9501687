package unnamed;

import java.io.File;

public final class FileUtils {
	private FileUtils() {
	}

	/**
	 * Deletes everything inside directory, sub-directories included; the directory itself stays.
	 */
	public static void cleanDirectory(File directory) {
		File[] files = directory.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				cleanDirectory(file);
			}
			file.delete();
		}
	}
}
