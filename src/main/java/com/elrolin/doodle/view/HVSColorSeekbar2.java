/*
 * Draws a rounded horizontal bar and an optional thumb, and tracks a drag on the bar as a progress
 * fraction of the view width. The bar is filled with a left-to-right gradient of ten colors that
 * keep the hue and saturation of a given color while value steps from 0 to 0.9. trackTouchEvent
 * turns touch x into a clamped 0..1 fraction and hands it to setProgress. onProgressRefresh then
 * sets the thumb bounds and informs the listener. onDraw recreates the gradient and the hit-test
 * rectangle each frame, and a drag cannot start before the first draw. SavedState keeps progress
 * across recreation.
 */
package com.elrolin.doodle.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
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
 * 按所给颜色的明度渐变的颜色条
 */
@SuppressLint("DrawAllocation")
public class HVSColorSeekbar2 extends View {

    public interface OnSeekRingChangeListener {
        public void onProgressChanged(HVSColorSeekbar2 seekRing, float progress, boolean fromUser);

        public void onStartTrackingTouch(HVSColorSeekbar2 seekRing);

        public void onStopTrackingTouch(HVSColorSeekbar2 seekRing);
    }

    private OnSeekRingChangeListener mOnSeekRingChangeListener;

    /**
     * If the thumb attribute is missing this is null; isOutOfRing then treats every point as
     * outside, so no drag starts from a down touch, and the thumb is neither positioned nor drawn.
     */
    private final Drawable mThumb;

    /**
     * Only onDraw assigns this, so it is null before the first frame, and touches are tested
     * against the previous frame's bar.
     */
    private RectF mRect;
    private Paint mSweepGradientPaint;
    private boolean mIsDragging = false;

    private float mProgress = 0.0f; // 触点横坐标占控件宽度的比例
    private Runnable mRefreshProgressRunnable = new Runnable() {
        public void run() {
            onProgressRefresh(mProgress, false);
        }
    };

    /* 内外半径之差即颜色条高度 */
    private final int mInnerRadiusOriginal;
    private final int mOuterRadiusOriginal;

    /**
     * Ten equally spaced gradient stops built by initColors and swapped by setPaintColor.
     */
    private int[] mPaintColors;

    public HVSColorSeekbar2(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SweepGradientView, 0, 0);
        // Attributes are read by index 0, 1 and 2 of the styleable; the 10 and 20 px defaults give
        // a 10 px bar, which is also the measured height.
        mInnerRadiusOriginal = a.getDimensionPixelSize(0, 10);
        mOuterRadiusOriginal = a.getDimensionPixelSize(1, 20);
        mThumb = a.getDrawable(2);
        mSweepGradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintColors = initColors(Color.WHITE);
        a.recycle();
    }
    public void setPaintColor(int color) {
        mPaintColors = initColors(color);
        // postInvalidate allows calling this off the UI thread.
        postInvalidate();
    }

    private int[] initColors(int color) {
        int colors[] = new int[10];
        float[] hs = new float[3];
        // Hue and saturation are kept; the loop overwrites value with 0, 0.1 … 0.9, so the
        // leftmost stop is black for any input color and the rightmost never reaches full
        // brightness.
        Color.RGBToHSV(Color.red(color), Color.green(color), Color.blue(color), hs);
        for (int i = 0; i < 10; i++) {
            hs[2] = ((float) i) / 10;
            colors[i] = Color.HSVToColor(hs);
        }
        return colors;
    }

    private boolean isOutOfRing(final float x, final float y) {
        if (mRect == null || mThumb == null) {
            return true;
        }
        // A rectangle test only; the corners outside the rounded ends are still treated as inside.
        return x < mRect.left || x > mRect.right || y < mRect.top || y > mRect.bottom;
    }

    private void onProgressRefresh(final float progress, boolean fromUser) {
        if (mThumb != null) {
            final int w = getWidth();
            // The left edge is the progress fraction of the width, shifted back when the thumb
            // would overflow; e.g. width 200, progress 1 and thumb width 20 give 200..220, clamped
            // to 180..200.
            float thumbXf = progress * w;
            float thumbRightXf = thumbXf + mThumb.getMinimumWidth();
            if (thumbRightXf > w) {
                thumbRightXf = w;
                thumbXf = w - mThumb.getMinimumWidth();
            }
            // Vertically centers the thumb within the bar height, giving a negative top if the
            // thumb is taller. The bottom uses the minimum height.
            final int top = (mOuterRadiusOriginal - mInnerRadiusOriginal - mThumb.getMinimumHeight()) / 2;
            mThumb.setBounds((int) thumbXf, top, (int) thumbRightXf, top + mThumb.getMinimumHeight());
            invalidate();
        }

        if (mOnSeekRingChangeListener != null) {
            // Passes the stored mProgress, and is called on every refresh, whether or not the
            // value changed.
            mOnSeekRingChangeListener.onProgressChanged(this, getProgress(), fromUser);
        }
    }

    private void onStartTrackingTouch() {
        // This flag decides whether move and up events are handled in onTouchEvent.
        mIsDragging = true;
        if (mOnSeekRingChangeListener != null) {
            mOnSeekRingChangeListener.onStartTrackingTouch(this);
        }
    }

    private void onStopTrackingTouch() {
        mIsDragging = false;
        if (mOnSeekRingChangeListener != null) {
            mOnSeekRingChangeListener.onStopTrackingTouch(this);
        }
    }

    private void setProgress(float progress, boolean fromUser) {
        if (progress != mProgress) {
            mProgress = progress;
            // With zero width before layout, the refresh is also queued to repeat from the message
            // queue, when layout may have assigned a width; the direct call below still happens.
            if (getWidth() == 0) {
                post(mRefreshProgressRunnable);
            }
        }
        // Called even for an unchanged value, so every touch step updates the thumb bounds and
        // calls the listener.
        onProgressRefresh(mProgress, fromUser);
    }

    private void trackTouchEvent(MotionEvent event) {
        final float x = event.getX();

        final int width = getWidth();
        // Clamped, so a drag past either edge stops at 0 or 1.
        float p = x / width;
        p = p < 0 ? 0 : p;
        p = p > 1 ? 1 : p;

        // E.g. x 150 on a 600 px wide view gives 0.25; x 700 gives 1.
        setProgress(p, true);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        final int saveCount = canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        // The alpha layer is popped together with the translate by restoreToCount(saveCount) at
        // the end.
        canvas.saveLayer(null, null, Canvas.HAS_ALPHA_LAYER_SAVE_FLAG);

        final int barHeight = mOuterRadiusOriginal - mInnerRadiusOriginal;
        // The shader spans the whole width with even spacing, since positions are null, and is
        // rebuilt per frame to follow the current width and colors.
        mSweepGradientPaint.setShader(new LinearGradient(0, 0, getWidth(), 0,
                mPaintColors, null, Shader.TileMode.REPEAT));
        mRect = new RectF(0, 0, getWidth(), barHeight);
        // Radii of half the bar height give the bar round ends.
        canvas.drawRoundRect(mRect, barHeight / 2, barHeight / 2, mSweepGradientPaint);

        if (mThumb != null) {
            mThumb.draw(canvas);
        }

        canvas.restoreToCount(saveCount);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        boolean result = false;

        if (isEnabled()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A drag begins only when the press lands inside the previously drawn bar, and
                    // progress jumps to that x.
                    if (!isOutOfRing(event.getX(), event.getY())) {
                        setPressed(true);

                        if (mThumb != null) {
                            invalidate(mThumb.getBounds());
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
                        // The up event's x sets the final progress before the stop callback.
                        trackTouchEvent(event);
                        onStopTrackingTouch();
                        setPressed(false);
                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                    if (mIsDragging) {
                        trackTouchEvent(event);
                        onStopTrackingTouch();
                        setPressed(false);
                    } else {
                        // With no drag in progress, a cancel still performs start, track and stop,
                        // moving progress to the event's x and sending all three callbacks.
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

            // While enabled, every event is consumed, including a down outside the bar, so the
            // remaining events of the gesture keep arriving here.
            invalidate();
            result = true;
        }



        return result;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width is taken from the spec size in any mode; the height is always the bar height,
        // without padding.
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = mOuterRadiusOriginal - mInnerRadiusOriginal;
        setMeasuredDimension(width, height);
    }

    @Override
    public void onRestoreInstanceState(final Parcelable state) {
        // Must receive the SavedState created by onSaveInstanceState; another Parcelable type
        // fails the cast.
        SavedState ss = (SavedState) state;

        super.onRestoreInstanceState(ss.getSuperState());
        setProgress(ss.progress, false);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.progress = mProgress;
        return ss;
    }

    static class SavedState extends BaseSavedState {
        float progress; // 保存的进度

        public SavedState(Parcel source) {
            super(source);
            // Field order matches writeToParcel (super state, then progress); changing one
            // requires changing the other.
            progress = source.readFloat();
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeFloat(progress);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }



    public void setOnSeekRingChangeListener(final OnSeekRingChangeListener l) {
        mOnSeekRingChangeListener = l;
    }

    public void setProgress(float progress) {
        setProgress(progress, false);
    }

    public float getProgress() {
        return mProgress;
    }
}
