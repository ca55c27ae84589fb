/*
 * A two-level ImageCache keyed by URL. getBitmap checks memory first; on a miss it decodes the
 * disk file, touches it and moves the bitmap into memory. putBitmap stores the bitmap in memory,
 * writes the compressed file, then trims the folder by deleting the least recently modified files
 * until the total is within diskSize.
 */
package com.evtetra.finance.volley.toolbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Image cache in memory and on disk: a memory LRU of memorySize bytes in front of a folder of
 * compressed files, trimmed (oldest first) to diskSize bytes.
 */
public class LruImageCache implements ImageLoader.ImageCache {

	private final LruCache<String, Bitmap> memory;
	private final File folder;
	private final long diskSize;
	private final Bitmap.CompressFormat format;
	private final int quality;

	public LruImageCache(Context context, int memorySize, String uniqueName, int diskSize,
			Bitmap.CompressFormat format, int quality) {
		memory = new LruCache<String, Bitmap>(memorySize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
		folder = new File(context.getCacheDir(), uniqueName);
		// If the folder cannot be made, later file writes throw, and putBitmap returns after the
		// memory put.
		folder.mkdirs();
		this.diskSize = diskSize;
		this.format = format;
		this.quality = quality;
	}

	@Override
	public Bitmap getBitmap(String url) {
		Bitmap bitmap = memory.get(url);
		if (bitmap == null) {
			File file = file(url);
			if (file.isFile()) {
				bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
				if (bitmap != null) {
					// Touching the file counts a disk hit as recent use, so trim deletes it after
					// files that have not been read since.
					file.setLastModified(System.currentTimeMillis());
					memory.put(url, bitmap);
				}
			}
		}
		return bitmap;
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		memory.put(url, bitmap);
		try (FileOutputStream out = new FileOutputStream(file(url))) {
			bitmap.compress(format, quality, out);
		} catch (IOException e) {
			// On a failed write the bitmap stays in memory only, and trim is skipped.
			return;
		}
		trim();
	}

	private File file(String url) {
		// The name is the hex hash plus the length: a 20-character URL with hash 255 becomes
		// "ff_20". URLs that share both values map to one file.
		return new File(folder, Integer.toHexString(url.hashCode()) + "_" + url.length());
	}

	private void trim() {
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		long total = 0;
		for (File file : files) {
			total += file.length();
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		// Deletion walks oldest first and stops once the running total is at or below diskSize.
		for (int i = 0; total > diskSize && i < files.length; i++) {
			total -= files[i].length();
			files[i].delete();
		}
	}
}
