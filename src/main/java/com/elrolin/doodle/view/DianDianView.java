/*
 * Draws a row of count grey dots and one translucent red dot at a progress that may be fractional,
 * and wraps a second red dot in from the left once progress passes the last slot.
 */
package com.elrolin.doodle.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class DianDianView extends View {
	private int bgColor = Color.parseColor("#00000000");
	private int count = 3;
	private int width,height;
	private float space = 10;
	private Paint paint1 = new Paint();
	private Paint paint2 = new Paint();
	private float progress = 0;
	public DianDianView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint1.setAntiAlias(false);
		paint1.setColor(Color.parseColor("#22000000"));
		paint2.setAntiAlias(false);
		paint2.setColor(Color.parseColor("#55FF0000"));
	}
	/**
	 * 设置看的帧数
	 * @param count
	 */
	public void setCount (int count){
		// Zero becomes 1 so onDraw never divides by zero; postInvalidate lets this run off the UI
		// thread.
		if (count == 0) {
			count = 1;
		}
		this.count = count;
		postInvalidate();
	}
	
	public void setProgress(float progress) {
		this.progress = progress;
		postInvalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(bgColor);
		// Dot diameter is the smaller of slot width and height, minus space: width 310, height 40
		// and count 3 give diameter 40, radius 15 and slots of 100 centered at 50, 150 and 250.
		float sw = width * 1.0f / count;
		if (sw < height) {
			sw = width * 1.0f / count;
		}else {
			sw = height;
		}
		float sr = sw / 2 - space / 2;
		float ssw = (width - space) * 1.0f / count;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(ssw * i + ssw / 2, height * 1.0f / 2 , sr , paint1);
		}
		canvas.drawCircle(ssw *progress + ssw / 2, height * 1.0f / 2 , sr , paint2);
		// Past the last slot the dot also enters from the left: progress 2.5 draws at 300 and at
		// (2.5 - 3) * 100 + 50 = 0.
		if (progress > count -1) {
			canvas.drawCircle((progress - count) * ssw + ssw / 2, height * 1.0f / 2 , sr , paint2);
		}
		
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		height = getMeasuredHeight();
		width = getMeasuredWidth();
	}
}
