package com.obnetro.woqu.util;

import java.io.File;

public class FileUtils {

	/**
	 * Creates the directory and any missing parent directories.
	 */
	public static void createDirFile(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}
}
