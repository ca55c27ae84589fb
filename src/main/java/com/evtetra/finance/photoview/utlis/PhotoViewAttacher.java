/*
 * Switches an ImageView to matrix scaling and fits its current drawable into the view's bounds,
 * keeping the aspect ratio and centring the image. A view with no drawable gets the identity
 * matrix.
 */
package com.evtetra.finance.photoview.utlis;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * Zoom state of an ImageView; update() fits a newly set image back to the view.
 */
public class PhotoViewAttacher {

	private final ImageView imageView;

	public PhotoViewAttacher(ImageView imageView) {
		this.imageView = imageView;
	}

	public void update() {
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		Matrix matrix = new Matrix();
		if (imageView.getDrawable() != null) {
			RectF src = new RectF(0, 0,
					imageView.getDrawable().getIntrinsicWidth(), imageView.getDrawable().getIntrinsicHeight());
			// Before layout the view's size is 0, and the image is then mapped into an empty
			// rectangle. Call update again once the view has been measured.
			RectF dst = new RectF(0, 0, imageView.getWidth(), imageView.getHeight());
			// CENTER scales by the smaller of the two ratios and centres the image. For example, a
			// 200x100 image in a 400x400 view is scaled by 2 to 400x200 and shifted down 100.
			matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		}
		imageView.setImageMatrix(matrix);
	}
}
