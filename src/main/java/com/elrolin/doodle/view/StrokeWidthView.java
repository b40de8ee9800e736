/*
 * A view that draws one filled, anti-aliased circle at its centre, with radius and colour set from
 * outside and redrawn on each change.
 */
package com.elrolin.doodle.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 显示笔宽的实心圆
 */
public class StrokeWidthView extends View {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Used as the radius, so the circle spans twice this value. It starts at 0, which draws
	 * nothing visible.
	 */
	private float ovalWidth;

	public StrokeWidthView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.BLACK);
	}

	/**
	 * 圆的半径
	 */
	public void setOvalWidth(float ovalWidth) {
		this.ovalWidth = ovalWidth;
		// invalidate schedules onDraw, so the preview follows each setter at once.
		invalidate();
	}

	public void setColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The circle is not clipped to fit, so a radius larger than half the view is cut off at
		// its edges.
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, ovalWidth, paint);
	}
}
