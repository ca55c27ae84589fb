package com.evtetra.finance.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtils {

	/**
	 * The app's folder on the SD card (downloaded updates), created when missing.
	 */
	public static String getAppFolder() {
		File folder = new File(Environment.getExternalStorageDirectory(), "finance");
		folder.mkdirs();
		return folder.getAbsolutePath();
	}

	/**
	 * The cache folder, ending with a separator so that a file name can be appended.
	 */
	public static String getCacheDir(Context context) {
		File dir = context.getExternalCacheDir();
		if (dir == null) {
			dir = context.getCacheDir();
		}
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}
}
