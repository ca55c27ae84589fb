package com.evtetra.finance.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A network image drawn inside a circle (an oval when the view is not square).
 */
public class SelectableRoundedImageView extends NetworkImageView {

	private Path clip = new Path();

	public SelectableRoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		clip.reset();
		clip.addOval(new RectF(0, 0, getWidth(), getHeight()), Path.Direction.CW);
		canvas.clipPath(clip);
		super.onDraw(canvas);
	}
}
