/*
 * A layer above the canvas that holds one view per sticker. addStickerBitmap centres a new sticker
 * in the area below DoodleView.getStartY(). Each sticker moves with one finger and scales with
 * two, through its own matrix. finishALL gives each sticker to DrawView.addActionS as an
 * Action.MyImage with a copy of its matrix and then removes them all, while cancel only removes
 * them.
 */
package com.example.finaldesign.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.elrolin.doodle.view.Action;
import com.elrolin.doodle.view.DoodleView;
import com.elrolin.doodle.view.DrawView;

/**
 * 贴纸组: 画布上方的一层贴纸, 可拖动, 双指缩放; 完成后印到画布上
 */
public class DecalsGroup extends FrameLayout {

	public DecalsGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 在绘图区中间加一张贴纸
	 */
	public void addStickerBitmap(Bitmap bitmap) {
		Sticker sticker = new Sticker(getContext(), bitmap);
		int startY = DoodleView.getStartY();
		// Example from the tests: a 64-pixel sticker in a 320-wide group gets x = (320-64)/2 =
		// 128. y centres it between startY and the group's bottom.
		sticker.matrix.postTranslate((getWidth() - bitmap.getWidth()) / 2f,
				startY + (getHeight() - startY - bitmap.getHeight()) / 2f);
		// MATCH_PARENT makes every sticker's view cover the whole group, so hit() in onTouchEvent
		// decides which touches belong to it.
		addView(sticker, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * 把所有贴纸印到画布上, 并清空贴纸组
	 */
	public void finishALL() {
		// Stickers are handed over in child order, earliest added first.
		for (int i = 0; i < getChildCount(); i++) {
			Sticker sticker = (Sticker) getChildAt(i);
			// new Matrix copies the placement, so later changes to the sticker's matrix do not
			// reach the action.
			DrawView.addActionS(new Action.MyImage(0, 0, sticker.bitmap, new Matrix(sticker.matrix)));
		}
		// Runs after the loop, because removing children inside it would shift the indexes being
		// read.
		removeAllViews();
	}

	/**
	 * 清空贴纸组, 不印到画布上
	 */
	public void cancel() {
		removeAllViews();
	}

	/**
	 * 一张贴纸; 没有按在贴纸上的触摸交给下层的画布
	 */
	static class Sticker extends View {
		final Bitmap bitmap;
		final Matrix matrix = new Matrix();
		/**
		 * lastX and lastY hold the previous single-finger position, and lastSpacing holds the
		 * previous distance between pointers 0 and 1.
		 */
		private float lastX, lastY, lastSpacing;

		Sticker(Context context, Bitmap bitmap) {
			super(context);
			this.bitmap = bitmap;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawBitmap(bitmap, matrix, null);
		}

		/**
		 * Maps the touch back into bitmap coordinates and checks it lies inside the bitmap. If the
		 * matrix cannot be inverted, inverse stays the identity and the raw point is tested.
		 */
		private boolean hit(float x, float y) {
			Matrix inverse = new Matrix();
			matrix.invert(inverse);
			float[] p = {x, y};
			inverse.mapPoints(p);
			return p[0] >= 0 && p[1] >= 0 && p[0] < bitmap.getWidth() && p[1] < bitmap.getHeight();
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (!hit(event.getX(), event.getY())) {
					// Returning false on DOWN means this view gets nothing more of the gesture, so
					// the touch goes on to the stickers below and then to the views under the
					// group.
					return false;
				}
				lastX = event.getX();
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// Reset for each new finger, so the next MOVE compares against the spacing at that
				// moment.
				lastSpacing = spacing(event);
				break;
			case MotionEvent.ACTION_MOVE:
				if (event.getPointerCount() > 1) {
					float spacing = spacing(event);
					// A zero spacing is skipped, which avoids dividing by zero and collapsing the
					// matrix to zero scale.
					if (lastSpacing > 0 && spacing > 0) {
						// Only pointers 0 and 1 count. The ratio scales about their midpoint; for
						// example, spacing from 100 to 150 scales by 1.5.
						float scale = spacing / lastSpacing;
						matrix.postScale(scale, scale, (event.getX(0) + event.getX(1)) / 2,
								(event.getY(0) + event.getY(1)) / 2);
					}
					lastSpacing = spacing;
				} else {
					// getX() reads pointer 0, so a single-finger drag follows whichever pointer
					// now has index 0.
					matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
					lastX = event.getX();
					lastY = event.getY();
				}
				invalidate();
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// 剩下的手指继续拖动
				int index = event.getActionIndex() == 0 ? 1 : 0;
				lastX = event.getX(index);
				lastY = event.getY(index);
				break;
			}
			// Every other event, UP included, is consumed, so once DOWN has hit, the whole gesture
			// stays with this sticker.
			return true;
		}

		private float spacing(MotionEvent event) {
			// Reads pointer index 1, so it must only be called while two or more pointers are
			// down.
			return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
		}
	}
}
