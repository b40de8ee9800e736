/*
 * Draws a rounded horizontal bar and an optional thumb, and tracks a drag on the bar as a progress
 * fraction of the view width. The bar is filled with a left-to-right gradient of ten colors that
 * keep the hue and value of a given color while saturation steps from 0 to 0.9. Touches go through
 * trackTouchEvent, which clamps x/width to 0..1 and hands the result to setProgress.
 * onProgressRefresh then sets the thumb bounds and notifies the listener. onDraw rebuilds the
 * gradient and the bar rectangle on each frame, and a drag can only start once that rectangle
 * exists. Progress survives view recreation through SavedState.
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
 * 按所给颜色的饱和度渐变的颜色条
 */
@SuppressLint("DrawAllocation")
public class HVSColorSeekbar extends View {

    public interface OnSeekRingChangeListener {
        public void onProgressChanged(HVSColorSeekbar seekRing, float progress, boolean fromUser);

        public void onStartTrackingTouch(HVSColorSeekbar seekRing);

        public void onStopTrackingTouch(HVSColorSeekbar seekRing);
    }

    private OnSeekRingChangeListener mOnSeekRingChangeListener;

    /**
     * Null when the attribute is absent; then isOutOfRing reports every point as outside, so a
     * down touch never starts a drag, and no thumb is positioned or drawn.
     */
    private final Drawable mThumb;

    /**
     * Assigned only in onDraw, so it stays null until the first draw, and hit tests use the
     * rectangle from the last frame.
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
     * Ten evenly spaced gradient stops from initColors, replaced by setPaintColor.
     */
    private int[] mPaintColors;

    public HVSColorSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SweepGradientView, 0, 0);
        // Attributes are read by index 0, 1 and 2 of the styleable; with the defaults 10 and 20
        // px, the bar and the measured height are both 10 px.
        mInnerRadiusOriginal = a.getDimensionPixelSize(0, 10);
        mOuterRadiusOriginal = a.getDimensionPixelSize(1, 20);
        mThumb = a.getDrawable(2);
        mSweepGradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintColors = initColors(Color.WHITE);
        a.recycle();
    }

    public void setPaintColor(int color) {
        mPaintColors = initColors(color);
        // postInvalidate lets this be called from a thread other than the UI thread.
        postInvalidate();
    }

    private int[] initColors(int color) {
        int colors[] = new int[10];
        float[] hs = new float[3];
        // Hue and value come from the given color; the loop overwrites saturation with 0, 0.1 …
        // 0.9, so even the rightmost stop is not fully saturated.
        Color.RGBToHSV(Color.red(color), Color.green(color), Color.blue(color), hs);
        for (int i = 0; i < 10; i++) {
            hs[1] = ((float) i) / 10;
            colors[i] = Color.HSVToColor(hs);
        }
        return colors;
    }

    private boolean isOutOfRing(final float x, final float y) {
        if (mRect == null || mThumb == null) {
            return true;
        }
        // A plain rectangle test, so points in the corners outside the rounded ends still count as
        // inside.
        return x < mRect.left || x > mRect.right || y < mRect.top || y > mRect.bottom;
    }

    private void onProgressRefresh(final float progress, boolean fromUser) {
        if (mThumb != null) {
            final int w = getWidth();
            // The thumb's left edge sits at the progress fraction of the width, pulled back so it
            // ends at the right edge; e.g. a width of 300, progress 0.95 and a thumb width of 30
            // give 285..315, which becomes 270..300.
            float thumbXf = progress * w;
            float thumbRightXf = thumbXf + mThumb.getMinimumWidth();
            if (thumbRightXf > w) {
                thumbRightXf = w;
                thumbXf = w - mThumb.getMinimumWidth();
            }
            // Centers the thumb on the bar height, so a thumb taller than the bar gets a negative
            // top. The bottom is top plus the minimum height.
            final int top = (mOuterRadiusOriginal - mInnerRadiusOriginal - mThumb.getMinimumHeight()) / 2;
            mThumb.setBounds((int) thumbXf, top, (int) thumbRightXf, top + mThumb.getMinimumHeight());
            invalidate();
        }

        if (mOnSeekRingChangeListener != null) {
            // Reports the stored mProgress rather than the argument, and fires on every refresh
            // even when the value did not change.
            mOnSeekRingChangeListener.onProgressChanged(this, getProgress(), fromUser);
        }
    }

    private void onStartTrackingTouch() {
        // mIsDragging gates the handling of move and up events in onTouchEvent.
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
            // Before layout the width is 0, so the refresh is also queued to run again from the
            // message queue, by which time layout may have set a width.
            if (getWidth() == 0) {
                post(mRefreshProgressRunnable);
            }
        }
        // Runs even when progress is unchanged, so the thumb bounds and the listener are refreshed
        // on every touch step.
        onProgressRefresh(mProgress, fromUser);
    }

    private void trackTouchEvent(MotionEvent event) {
        final float x = event.getX();

        final int width = getWidth();
        // Clamped, so a drag past either edge stops at 0 or 1.
        float p = x / width;
        p = p < 0 ? 0 : p;
        p = p > 1 ? 1 : p;

        // E.g. x 75 on a 300 px wide view gives 0.25, and x -20 gives 0.
        setProgress(p, true);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        final int saveCount = canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        // This layer and the earlier translate are both undone by restoreToCount(saveCount) at the
        // end.
        canvas.saveLayer(null, null, Canvas.HAS_ALPHA_LAYER_SAVE_FLAG);

        final int barHeight = mOuterRadiusOriginal - mInnerRadiusOriginal;
        // The gradient spans the full view width with evenly spaced stops, because positions are
        // null; a new shader each frame follows the current width and colors.
        mSweepGradientPaint.setShader(new LinearGradient(0, 0, getWidth(), 0,
                mPaintColors, null, Shader.TileMode.REPEAT));
        mRect = new RectF(0, 0, getWidth(), barHeight);
        // A corner radius of half the bar height makes both ends semicircular.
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
                    // Only a press inside the last drawn bar rectangle starts a drag, and it moves
                    // progress straight to the touch point.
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
                        // The final position is taken from the up event before listeners hear the
                        // stop.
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
                        // A cancel outside a drag still runs a full start, track and stop cycle,
                        // so progress moves to the cancel position and the listener gets all three
                        // callbacks.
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

            // Every event is consumed while the view is enabled, even a down outside the bar, so
            // the view keeps receiving the rest of that gesture.
            invalidate();
            result = true;
        }
        return result;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width is the spec size whatever the mode; the height is fixed at the bar height,
        // ignoring padding and the height spec.
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = mOuterRadiusOriginal - mInnerRadiusOriginal;
        setMeasuredDimension(width, height);
    }

    @Override
    public void onRestoreInstanceState(final Parcelable state) {
        // Expects the SavedState built by onSaveInstanceState; any other Parcelable fails the
        // cast.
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
            // Reads in the same order writeToParcel writes, superclass state first and then
            // progress, so the two must change together.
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
