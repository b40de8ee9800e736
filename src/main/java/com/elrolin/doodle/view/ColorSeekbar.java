/*
 * Draws a horizontal hue bar as a rounded rectangle filled with a repeating gradient of twelve
 * hues, places a thumb drawable along it and turns horizontal touches into a hue that it reports
 * to a listener. Touches and the public setter both go through the private setProgress, which
 * stores the value in mProgress and calls onProgressRefresh to move the thumb and notify the
 * listener. mProgress holds a position in degrees measured from the right edge, and the public
 * setProgress and getProgress convert between that position and a real hue by HUE_ANGLE_SHIFT. The
 * measuredWidth cached in onMeasure scales both directions, so a position set before measuring is
 * refreshed again later.
 */
package com.elrolin.doodle.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elrolin.doodle.R;

/**
 * Suppresses the lint warning for onDraw, which builds a new LinearGradient and RectF on every
 * pass so they follow the current width.
 */
@SuppressLint("DrawAllocation")
public class ColorSeekbar extends View {
	/**
	 * Callbacks for drag start, drag end and every progress change; onProgressChanged receives the
	 * corrected hue from getProgress, not the raw position.
	 */
	public interface OnSeekRingChangeListener {
		void onProgressChanged(ColorSeekbar seekBar, float progress,
				boolean fromUser);

		void onStartTrackingTouch(ColorSeekbar seekRing);

		void onStopTrackingTouch(ColorSeekbar seekRing);
	}

	/**
	 * Number of hue stops in the gradient; 360 / 12 gives one stop every 30 degrees.
	 */
	private static final int ANGLE_UNIT = 12;
	/**
	 * ANGLE_SHIFT rotates the stop array by one slot, which is 30 degrees, and HUE_ANGLE_SHIFT
	 * takes the same 30 degrees back off when a position is turned into a hue.
	 */
	private static final int ANGLE_SHIFT = 1;
	private static final float HUE_ANGLE_SHIFT = -30;

	/**
	 * Bar thickness is outer minus inner; with the defaults, 20 - 10 gives a bar 10 px high.
	 */
	private final int mInnerRadiusOriginal;
	private final int mOuterRadiusOriginal;
	private final Drawable mThumb;
	private int measuredWidth;
	private boolean mIsDragging = false;
	/**
	 * Position in degrees from the right edge, not the hue; -1 means never set, so the first
	 * setProgress call always counts as a change.
	 */
	private float mProgress = -1;
	private OnSeekRingChangeListener mOnSeekRingChangeListener;
	private Paint mSweepGradientPaint;
	private Paint mClearPaint;
	private int[] mPaintColors;

	/**
	 * Bar bounds from the last onDraw; while it is still null before the first draw, isOutOfRing
	 * rejects every touch.
	 */
	private RectF mRect;
	private int mMediumRadius;
	/**
	 * Re-runs the thumb placement once measuredWidth is known; setProgress posts it when called
	 * before measuring.
	 */
	private Runnable mRefreshProgressRunnable = new Runnable() {
		@Override
		public void run() {
			onProgressRefresh(mProgress, false);
		}
	};

	public ColorSeekbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.SweepGradientView, 0, 0);
		// 属性下标：0 内半径，1 外半径，2 滑块
		mInnerRadiusOriginal = a.getDimensionPixelSize(0, 10);
		// Defaults in px when the attributes are absent are inner 10 and outer 20; the thumb may
		// be null, and then nothing draws it and touches are rejected.
		mOuterRadiusOriginal = a.getDimensionPixelSize(1, 20);
		mThumb = a.getDrawable(2);
		mSweepGradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mClearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		mPaintColors = initColors();

		a.recycle();
	}

	/**
	 * Builds 13 colors: hue 30 * i goes to slot (i + 1) % 12, giving hues 330, 0, 30, ..., 300,
	 * and slot 12 repeats slot 0 so the gradient ends on the color it starts with.
	 */
	private int[] initColors() {
		int[] result = new int[ANGLE_UNIT + 1];
		float hueUnit = 360F / ANGLE_UNIT;
		float[] hsv = { 0, 1, 1 };
		for (int i = 0; i < ANGLE_UNIT; i++) {
			hsv[0] = hueUnit * i;
			int j = (i + ANGLE_UNIT + ANGLE_SHIFT) % ANGLE_UNIT;
			result[j] = Color.HSVToColor(hsv);
		}
		result[ANGLE_UNIT] = result[0];
		return result;
	}

	private void attemptClaimDrag() {
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	/**
	 * Counts the touch as outside when nothing has been drawn yet or there is no thumb; otherwise
	 * it tests the point against the drawn bar rectangle.
	 */
	private boolean isOutOfRing(float x, float y) {
		if (mRect == null || mThumb == null) {
			return true;
		}
		if (x < mRect.left || x > mRect.right || y < mRect.top
				|| y > mRect.bottom) {
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Maps the raw position back to x = (360 - hue) / 360 * width, the inverse of trackTouchEvent:
	 * 270 on a 400 px bar gives x = 100. The thumb's left edge is clamped to [0, width - thumb
	 * width] and the thumb is centered vertically in the bar.
	 */
	private void onProgressRefresh(float hue, boolean fromUser) {
		// 刷新滑块位置
		if (mThumb != null) {
			int width = measuredWidth;
			float x = (360F - hue) / 360F * width;
			if (x < 0) {
				x = 0;
			}
			float right = x + mThumb.getMinimumWidth();
			if (right > width) {
				right = width;
				x = width - mThumb.getMinimumWidth();
			}
			int top = (mOuterRadiusOriginal - mInnerRadiusOriginal - mThumb
					.getMinimumHeight()) / 2;
			mThumb.setBounds((int) x, top, (int) right, top
					+ mThumb.getMinimumHeight());
			invalidate();
		}
		// 回调
		if (mOnSeekRingChangeListener != null) {
			mOnSeekRingChangeListener.onProgressChanged(this, getProgress(),
					fromUser);
		}
	}

	private void onStartTrackingTouch() {
		mIsDragging = true;
		// 回调
		if (mOnSeekRingChangeListener != null) {
			mOnSeekRingChangeListener.onStartTrackingTouch(this);
		}
	}

	private void onStopTrackingTouch() {
		mIsDragging = false;
		// 回调
		if (mOnSeekRingChangeListener != null) {
			mOnSeekRingChangeListener.onStopTrackingTouch(this);
		}
	}

	/**
	 * The refresh and the callback run even when the value is unchanged; only the assignment and
	 * the deferred refresh are skipped.
	 */
	private void setProgress(float progress, boolean fromUser) {
		if (progress != mProgress) {// 与之前不是相同的progress
			mProgress = progress;
			if (measuredWidth == 0) {
				post(mRefreshProgressRunnable);// 尚未测量宽度，稍后再刷新
			}
		}
		onProgressRefresh(mProgress, fromUser);
	}

	/**
	 * Turns x into degrees from the right edge: x = 100 on a 400 px bar gives 360 - 90 = 270. A
	 * touch past the right edge goes negative and wraps, so x = 440 gives -36 + 360 = 324.
	 */
	private void trackTouchEvent(MotionEvent event) {
		float x = event.getX();
		int width = measuredWidth;
		float progress = 360 - x / width * 360;
		if (progress < 0) {// 负值纠正
			progress = progress + 360;
		}
		setProgress(progress, true);
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int count = canvas.save();

		canvas.translate(getPaddingLeft(), getPaddingTop());
		int saveFlags = Canvas.HAS_ALPHA_LAYER_SAVE_FLAG;
		// Everything drawn after this goes into an offscreen layer; restoreToCount(count) below
		// pops it together with the translate.
		canvas.saveLayer(null, null, saveFlags);
		int barHeight = (mOuterRadiusOriginal - mInnerRadiusOriginal);

		// The gradient runs from the right edge to the left, so colors[0] sits at the right edge,
		// matching positions measured from the right.
		LinearGradient mShader = new LinearGradient(measuredWidth, 0, 0, 0,
				mPaintColors, null, Shader.TileMode.REPEAT);

		mSweepGradientPaint.setShader(mShader);
		mRect = new RectF(0, 0, measuredWidth, barHeight);

		// A corner radius of half the bar height turns both ends into semicircles.
		canvas.drawRoundRect(mRect, barHeight / 2, barHeight / 2,
				mSweepGradientPaint);

		// 画滑块
		if (mThumb != null) {
			mThumb.draw(canvas);
		}

		canvas.restoreToCount(count);
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		// A drag starts only on a down inside the bar, and move and up act only while dragging;
		// any action not listed ends a drag without reading its position.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!isOutOfRing(event.getX(), event.getY())) {
				setPressed(true);
				if (mThumb != null) {
					invalidate(mThumb.getBounds()); // This may be within the
													// padding region
				}
				onStartTrackingTouch();
				trackTouchEvent(event);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mIsDragging) {
				trackTouchEvent(event);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mIsDragging) {
				trackTouchEvent(event);
				onStopTrackingTouch();
				setPressed(false);
			}
			break;
		// A cancel outside a drag still runs a full start, track and stop cycle, so the listener
		// sees all three callbacks.
		case MotionEvent.ACTION_CANCEL:
			if (mIsDragging) {
				trackTouchEvent(event);
				onStopTrackingTouch();
				setPressed(false);
			} else {
				onStartTrackingTouch();
				trackTouchEvent(event);
				onStopTrackingTouch();
			}
			break;
		default:
			if (mIsDragging) {
				onStopTrackingTouch();
				setPressed(false);
			}
			break;
		}
		invalidate();
		// Returning true whenever enabled keeps the rest of the gesture coming to this view, even
		// when the down missed the bar.
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is always the bar thickness whatever the height spec says; width is the spec size
		// as given.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int barHeight = (mOuterRadiusOriginal - mInnerRadiusOriginal);
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				barHeight);
		measuredWidth = getMeasuredWidth();
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View#onRestoreInstanceState(android.os.Parcelable)
	 */
	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// The saved value is the raw position, so it goes through the private setProgress without
		// the hue shift and is reported as not from the user.
		SavedState ss = (SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());
		setProgress(ss.hue, false);
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View#onSaveInstanceState()
	 */
	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState ss = new SavedState(superState);
		ss.hue = mProgress;
		return ss;
	}

	public void setOnSeekRingChangeListener(OnSeekRingChangeListener listener) {
		mOnSeekRingChangeListener = listener;
	}

	/**
	 * 设置 hue<br>
	 * 
	 * @param progress
	 *            色相，不需要偏移
	 */
	public void setProgress(float progress) {
		// Converts a hue to a position by adding 30 degrees with one wrap: 350 becomes 380 - 360 =
		// 20, and -40 becomes -10 + 360 = 350.
		progress = progress - HUE_ANGLE_SHIFT;
		if (progress > 360) {
			progress -= 360;
		} else if (progress < 0) {
			progress += 360;
		}
		setProgress(progress, false);
	}

	/**
	 * 获取预设 hue<br>
	 * 
	 * @return 色相，校正完成，无需偏移
	 */
	public float getProgress() {
		// Subtracts 30 degrees with one wrap: position 270 gives 240, and position 10 gives -20 +
		// 360 = 340.
		float progress = mProgress + HUE_ANGLE_SHIFT;
		if (progress > 360) {
			progress -= 360;
		} else if (progress < 0) {
			progress += 360;
		}
		return progress;
	}

	/**
	 * Carries the raw position through instance-state saving; writeToParcel and the Parcel
	 * constructor must handle the float after the superclass data and in the same order.
	 */
	static class SavedState extends BaseSavedState {
		float hue;

		public SavedState(Parcelable superState) {
			super(superState);
		}

		public SavedState(Parcel in) {
			super(in);
			hue = in.readFloat();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeFloat(hue);
		}

		/**
		 * Parcelable requires this static creator to rebuild SavedState from a parcel.
		 */
		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			@Override
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}
}
