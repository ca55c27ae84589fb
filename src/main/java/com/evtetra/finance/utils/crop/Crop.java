/*
 * Builds the intents for a pick-then-crop flow. pickImage asks the system for any image under
 * REQUEST_PICK. The caller then calls of(source, destination), optionally asSquare, and start,
 * which opens CropImageActivity under REQUEST_CROP. The returned intent is read with getOutput on
 * success, or with getError when the result code is RESULT_ERROR.
 */
package com.evtetra.finance.utils.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Picks an image and crops it with CropImageActivity; results come back to the activity under
 * REQUEST_PICK and REQUEST_CROP.
 */
public class Crop {

	public static final int REQUEST_CROP = 6709;
	public static final int REQUEST_PICK = 9162;
	public static final int RESULT_ERROR = 404;

	/**
	 * Package-private extra keys shared with CropImageActivity; without asSquare neither aspect is
	 * set, and the whole image is kept.
	 */
	static final String ASPECT_X = "aspect_x";
	static final String ASPECT_Y = "aspect_y";
	static final String ERROR = "error";

	private Intent cropIntent;

	private Crop(Uri source, Uri destination) {
		cropIntent = new Intent();
		cropIntent.setData(source);
		cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, destination);
	}

	public static Crop of(Uri source, Uri destination) {
		return new Crop(source, destination);
	}

	public Crop asSquare() {
		cropIntent.putExtra(ASPECT_X, 1);
		cropIntent.putExtra(ASPECT_Y, 1);
		return this;
	}

	public void start(Activity activity) {
		cropIntent.setClass(activity, CropImageActivity.class);
		activity.startActivityForResult(cropIntent, REQUEST_CROP);
	}

	public static Uri getOutput(Intent result) {
		return result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
	}

	public static Throwable getError(Intent result) {
		return (Throwable) result.getSerializableExtra(ERROR);
	}

	public static void pickImage(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
		activity.startActivityForResult(intent, REQUEST_PICK);
	}
}
