/*
 * setProgress clamps every value to 0..100, including values from incrementProgressBy. onDraw
 * paints a red bar, the percentage right after it and a grey bar for the rest.
 */
package com.evtetra.finance.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal bar out of 100 with the percentage written at the end of the reached part.
 */
public class NumberProgressBar extends View {

	private static final int MAX = 100;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int progress;

	public NumberProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(MAX, progress));
		invalidate();
	}

	public void incrementProgressBy(int by) {
		setProgress(progress + by);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		String text = progress + "%";
		float textWidth = paint.measureText(text);
		// The text width is taken off the track so the label still fits at 100%. Width 300, text
		// 30 wide and progress 50 give reached 135; the text spans 135 to 165 and the grey bar
		// runs from 165 to 300.
		float reached = (getWidth() - textWidth) * progress / MAX;
		float middle = getHeight() / 2f;
		paint.setColor(Color.rgb(232, 69, 60));
		canvas.drawRect(0, middle - 3, reached, middle + 3, paint);
		// Shifting the baseline by half of ascent plus descent centres the text vertically on the
		// bar.
		canvas.drawText(text, reached, middle - (paint.descent() + paint.ascent()) / 2, paint);
		paint.setColor(Color.LTGRAY);
		canvas.drawRect(reached + textWidth, middle - 3, getWidth(), middle + 3, paint);
	}
}
