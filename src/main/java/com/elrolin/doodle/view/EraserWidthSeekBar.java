/*
 * Draws a pen-width slider from a background bitmap, a filled wedge in a fixed brown, and a thumb
 * bitmap, and turns horizontal touches into a width. A touch is scaled to 0..widthMax, and the
 * listener receives it shifted up by widthMin. setProgress takes a width and stores it shifted
 * down by widthMin, floored at 0. onDraw uses the width and height captured in onMeasure, so
 * drawing depends on measurement having run.
 */
package com.elrolin.doodle.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elrolin.doodle.R;

/**
 * 笔的宽度改变  自定义 seekBar
 */
public class EraserWidthSeekBar extends View {
	public interface OnProgressChangeListener {
		public void onProgressChanged(float progress);
	}

	private OnProgressChangeListener listener;
	private Bitmap bg, thumb;
	private int width, height;
	private int widthMin, widthMax;
	private float progress = 200;

	private Paint paint = new Paint();

	public EraserWidthSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(false);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xff5e3e01);

		bg = BitmapFactory.decodeResource(getResources(), R.drawable.pen_width_seek_bar_bg);
		thumb = BitmapFactory.decodeResource(getResources(), R.drawable.thumb_drawable);

		// Both bounds are pixel offsets from dimension resources; setMax can later replace
		// widthMax.
		widthMin = getResources().getDimensionPixelOffset(R.dimen.penWidth_min);
		widthMax = getResources().getDimensionPixelOffset(R.dimen.penWidth_max);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		height = getMeasuredHeight();
		width = getMeasuredWidth();

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawBitmap(bg, 0, 0, paint);
		Path path = new Path();
		path.moveTo(0, height / 2);
		path.lineTo(width - height / 2, 0);
		// Adds the right half of the circle inscribed in the square at the right end, sweeping
		// 180° from the top to the bottom, which gives the wedge a rounded tip.
		path.addArc(new RectF(width - height, 0, width, height), -90, 180);
		path.lineTo(0, height / 2);
		path.close();
		canvas.drawPath(path, paint);
		// The thumb's left edge is progress/widthMax of the free track width, and the thumb is
		// centered vertically; e.g. progress 30, widthMax 60, width 300 and a thumb width of 40
		// give x = 30/60 * 260 = 130.
		canvas.drawBitmap(thumb, progress / widthMax * (width - thumb.getWidth()), (height - thumb.getHeight()) / 2,
				paint);
	}

	public void setProgress(float p) {
		progress = p - widthMin;
		progress = progress < 0 ? 0 : progress;
		invalidate();
	}

	public void setMax(int max) {
		widthMax = max;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		// Inverse of the drawing formula: x 130 on that same bar maps back to 30, clamped to
		// 0..widthMax, and the listener then receives 30 + widthMin.
		progress = x / (width - thumb.getWidth()) * widthMax;
		progress = progress < 0 ? 0 : progress;
		progress = progress > widthMax ? widthMax : progress;
		if (listener != null) {
			listener.onProgressChanged(progress + widthMin);
		}
		invalidate();
		return true;
	}

	public void setOnSeekBarChangeListener(OnProgressChangeListener l) {
		listener = l;
	}
}
