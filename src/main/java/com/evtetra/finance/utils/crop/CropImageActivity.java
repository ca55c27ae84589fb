package com.evtetra.finance.utils.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Cuts the largest centred part of the given aspect (the whole image when none is given) out of
 * the source image, writes it as JPEG to the output URI and finishes at once.
 */
public class CropImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try {
			Bitmap source;
			try (InputStream in = getContentResolver().openInputStream(intent.getData())) {
				source = BitmapFactory.decodeStream(in);
			}
			if (source == null) {
				throw new IOException("无法读取图片");
			}
			int w = source.getWidth();
			int h = source.getHeight();
			int aspectX = intent.getIntExtra(Crop.ASPECT_X, 0);
			int aspectY = intent.getIntExtra(Crop.ASPECT_Y, 0);
			if (aspectX > 0 && aspectY > 0) {
				if (w * aspectY > h * aspectX) {
					w = h * aspectX / aspectY;
				} else {
					h = w * aspectY / aspectX;
				}
			}
			Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - w) / 2, (source.getHeight() - h) / 2, w, h);
			try (OutputStream out = getContentResolver().openOutputStream(output)) {
				cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
		} catch (IOException e) {
			setResult(Crop.RESULT_ERROR, new Intent().putExtra(Crop.ERROR, e));
		}
		finish();
	}
}
