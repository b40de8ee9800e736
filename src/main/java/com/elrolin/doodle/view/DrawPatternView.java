/*
 * Shows a shape handed over by Draw2PatternView through onUp and lets the user move, scale and
 * rotate it before committing it. setPatternConfig must run first: it binds the DrawView, copies
 * its color and stroke width into the paint, and registers this view for onUp and for color and
 * width changes. Touch handling only updates the shared center, size and radians fields and asks
 * for a redraw. onDraw turns those fields into the final Path, a gray frame and the corner handle
 * position that the next ACTION_DOWN is tested against. A tap off the handle ends the edit in
 * drawFinish, which reports the path, center and angle and then re-arms the view for the next
 * shape.
 */
package com.elrolin.doodle.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.elrolin.doodle.R;

/**
 * 点住往上一划出来的形状
 */
public class DrawPatternView extends View implements Draw2PatternView.OnUpListener,DrawView.OnDrawViewColorOrStrokeWidthChangeListener{
	/**
	 * Values passed as patternType to setPatternConfig, then on to
	 * Draw2PatternView.setOnUpListener and OnFinishListener.onFinish.
	 */
	public static class PatternType {
		public static final int RECT = 0;// 矩形
		public static final int SQUARE = 1;// 正方形
		public static final int CIRCLE = 2;// 圆
		public static final int OVAL = 3;// 椭圆
		public static final int TRIANGLE = 4;// 三角形
		public static final int TRAPEZOID = 5;// 梯形
	}
	private float x;// 形状中心位置
	private float y;
	private float patternWidth;// 形状大小
	private float patternHeight;
	private static final float leftPadding = 20;//不规则形状的边距离
	private static final float rightPadding = 20;
	private static final float topPadding = 20;
	private static final float bottomPadding = 20;
	private float angle;// 偏转角度
	private Draw2PatternView.PatternPath patternPath;// 未开始时候为null
	private Path path = new Path();// 用于最后画画的最终位置
	private PointF rightBottom = new PointF();// 图形右下角缩放图标的位置
	private int patternType;//图形类型 即PatternType内的枚举
	private Draw2PatternView draw2PatternView;
	private DrawView drawView;
	public void setOnFinishListener(OnFinishListener onFinishListener) {
		this.onFinishListener = onFinishListener;
	}
	/**
	 * Also called from drawFinish to start the next shape; radians goes back to zero, so each new
	 * shape starts unrotated.
	 */
	public void setPatternConfig(int patternType,DrawView drawView, Draw2PatternView draw2PatternView,Paint.Style style,DoodleView doodleView) {
		this.doodleView=doodleView;
		this.drawView=drawView;
		this.patternType = patternType;
		this.style=style;
		this.draw2PatternView= draw2PatternView;
		paint.setStyle(style);
		paint.setColor(drawView.getColor());
		paint.setStrokeWidth(drawView.getStrokeWidth());
		radians=0;
		setVisibility(View.VISIBLE);//把它显示出来
		postInvalidate();
		draw2PatternView.setOnUpListener(patternType,paint,this);//刷新画图各个参数
		drawView.addOnDrawViewColorChangeListener(this);//监听线条颜色等改变进行刷新
	}
	private double lastRadians;//记录上次的角度 .用于做差值算偏转
	private float radians;//本次形状的偏转角度
	private OnFinishListener onFinishListener;
	private Paint paint=new Paint();
	private Bitmap rightBottomBitmap;
	private Paint.Style style;
	private DoodleView doodleView;
	public DrawPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(false);
		paint.setTextSize(90);
		point=new PointF();
		unRegister=false;
		rightBottomBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.suofang);
	}//end 构造器
	private int width, height;
	@Override
	protected void onDraw(Canvas canvas) {
		if(patternPath==null ) {
			return;
		}
		// Caps the width at the view diagonal and scales the height by the same ratio to keep the
		// aspect; with a 300 by 400 view the diagonal is 500, so a 1000 by 500 shape becomes 500
		// by 250.
		if(patternWidth>FloatMath.sqrt(height*height+width*width)){//最大不能超过屏幕
			float bili=patternHeight/patternWidth;
			patternWidth=FloatMath.sqrt(height*height+width*width);
			patternHeight=patternWidth*bili;
		}
		// radians accumulates radian differences from atan2, so converting it gives the degree
		// angle used by canvas.rotate; for example π/2 becomes 90. The % keeps it inside
		// (-360, 360).
		angle = (float) Math.toDegrees(radians) % 360;// 偏转角度
		paint.setColor(0xffa0a0a0);
		// The rotation is applied only to the canvas, never to the Path object, so path holds the
		// unrotated shape and the angle is reported separately in onFinish.
		patternPath.getPath(path, x, y, patternWidth, patternHeight);
		canvas.rotate(angle, x, y);// 画布旋转角度, 相当于最后把图形的每个点转过angle度,
		float w = Math.abs(patternWidth);
		float h = Math.abs(patternHeight);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		int strokeWidth=drawView.getStrokeWidth();
		// The frame is the shape's box widened by the 20 px paddings plus half the stroke width on
		// each side, so the stroke stays inside it; it is drawn after rotating, so it turns with
		// the shape.
		canvas.drawRect(x - w / 2-leftPadding-strokeWidth/2, y - h / 2-topPadding-strokeWidth/2, x
				+ w / 2 + rightPadding+strokeWidth/2, y + h / 2 + bottomPadding+strokeWidth/2, paint);// 画一个特别的矩形 用来容纳不规则图形的 无线框不规则矩形

		paint.setColor(drawView.getColor());
		paint.setStyle(style);
		paint.setStrokeWidth(strokeWidth);
		canvas.drawPath(path, paint);// 先把不规则的图形画出来
		// 恢复画布
		canvas.rotate(-angle, x, y);
		// bottom rect
		float xchangdu=w / 2 + rightPadding + strokeWidth/2;//右边顶点的的横轴边长
		float ychangu=h / 2 + bottomPadding + strokeWidth/2;//右边顶点的纵轴边长
		float changdu=FloatMath.sqrt(xchangdu*xchangdu+ychangu*ychangu);//右边顶点到中点的距离
		// In degrees like angle so both add in one unit. This leaves out the stroke half-width that
		// changdu includes.
		float pianyijiaodu=(float) Math.toDegrees(Math.atan2(h / 2 + bottomPadding, w / 2 + rightPadding))%360;
		// sin(90° - t) equals cos t, so this is the frame's bottom-right corner rotated by angle
		// about the center. With angle 0, w 100, h 60 and stroke 0: xchangdu is 70, ychangu 50,
		// changdu about 86 and pianyijiaodu about 35.5, giving the point x + 70, y + 50.
		rightBottom.set(x +( float) Math.sin(Math.PI/180*( 90-(angle + pianyijiaodu)))* changdu, y + (float)Math.sin(Math.PI/180*(angle + pianyijiaodu))* changdu);
		// The handle is hidden while a move is in progress and shows again after ACTION_UP clears
		// moveing.
		if(!moveing){
			canvas.drawBitmap(rightBottomBitmap,rightBottom.x-rightBottomBitmap.getWidth()/2,rightBottom.y-rightBottomBitmap.getHeight()/2,paint);
		}
	}
	/**
	 * 对于0，90,180,270,360,-90,-180,-270,-360度进行吸附
	 */
	public void adsorb() {
		// Each call snaps only within ±3 degrees of its target, and the targets are 90 apart, so
		// at most one call changes the value.
		angle = approximate(angle, 0);
		angle = approximate(angle, 90);
		angle = approximate(angle, 180);
		angle = approximate(angle, 270);
		angle = approximate(angle, 360);
		angle = approximate(angle, -90);
		angle = approximate(angle, -180);
		angle = approximate(angle, -270);
		angle = approximate(angle, -360);
		if(angle%90==0){
			paint.setColor(0x8800ffff);
		}
	}
	
	public float approximate(float angle, int dst) {
		// Bounds are strict: 92.5 snaps to 90 but 93 is kept.
		if (angle > dst - 3 && angle < dst + 3) {//在目标角度±3度内时吸附到目标角度
			return dst;
		} else
			return angle;
	}
	public boolean approximate(float src, float width) {//判断src是否在width/2+20附近±5的范围内
		// For width = 100 this is true only strictly between 65 and 75.
		if (src < width / 2 + leftPadding + 5 &&src > width / 2 + leftPadding - 5)
			return true;
		else
			return false;
	}
	/**
	 * Set in onDetachedFromWindow and reported through isUnRegister.
	 */
	boolean unRegister;//是否需要取消注册
	private float downX,downY;
	/**
	 * True while a touch that began off the handle still counts as a tap; ACTION_UP then calls
	 * drawFinish.
	 */
	private boolean downWhiteZone;
	/**
	 * Last distance from the handle finger to the opposite corner; zero means no earlier value, so
	 * the next move only records it.
	 */
	private float distance;
	/**
	 * Two-finger spacing at the previous move; zero means not yet measured.
	 */
	private float downSpacing;
	PointF lastPoint;
	boolean uniqueFinger;//单点
	float lastX;
	float lastY;
	PointF point ;
	boolean moveing;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.e("TGA", "图形下层 - - ");
		// getAction is compared unmasked, so only the primary DOWN, UP and MOVE codes reach these
		// cases; other actions fall through to the clamping and redraw below.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A press within half the bitmap width of the handle center starts rotate-and-scale;
			// rightBottom comes from the last onDraw.
			if(spacing(rightBottom,event)<rightBottomBitmap.getWidth()/2){
				uniqueFinger=true;//右下角旋转放大标志
			}else{
				downWhiteZone=true;
				downX=event.getX();downY=event.getY();
			}
			lastX=event.getX();lastY=event.getY();//记录第一个点
			break;
		case MotionEvent.ACTION_UP:
			moveing=false;
			downSpacing = 0;
			lastPoint = null;
			lastRadians=0;
			lastX=0;lastY=0;//记录上一个点 或者平均点
			uniqueFinger=false;distance = 0;
			if (downWhiteZone) {//若是落到了白色区域
				drawFinish();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			moveing=true;
			if (event.getPointerCount() > 1) {// 双点操作
				lastX=0;lastY=0;
				downWhiteZone=false;
				// When a second finger joins a handle drag, the finger-line angle is seeded here
				// so the switch causes no rotation jump.
				if(uniqueFinger){
					lastRadians =Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0));// 记录上次的角度
					distance = 0;
				}
				uniqueFinger = false;
				if (downSpacing == 0) {
					downSpacing = spacing(event);
				}
				float spacing = spacing(event);
				// downSpacing is replaced after each move, so the ratio is per step: fingers going
				// from 100 to 120 px apart scale both sides by 1.2.
				patternWidth = patternWidth * (spacing / downSpacing);// 按两指距离缩放
				patternHeight = patternHeight * (spacing / downSpacing);
				downSpacing = spacing;
				//移动x，y
				if (lastPoint == null) {
					lastPoint = new PointF();
					midPoint(lastPoint, event);
				}
				midPoint(point, event);
				x = x + point.x - lastPoint.x;// 减去上一次
				y = y + point.y - lastPoint.y;// 减去上一次
				lastPoint.set(point);// 记录平均值
				// 顺时针旋转
				double currentRadians =Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0));// 当前两指连线的角度
				// Zero marks no previous angle; a real angle of exactly zero is also treated as
				// unset and just reseeds.
				if(lastRadians==0){
					lastRadians =currentRadians;
				}
				float jiaoducha=(float)(currentRadians-lastRadians);// 减去的差值就是偏转角度
				// atan2 wraps at ±π, so crossing that line gives a step near 2π; any step above 2
				// radians is dropped instead of spinning the shape.
				if ( Math.abs(jiaoducha) > 2) {//去除正余弦逻辑不好导致的偶尔的奇异点
					jiaoducha = 0;
				}
				this.radians+=jiaoducha;
				lastRadians = currentRadians;// 记录上次的角度
				break;
			} else {//单点操作
				downSpacing = 0;
				lastPoint = null;
				if(!uniqueFinger){
					lastRadians=0;
				}
				// lastX and lastY at zero mean no previous point, as after ACTION_UP or a
				// two-finger phase; the first single-finger move only records the point so the
				// shape does not jump.
				if(lastX==0&&lastY==0){
					lastX=event.getX();lastY=event.getY();
					break;
				}
				float x=event.getX();//当前位置
				float y=event.getY();
				if (uniqueFinger) {// 右点操作
					// Angle of the finger around the shape center; its change is added to radians
					// as in the two-finger case.
					double currentRadians = Math.atan2(event.getY() - this.y,event.getX()- this.x);
					if(lastRadians==0){
						lastRadians=currentRadians;
						break;
					}
					this.radians += (float) (currentRadians - lastRadians);
					lastRadians = currentRadians;// 记录上次的角度
					// Measured from the rotated top-left corner, opposite the handle, so turning alone
					// keeps the size. Moving the handle away from it grows the shape by the ratio of
					// the distances.
					float newDistance = spacing(new PointF(2 * this.x - rightBottom.x, 2 * this.y - rightBottom.y), event);// 用左上角
					if (distance != 0) {// 判断沿着半径的偏移
						patternWidth = patternWidth * (newDistance / distance);// 沿着半径长的扩大倍数
						patternHeight = patternHeight * (newDistance / distance);
					}
					distance = newDistance;
				} else {//移动
					this.x=this.x+x-lastX;
					this.y=this.y+y-lastY;
					// Moving more than 15 px on either axis from the down point turns the tap into
					// a drag, so lifting will not finish the shape.
					if(downWhiteZone&&( Math.abs(event.getX()-downX)>15||Math.abs(event.getY()-downY)>15)){
						downWhiteZone=false;//位移超过的话就不是点击了
					}
				}
				lastX=x;lastY=y;
				break;
			}
		}
		/**
		 * 把中心位置限制在view内
		 */
		x = x < 0 ? 0 : x;//位移不能视为负
		// Outside the single-finger block x and y are the fields again, so this clamps the shape
		// center to the view size recorded in onMeasure.
		x =x>width?width:x;
		y = y < 0 ? 0 : y;
		y =y>height?height:y;
		if(onWorkingListener!=null){
			onWorkingListener.onWorking();
		}
		postInvalidate();
		return true;
	}
	
	/**
	 * Hides the view, hands path, center and angle to the listener, then calls setPatternConfig
	 * with the stored settings so the view shows again and waits for the next onUp. path and
	 * patternPath are cleared only when a listener is set.
	 */
	public void drawFinish(){
		setVisibility(View.GONE);//不可见
		if(onFinishListener!=null){
			onFinishListener.onFinish(patternType, path, x, y, angle);//完成后的通知
			path=new Path();
			patternPath=null;//清空path
		}
		downWhiteZone=false;
		setPatternConfig(patternType, drawView, draw2PatternView, style, doodleView);//开始新的
	}
	/**
	 * Drops the current shape without reporting it or re-arming; the view stays hidden until
	 * setPatternConfig runs again.
	 */
	public void cancel(){
		setVisibility(View.GONE);//不可见
		path=new Path();
		patternPath=null;//清空path
		downWhiteZone=false;
	}
	/** 求距离 */
	public float spacing(PointF point,MotionEvent event) {
		// Distance from point to the primary pointer of event.
		float x = event.getX() - point.x;
		float y = event.getY() - point.y;
		return FloatMath.sqrt(x * x + y * y);
	}
    /** 求两个点的距离 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}
	/** 求两个点的平均点 */
	private void midPoint(PointF point,MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}
	/**
	 * 记录view的宽高 并把形状中心放到view中间
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		height = getMeasuredHeight();
		width = getMeasuredWidth();

		// The center starts in the middle of the view; onUp later replaces it with the position of
		// the drawn shape.
		x = width / 2;
		y = height / 2;
	}
	/**
	 * 图形完成后的回调
	 */
	public interface OnFinishListener {
		public void onFinish(int patternType, Path path,float x, float y, float angle);
	}
	// 接口回调传递数据过来
	@Override
	public void onUp(Draw2PatternView.PatternPath patternPath_, float x_, float y_,float width_, float height_) {
		// Setting patternPath lets onDraw start drawing; until then onDraw returns at once.
		patternPath = patternPath_;
		x = x_;
		y = y_;
		patternWidth = width_;
		patternHeight = height_;
		invalidate();// 重新绘制
	}
	/**
	 * 		画笔颜色改变
	 */
	@Override
	public void  onDrawViewColorChange(int color){
		// onDraw reads the color and width from drawView on each pass, so a redraw is enough.
		postInvalidate();
	}
	/**
	 * 宽度改变
	 */
	@Override
	public void onDrawViewStrokeWidthChange(int strokeWidth) {
		postInvalidate();
	}
	@Override
	public boolean isUnRegister() {
		return unRegister;
	}
	/**
	 * 从窗口移除后标记为需要取消注册
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		unRegister=true;
	}
	interface OnWorkingListener{
		public void onWorking();
	}
	public void setOnWorkingListener(OnWorkingListener onWorkingListener_) {
		this.onWorkingListener = onWorkingListener_;
	}
	OnWorkingListener onWorkingListener;
	@Override
	public void onCancel() {
		cancel();
	}
	@Override
	public void onClick() {
		// A click reported by Draw2PatternView is passed on to DoodleView.emphasize.
		doodleView.emphasize();
	}
}
