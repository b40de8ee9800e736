/*
 * Round color swatch: fills the largest circle that fits the view with the chosen color and, while
 * selected, adds a white ring with a thinner orange ring on its outer edge. setColor and
 * setSelected only store state and invalidate; onDraw does all drawing.
 */
package com.elrolin.doodle.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.elrolin.doodle.R;

public class SixColorView extends View {

	private int height;
	private int width;

	private Paint paint = new Paint();
	private int color;
	private int dp_2;

	public SixColorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(false);
		paint.setColor(0xFF5E3E01);
		color = 0xFF5E3E01;
		// Ring thickness unit, read as pixels from a dimension resource.
		dp_2 = getResources().getDimensionPixelOffset(R.dimen.dp_2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		height = getMeasuredHeight();
		width = getMeasuredWidth();
		radius = 1f * Math.min(height, width) / 2;
	}

	float radius;
	boolean selected;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Recomputed here as well as in onMeasure, from the current size.
		radius = 1f * Math.min(height, width) / 2;
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(width / 2, height / 2, radius, paint);
		if (selected) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.WHITE);
			paint.setStrokeWidth(dp_2 * 2);
			// The white ring spans radius-2*dp_2 to radius, and the orange ring over it covers the outer
			// half. With radius 50 and dp_2 4, white spans 42 to 50 and orange 46 to 50.
			canvas.drawCircle(width / 2, height / 2, radius - dp_2, paint);
			paint.setColor(0xFFFF9400);
			paint.setStrokeWidth(dp_2);
			canvas.drawCircle(width / 2, height / 2, radius - dp_2 / 2, paint);
		}

	}

	public void setColor(int color) {
		this.color = color;
		invalidate();
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		this.selected = selected;
		invalidate();
	}
}
