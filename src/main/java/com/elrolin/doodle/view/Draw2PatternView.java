/*
 * Draws a live preview of a shape while one finger drags across the view, then hands the finished
 * shape to a listener. setOnUpListener must come first: it supplies the shape type, the paint and
 * the listener, and makes the view visible. On ACTION_DOWN the type picks a new PatternPath, and
 * on each move that object rewrites the shared path for the box between the down point and the
 * finger, centred midway, with a signed width and height; onDraw strokes that path. ACTION_UP
 * reports either a click or the shape with its centre and size, then drops the path and paint;
 * cancel drops them too and calls onCancel.
 */
package com.elrolin.doodle.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.elrolin.doodle.R;

/**
 * 上下栈_上层视图<br/>
 * 图形
 */
public class Draw2PatternView extends View {
	/**
	 * Compared against the DrawPatternView.PatternType constants in onTouchEvent; any other value
	 * throws on the next ACTION_DOWN.
	 */
	private int pType;// 不同的绘制图形
	private Paint paint;
	private float downX,downY;
	/**
	 * Reused by every getPath call, which resets it, and replaced with an empty Path after each
	 * gesture or cancel so onDraw has nothing left to draw.
	 */
	private Path path = new Path();
	/**
	 * Recreated on each ACTION_DOWN and read again at ACTION_UP for the size it last stored.
	 */
	private PatternPath patternPath;
	private OnUpListener onUpListener;
	/**
	 * Static, so each constructor call overwrites it for every instance with the CLICK_OR_MOVE
	 * dimension in pixels; 10 holds only until the first view is built.
	 */
	private static int MIN_TOUCH_SIZE=10;

	/**
	 * (centerX, centerY) is the centre, and w and h are signed sizes. getPath resets p, draws into it
	 * and returns the same object.
	 */
	interface PatternPath {
		Path getPath(Path p, float centerX, float centerY, float w, float h);// 返回Path
		/**
		 * Both getters return what the latest getPath call stored, either the signed value passed
		 * in or one the shape derived from it.
		 */
		float getWidth();//在getPath方法圈定的范围内的图形的真实宽度
		float getHeight();//高
	}

	class RectPath implements PatternPath {
		float width,height;
		@Override
		public Path getPath(Path p, float centerX, float centerY, float w, float h) {
			width=w;
			height=h;
			p.reset();
			p.moveTo(centerX - w / 2, centerY - h / 2);
			p.lineTo(w / 2 + centerX, centerY - h / 2);
			p.lineTo(w / 2 + centerX, h / 2 + centerY);
			p.lineTo(centerX - w / 2, h / 2 + centerY);
			p.close();
			return p;
		}
		@Override
		public float getWidth() {
			return width;
		}
		@Override
		public float getHeight() {
			return height;
		}
	}

	class CirclePath implements PatternPath {
		private float minWidth;
		@Override
		public Path getPath(Path p, float centerX, float centerY, float w, float h) {
			// Uses the smaller magnitude, so the circle fits inside the dragged box whichever way it
			// was dragged. For example, w=80 and h=-50 gives minWidth=50.
			if(Math.abs(w)>Math.abs(h))
				minWidth=Math.abs(h);
			else
				minWidth=Math.abs(w);
			p.reset();
			p.addCircle(centerX, centerY, minWidth / 2, Path.Direction.CW);
			p.close();
			return p;
		}
		@Override
		public float getWidth() {
			return minWidth;
		}
		@Override
		public float getHeight() {
			return minWidth;
		}
	}
	
	class OvalPath implements PatternPath {
		float width,height;
		@Override
		public Path getPath(Path p, float centerX, float centerY, float w, float h) {
			width=w;
			height=h;
			p.reset();
			p.addOval(new RectF(centerX - w / 2, centerY - h / 2, w / 2 + centerX,
					h / 2 + centerY), Path.Direction.CW);
			p.close();
			return p;
		}
		@Override
		public float getWidth() {
			return width;
		}
		@Override
		public float getHeight() {
			return height;
		}
	}
	
	class TrianglePath implements PatternPath {
		float width,height;
		@Override
		public Path getPath(Path p, float centerX, float centerY, float w, float h) {
			width=w;
			height=h;
			p.reset();
			// The apex is at the top and the base at the bottom for a positive h; a negative h,
			// from dragging upward, flips it. For example, h=-60 puts the apex at centerY+30 and
			// the base at centerY-30.
			p.moveTo(centerX, centerY - h / 2);
			p.lineTo(w / 2 + centerX, h / 2 + centerY);
			p.lineTo(centerX - w / 2, h / 2 + centerY);
			p.close();
			return p;
		}
		@Override
		public float getWidth() {
			return width;
		}
		@Override
		public float getHeight() {
			return height;
		}
	}
	
	class SquarePath implements PatternPath {
		private float minWidth;
		@Override
		public Path getPath(Path p, float centerX, float centerY, float w, float h) {
			// Unlike CirclePath, the kept value stays signed, so getWidth and getHeight can be
			// negative. For example, w=80 and h=-50 gives minWidth=-50, which still draws a
			// 50-pixel square centred on (centerX, centerY).
			if(Math.abs(w)>Math.abs(h))
				minWidth=h;
			else
				minWidth=w;
			p.reset();
			p.moveTo(centerX - minWidth / 2, centerY - minWidth / 2);
			p.lineTo(minWidth / 2 + centerX, centerY - minWidth / 2);
			p.lineTo(minWidth / 2 + centerX, minWidth / 2 + centerY);
			p.lineTo(centerX - minWidth / 2, minWidth / 2 + centerY);
			p.close();
			return p;
		}
		@Override
		public float getWidth() {
			return minWidth;
		}
		@Override
		public float getHeight() {
			return minWidth;
		}
	}
	
	class TrapezoidPath implements PatternPath {
		private float width,height;
		@Override
		public Path getPath(Path p, float centerX, float centerY, float w, float h) {
			width=w;
			height=h;
			p.reset();
			// The top edge is half as wide as the base. For example, w=100 gives a top from
			// centerX-25 to centerX+25 and a base from centerX-50 to centerX+50.
			p.moveTo(centerX - w / 4, centerY - h / 2);
			p.lineTo(w / 4 + centerX, centerY - h / 2);
			p.lineTo(w / 2 + centerX, h / 2 + centerY);
			p.lineTo(centerX - w / 2, h / 2 + centerY);
			p.close();
			return p;
		}
		@Override
		public float getWidth() {
			return width;
		}
		@Override
		public float getHeight() {
			return height;
		}
	}


	/**
	 * 图形工具结束时,回调<br/>
	 * 两种状态:点击和结束绘图
	 *
	 */
	interface OnUpListener  {
		/**点击*/
		public void onClick();
		/**结束绘图*/
		public void onUp(PatternPath patternPath,float centerX,float centerY,float width,float height);
		/**甚至不需要重绘到全局ShapeList*/
		public void onCancel();
	}
	
	public Draw2PatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		MIN_TOUCH_SIZE=getResources().getDimensionPixelSize(R.dimen.CLICK_OR_MOVE);
	}

	/**
	 * 设置上下栈工具
	 * @param pType 类型
	 * @param paint 画笔
	 * @param onUpListener 在ACTION_UP回调,将图形重绘到Bitmap
	 */
	public void setOnUpListener(int pType,Paint paint,OnUpListener onUpListener) {
		this.pType = pType;
		this.paint = paint;
		this.onUpListener = onUpListener;
		setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (path != null &&paint!=null)
			canvas.drawPath(path, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.e("TGA", "图形上层 - - ");
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			downY = y;
			switch (pType) {
			case DrawPatternView.PatternType.RECT:
				patternPath=new RectPath();
				break;
			case DrawPatternView.PatternType.CIRCLE:
				patternPath=new CirclePath();
				break;
			case DrawPatternView.PatternType.TRIANGLE:
				patternPath=new TrianglePath();
				break;
			case DrawPatternView.PatternType.OVAL:
				patternPath=new OvalPath();
				break;
			case DrawPatternView.PatternType.SQUARE:
				patternPath=new SquarePath();
				break;
			case DrawPatternView.PatternType.TRAPEZOID:
				patternPath=new TrapezoidPath();
				break;
			default:
				throw new RuntimeException("没有该类型的PatternPath");
			}
			// At the down point x equals downX and y equals downY, so this builds a zero-size
			// shape centred on the touch.
			patternPath.getPath(path, downX + (x - downX) / 2, downY + (y - downY) / 2, x - downX, y - downY);
			break;
		case MotionEvent.ACTION_MOVE:
			patternPath.getPath(path, downX + (x - downX) / 2, downY + (y - downY) / 2, x - downX, y - downY);
			break;
		case MotionEvent.ACTION_UP:
			// Straight-line distance from the down point to the lift point; a move of 3 by 4
			// pixels gives 5, which counts as a click whenever MIN_TOUCH_SIZE is above 5.
			float floatSpacing=FloatMath.sqrt((event.getX() - downX)
					* (event.getX() - downX) + (event.getY() - downY)
					* (event.getY() - downY));
			if (floatSpacing<MIN_TOUCH_SIZE) {
				Log.e("TGA", "图形上层,拖动范围小");
				onUpListener.onClick();
			} else {
				if (onUpListener != null) {
					// The centre comes from the lift position, but the width and height are
					// whatever the last getPath call, from ACTION_DOWN or ACTION_MOVE, stored.
					onUpListener.onUp(patternPath,downX + (x - downX) / 2,downY + (y - downY) / 2,patternPath.getWidth(),patternPath.getHeight());
					setVisibility(View.GONE);
				}
			}
			// A fresh path and a null paint leave onDraw with nothing to draw; setOnUpListener
			// must supply a paint again before the next shape shows.
			path = new Path();
			paint = null;
			break;
		}
		// Called after every touch event, whatever its action.
		if(onWorkingListener!=null)
			onWorkingListener.onWorking();
		invalidate();
		return true;
	}
	public void cancel(){
		setVisibility(View.GONE);
		path = new Path();
		paint = null;
		if(onUpListener!=null)
			onUpListener.onCancel();
	}
	OnWorkingListener onWorkingListener;
	public void setOnWorkingListener(OnWorkingListener w){
		onWorkingListener=w;
	}
	interface OnWorkingListener{
		void onWorking();
	}
}
