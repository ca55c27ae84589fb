/*
 * Draws count dots across the middle of the view, each with a radius of a quarter of the view
 * height and spaced four radii apart; the setters store the value and invalidate to redraw.
 */
package com.evtetra.finance.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under the banner; the dot of the page shown is white, the others grey.
 */
public class FlowIndicator extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int count;
	private int selection;

	public FlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
		invalidate();
	}

	public void setSeletion(int selection) {
		this.selection = selection;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = getHeight() / 4f;
		float gap = radius * 4;
		// x is the first dot's centre. With width 200, height 20 and 3 dots: radius 5, gap 20, x =
		// (200 - 40) / 2 = 80, giving centres 80, 100 and 120. A selection outside 0..count-1
		// leaves every dot grey.
		float x = (getWidth() - gap * (count - 1)) / 2f;
		for (int i = 0; i < count; i++) {
			paint.setColor(i == selection ? Color.WHITE : Color.GRAY);
			canvas.drawCircle(x + i * gap, getHeight() / 2f, radius, paint);
		}
	}
}
