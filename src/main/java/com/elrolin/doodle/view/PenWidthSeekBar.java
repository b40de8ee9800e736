/*
 * Pen-width slider: draws its background stretched to the view, a filled wedge widening to a
 * half-round right end, and a thumb bitmap placed by progress. progress holds the width above
 * widthMin, from 0 to widthMax; touches turn the x position into progress and report progress +
 * widthMin, while each draw reports the thumb centre to the same listener.
 */
package com.elrolin.doodle.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elrolin.doodle.R;

public class PenWidthSeekBar extends View {

	private int height;
	private int width;
	/**
	 * Width above widthMin, kept between 0 and widthMax by touches.
	 */
	private float progress = 200;

	private Paint paint = new Paint();
	private Matrix matrix;
	private Bitmap bg;
	private Bitmap thumb;

	public PenWidthSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(false);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xFF5E3E01);
		bg = BitmapFactory.decodeResource(getResources(), R.drawable.pen_width_seek_bar_bg);
		thumb = BitmapFactory.decodeResource(getResources(), R.drawable.thumb_drawable);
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
		if (matrix == null) {
			matrix = new Matrix();
		} else {
			matrix.reset();
		}
		// Stretches the background to the full view in both axes.
		matrix.setScale(1f * width / bg.getWidth(), 1f * height / bg.getHeight());
		canvas.drawBitmap(bg, matrix, paint);
		// The fill forms a wedge: a point at the left middle, straight edges out to a half circle
		// of diameter height at the right end.
		Path path = new Path();
		path.moveTo(0, height / 2);
		path.lineTo(width - height / 2, 0);
		path.addArc(new RectF(width - height, 0, width, height), -90, 180);
		path.lineTo(0, height / 2);
		path.close();
		canvas.drawPath(path, paint);

		// Maps progress onto the thumb's travel; e.g. width 300, thumb 40 and widthMax 20 put
		// progress 10 at x 130, centre 150.
		float x = progress / widthMax * (width - thumb.getWidth());
		// 滑块垂直居中
		float y = (height - thumb.getHeight()) / 2;
		if (listener != null)
			listener.onThumbMove(x + thumb.getWidth() / 2);
		canvas.drawBitmap(thumb, x, y, paint);

	}

	private int widthMax;

	/**
	 * Takes an absolute width and stores it relative to widthMin, clamped at 0 but not at the top.
	 */
	public void setProgress(float width) {
		progress = width -widthMin;
		progress = progress < 0 ? 0 : progress;
		invalidate();
	}

	/**
	 * Replaces the maximum read from resources in the constructor.
	 */
	public void setMax(int width) {
		widthMax = width;
	}

	private int widthMin;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float X = event.getX();
		// Inverse of the mapping in onDraw: touching x 130 with the numbers above gives progress
		// 10, reported as 10 + widthMin.
		progress = X / (width - thumb.getWidth()) * widthMax;
		progress = progress < 0 ? 0 : progress;
		progress = progress > widthMax ? widthMax : progress;
		if (listener != null)
			listener.onProgressChanged(progress + widthMin);
		invalidate();
		return true;
	}

	private OnProgressChangeListener listener;

	public void setOnSeekBarChangeListener(OnProgressChangeListener listener) {
		this.listener = listener;
	}

	public interface OnProgressChangeListener {
		public void onProgressChanged(float progress);

		public void onThumbMove(float offset);
	}
}
