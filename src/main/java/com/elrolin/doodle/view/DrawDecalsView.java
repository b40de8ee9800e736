/*
 * Shows a bitmap as a sticker the user can drag, pinch, rotate and resize. setDecalsConfig scales
 * the source to a third of the view width and shows the view; onMeasure records the view size and
 * centres the sticker. Touch handling updates the shared centre (x, y), size (patternWidth,
 * patternHeight) and rotation (radians), and onDraw turns these into a freshly scaled bitmap drawn
 * rotated inside a frame, with a corner handle at rightBottom. Pressing the handle rotates and
 * scales with one finger, two fingers pinch, move and rotate, and a short tap calls drawFinish,
 * which hides the view and hands the bitmap, centre and angle to onFinishListener.
 */
package com.elrolin.doodle.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.elrolin.doodle.R;

public class DrawDecalsView extends View {
	/**
	 * bitmap holds the scaled source; newBitmap is the frame built in onDraw, recycled on the next
	 * draw unless drawFinish or cancel clears it first.
	 */
	private Bitmap bitmap,newBitmap;// 原始图片
	private Paint paint;
	private float angle,radians;// 转过的角度,radians-->angle
	private float x,y,patternWidth,patternHeight;// 图形的中心和宽和高度
	private float downX,downY;
	private DrawView drawView;
	private Bitmap rightBottomBitmap;//右下角的小圆圈
	/**
	 * Screen position of the resize handle, recomputed in every onDraw and hit-tested on
	 * ACTION_DOWN.
	 */
	private PointF rightBottom=new PointF();
	private int width,height;//总共的宽和高
	/**
	 * Null outside two-finger moves; seeded on the first two-finger move so the sticker does not
	 * jump.
	 */
	PointF lastPoint;//上一个的中间点
	float downSpacing;//相邻手指的距离
	
	/**
	 * 将原图缩放到屏幕宽度的三分之一并显示贴纸层
	 * @param drawView 用来取颜色和粗细
	 * @param bitmap 原图
	 */
	public void setDecalsConfig(DrawView drawView,Bitmap bitmap) {
		//缩放到屏幕宽度的三分之一
		Matrix scaleMatrix = new Matrix();
		// Before the first measure width is 0, so the display width is used; this cast requires
		// the context to be an Activity.
		if(width==0)
			width=((Activity) getContext()).getWindowManager().getDefaultDisplay().getWidth();
		// Both axes use the same factor, so the aspect ratio is kept. For example, width=1080 and
		// a 540-pixel-wide source give 1080/3/540≈0.667, a 360-pixel-wide sticker.
		scaleMatrix.postScale(width*1f/3f/bitmap.getWidth(),width*1f/3f/bitmap.getWidth());
		Bitmap scaledBitmap=Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
				scaleMatrix, true);
		// The bitmap passed in is recycled here, so the caller must not use it afterwards. At a scale
		// of 1 createBitmap may return the same bitmap, which is kept.
		if(scaledBitmap!=bitmap)
			bitmap.recycle();
		//已经显示执行更新UI
		if(getVisibility()==View.VISIBLE){
			// When already showing, only the image and its size change; drawView, the paint colour
			// and the rotation are kept.
			UpdateBitmap(scaledBitmap);
		}else{
			this.bitmap=scaledBitmap;//原始的Bitmap,原始angle=0
			this.drawView = drawView;
			patternHeight=scaledBitmap.getHeight();//宽高,初始的宽高
			patternWidth=scaledBitmap.getWidth();
			paint.setColor(drawView.getColor());
			paint.setStrokeWidth(drawView.getStrokeWidth());
			// x and y keep whatever onMeasure or the last gesture left.
			radians=0;//旧的角度
			this.setVisibility(View.VISIBLE);
			this.postInvalidate();
		}
	}
	public void UpdateBitmap(Bitmap bitmap){
		this.bitmap=bitmap;
		patternHeight=bitmap.getHeight();//宽高,初始的宽高
		patternWidth=bitmap.getWidth();
		postInvalidate();
	}
	private static final float leftPadding=0;
	private static final float topPadding=0;
	private static final float rightPadding=0;
	private static final float bottomPadding=0;
	private static final float MOVE_RESTRICTION=15;//超过该距离视为拖动
	Matrix matrix;
	PointF point;
	public DrawDecalsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint.setAntiAlias(false);
		paint.setTextSize(90);
		matrix = new Matrix();
		point = new PointF();
		rightBottomBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.suofang);
	}
	Bitmap oldBitmap;
	@Override
	protected void onDraw(Canvas canvas) {
		if(bitmap!=null){
			/**
			 * 1.缩放->重新生成Bitmap
			 * 2.旋转Canvas的一点开始画Bitmap
			 */
			if(patternWidth>FloatMath.sqrt(height*height+width*width)){
				// Caps the width at the view's diagonal and shrinks the height by the same ratio.
				// For example, a 600x800 view has a 1000-pixel diagonal, so 1200x600 becomes
				// 1000x500.
				patternHeight*=FloatMath.sqrt(height*height+width*width)/patternWidth;
				patternWidth=FloatMath.sqrt(height*height+width*width);
			}
			// radians collects atan2 differences in radians, and the drawn angle is that sum in
			// degrees. For example, radians=π/2 gives angle=90.
			angle = (float) Math.toDegrees(radians)%360;
			paint.setColor(0xffa0a0a0);
			//缩放
			matrix.reset();
			// Scales from the source's own pixel size to the current sticker size, so repeated
			// frames do not compound the scaling.
			matrix.postScale(patternWidth/bitmap.getWidth(),patternHeight/bitmap.getHeight());
			oldBitmap=newBitmap;
			// A new bitmap is made every frame. The +1 keeps each side at least 1 pixel when the
			// size is below 1. The previous bitmap, held in oldBitmap, is recycled only after the new
			// one is drawn.
			newBitmap = Bitmap.createBitmap((int)patternWidth+1, (int)patternHeight+1, Bitmap.Config.ARGB_8888);
			Canvas canvas2 = new Canvas(newBitmap);
			canvas2.drawBitmap(bitmap, matrix, paint);
			//旋转
			canvas.rotate(angle, x, y);
			//边框线
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2);
			int strokeWidth=drawView.getStrokeWidth();
			// Drawn on the rotated canvas, so the frame turns with the sticker; it is padded by
			// half the stroke width, using integer division.
			canvas.drawRect(
					x - patternWidth / 2 - leftPadding - strokeWidth/2,
							y - patternHeight / 2 - topPadding - strokeWidth/2,
									patternWidth / 2 + x + rightPadding + strokeWidth/2,
											patternHeight / 2 + y + bottomPadding + strokeWidth/2, paint);
			paint.setColor(drawView.getColor());
			paint.setStrokeWidth(strokeWidth);
			canvas.drawBitmap(newBitmap, x-patternWidth/2,y-patternHeight/2, paint);
			// Undoes the rotation so the handle bitmap is drawn upright.
			canvas.rotate(-angle, x, y);
			if(oldBitmap!=null)
				oldBitmap.recycle();
			//计算右下角缩放按钮的位置
			float xchangdu=patternWidth / 2 + rightPadding+strokeWidth/2,ychangu=patternHeight / 2 + bottomPadding+strokeWidth/2;
			// changdu is the centre-to-corner distance of the frame and pianyijiaodu the corner's
			// angle from the centre; since sin(90-θ) is cos θ, rightBottom is the centre plus
			// changdu at angle+pianyijiaodu. For example, angle=0, a 200x100 sticker and
			// strokeWidth=0 give about 111.8 at 26.57°, that is (x+100, y+50).
			float changdu=FloatMath.sqrt(xchangdu*xchangdu+ychangu*ychangu);
			// The corner's offset angle is in degrees as well, to add to angle.
			float pianyijiaodu=(float) Math.toDegrees(Math.atan2(patternHeight / 2 + bottomPadding, patternWidth / 2 + rightPadding))%360;
			rightBottom.set(
					x+(float)Math.sin(Math.toRadians(90-(angle+pianyijiaodu)))*changdu, 
					y+(float)Math.sin(Math.toRadians(angle+pianyijiaodu))*changdu);
			// The handle is hidden while a finger is moving.
			if(!moveing)
			canvas.drawBitmap(rightBottomBitmap, rightBottom.x-rightBottomBitmap.getWidth()/2, rightBottom.y-rightBottomBitmap.getHeight()/2, paint);
		}
	}
	/**
	 * 吸附
	 */
	public void adsorb() {
		// Each call snaps angle to its target when it lies strictly within 3 degrees, so 88.5
		// becomes 90 while 87 stays; the targets are the multiples of 90 from -360 to 360.
		angle=approximate(angle,0);
		angle=approximate(angle,90);
		angle=approximate(angle,180);
		angle=approximate(angle,270);
		angle=approximate(angle,360);
		angle=approximate(angle,-90);
		angle=approximate(angle,-180);
		angle=approximate(angle,-270);
		angle=approximate(angle,-360);
		if(angle%90==0){
			paint.setColor(0x8800ffff);
		}
	}
	public float approximate(float src,int to){
		if(src>to-3&&src<to+3)
			return to;
		return src;
	}
	public boolean approximate(float src,float width){
		// True when src lies strictly between width/2-5 and width/2+5; for example, width=200
		// accepts values above 95 and below 105.
		if(src<width/2+leftPadding+5&&src>width/2+leftPadding-5)
			return true;
		return false;
	}
	float lastX,lastY,distance;
	double lastRadians;
	boolean uniqueFinger;//true表示按在了右下角缩放按钮上
	boolean moveing;
	private boolean downWhiteZone;//选中图片状态
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.e("TGA", "旧的贴纸层 - - ");
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A press within half the handle's width of its centre starts one-finger
			// rotate-and-scale; anywhere else it starts a drag that may turn out to be a tap.
			if (spacing(rightBottom, event) < rightBottomBitmap.getWidth()/2) {
				uniqueFinger=true;
			}else{
				downWhiteZone = true;
				downX=event.getX();
				downY=event.getY();
			}
			lastX=event.getX();
			lastY=event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			moveing=true;
			if(event.getPointerCount()>1){
				// Zeroing lastX and lastY makes the next one-finger move re-seed instead of
				// jumping by the distance the fingers travelled; a two-finger gesture also never
				// counts as a tap.
				lastX=0;
				lastY=0;
				downWhiteZone=false;
				if(uniqueFinger){
					// Coming from the handle, the rotation baseline is re-taken from the two
					// fingers, since the handle's angle was measured around the centre.
					lastRadians=Math.atan2(event.getY(1)-event.getY(0), event.getX(1)-event.getX(0));
					//单指变为两指时,避免图片忽然跳动
					distance=0;
				}
				uniqueFinger=false;
				// Seeding with the current spacing makes the first ratio 1; afterwards each move
				// scales by new over old spacing, so 100 to 120 scales by 1.2.
				if(downSpacing==0)
					downSpacing=spacing(event);
				float spacing=spacing(event);
				patternWidth*=(spacing/downSpacing);
				patternHeight*=(spacing/downSpacing);
				// Caps the width at the view width, keeping the aspect ratio.
				if(patternWidth>width){
					patternHeight*=width/patternWidth;
					patternWidth=width;
				}
				downSpacing=spacing;
				if(lastPoint==null)
					midPoint(lastPoint=new PointF(), event);
				midPoint(point, event);
				x+=point.x-lastPoint.x;
				y+=point.y-lastPoint.y;
				lastPoint.set(point);
				//角度
				double currentRadians=Math.atan2(event.getY(1)-event.getY(0), event.getX(1)-event.getX(0));
				// 0 marks an unset baseline, so the first two-finger move adds no rotation.
				if(lastRadians==0)
					lastRadians=currentRadians;
				float jiaoducha=(float) (currentRadians-lastRadians);
				// atan2 jumps by about 2π when the finger line crosses ±π, for example from 3.1 to
				// -3.1, a change of -6.2; differences above 2 radians are dropped so the sticker
				// does not spin.
				if(Math.abs(jiaoducha)>2){
					jiaoducha=0;
				}
				radians+=jiaoducha;
				lastRadians=currentRadians;
			}else {
				// Back to one finger: the two-finger baselines are cleared so a later pinch starts
				// fresh.
				downSpacing=0;
				lastPoint=null;
				if(!uniqueFinger)//唯一的手指不需要清空
					lastRadians=0;
				// lastX and lastY are both 0 after a two-finger phase, so this move only records
				// the position.
				if(lastX==0&&lastY==0){
					lastX=event.getX();
					lastY=event.getY();
					break;
				}
				float moveX=event.getX();
				float moveY=event.getY();
				if(uniqueFinger){//移动缩放旋转
					// Angle of the finger around the sticker centre; its change is added to the
					// rotation, so dragging the handle turns the sticker about (x, y).
					double currentRadians=Math.atan2(event.getY()-y, event.getX()-x);
					if(lastRadians==0){
						lastRadians=currentRadians;
						break;
					}
					radians+=currentRadians-lastRadians;
					lastRadians=currentRadians;
					//缩放
					// Measured from the rotated top-left corner, opposite the handle, so turning
					// alone keeps the size.
					float newDistance=spacing(new PointF(2*x-rightBottom.x, 2*y-rightBottom.y), event);
					// distance is 0 on the first handle move, so scaling starts from the next one.
					if(distance!=0){
						patternWidth*=newDistance/distance;
						patternHeight*=newDistance/distance;
					}
					distance=newDistance;
				}else{//总是单指,移动
					x+=moveX-lastX;
					y+=moveY-lastY;
					// Once the finger leaves a 15-pixel box around the down point, lifting no
					// longer counts as a tap.
					if(downWhiteZone&&(Math.abs(event.getX()-downX)>MOVE_RESTRICTION||Math.abs(event.getY()-downY)>MOVE_RESTRICTION))
						downWhiteZone=false;
				}
				lastX=moveX;
				lastY=moveY;
			}
			break;
		case MotionEvent.ACTION_UP:
			moveing=false;
			downSpacing=0;
			lastPoint=null;
			lastRadians=0;
			lastX=0;lastY=0;
			uniqueFinger=false;
			distance=0;
			// Only a press that stayed within MOVE_RESTRICTION and never used two fingers finishes
			// the sticker.
			if(downWhiteZone)
				drawFinish();
			break;
		}
		// Keeps the centre inside the view bounds after every event.
		x=x<0?0:x;
		x=x>width?width:x;
		y=y<0?0:y;
		y=y>height?height:y;
		if(onWorkingListener!=null)
			onWorkingListener.onWorking();
		this.postInvalidate();
		return true;
	}
	public void cancel(){
		setVisibility(View.GONE);
		newBitmap=null;
		downWhiteZone=false;
	}
	public void drawFinish(){
		setVisibility(View.GONE);
		if (onFinishListener != null) {
			// The bitmap is the last scaled, unrotated frame, and the rotation is angle in
			// degrees.
			onFinishListener.onFinish(newBitmap, x, y,angle);
			// Clearing newBitmap keeps the next onDraw from recycling the bitmap the listener now
			// holds.
			newBitmap=null;
		}
		downWhiteZone=false;
	}
	public float spacing(PointF anchor, MotionEvent event) {
		// Distance from anchor to the first pointer.
		float dx = event.getX() - anchor.x;
		float dy = event.getY() - anchor.y;
		return FloatMath.sqrt(dx * dx + dy * dy);
	}
	/** 计算两点之间的距离 */
	private float spacing(MotionEvent event) {
		// Needs two pointers; gives the distance between pointers 0 and 1.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}
	/** 计算两点的中点 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		height = getMeasuredHeight();
		width = getMeasuredWidth();
		// Every measure pass re-centres the sticker, discarding any earlier position.
		x=width/2;
		y=height/2;
	}
	private DrawDecalsView.OnFinishListener onFinishListener;
	public interface OnFinishListener {
		public void onFinish(Bitmap bitmap, float x, float y,float rotation);
	}
	public void setOnFinishListener(DrawDecalsView.OnFinishListener listener) {
		this.onFinishListener = listener;
	}
	
	OnWorkingListener onWorkingListener;
	public void setOnWorkingListener(OnWorkingListener w){
		onWorkingListener=w;
	}
	interface OnWorkingListener{
		void onWorking();
	}
}
