/*
 * Records each stroke or fill as an Action in the list actions, and index counts the steps
 * currently applied, so previous() and next() undo and redo by moving it. onTouchEvent builds
 * steps through newActionInstance and addAction. addAction drops any redo steps and, once the list
 * grows past maxIndex, wakes CacheThread, which paints the oldest steps into cacheBitmap and
 * removes them. Each frame is composed by latestActionHasGrain from the gantt bitmap and
 * indexDrawBitmap, which latestAction extends step by step while indexDraw tracks its progress.
 * onLayout must run before any drawing, because it creates cacheBitmap and every frame copies it.
 */
package com.elrolin.doodle.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.SystemClock;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.elrolin.doodle.R;
import com.elrolin.doodle.util.SaveBitmapUtil;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class DrawView extends View {
	/**
	 * Set by each constructor and cleared on detach; the static addActionS and requestInvalidate
	 * act on it and do nothing while it is null.
	 */
	public static DrawView staticDrawView;
	public static Class<? extends Action> DEFAULT_ACTION_CLASS;
	private Action action;
	/**
	 * Compound reads and edits of this list are done while holding the view's monitor, not only
	 * the list's own lock.
	 */
	public List<Action> actions = Collections.synchronizedList(new LinkedList<Action>());
	/**
	 * Number of steps from the front of actions that are shown; steps at index and beyond can be
	 * restored with next() until addAction discards them.
	 */
	public int index;
	private Paint paint = new Paint();
	/**
	 * Holds the pixels of steps that CacheThread has already removed from actions, so removing
	 * them changes nothing on screen.
	 */
	Bitmap cacheBitmap;//缓存 index之前
	/**
	 * Set by addAction when the list exceeds maxIndex and polled by CacheThread, which clears it
	 * before flattening; empty() also clears it.
	 */
	private boolean onAddAction;
	private CacheThread cacheThread;
	public  Paint.Style style;
	/**
	 * Static, so every DrawView shares one width; setStrokeWidth keeps it between penWidth_min and
	 * penWidth_max.
	 */
	private static int strokeWidth;
	private Bitmap initBitmap;
	public  Class<? extends Action> actionClass;
	private int color;
	/**
	 * Number of newest steps kept as separate, undoable Actions; anything older is painted into
	 * cacheBitmap.
	 */
	public static int maxIndex = 10;
	private HashSet<OnDrawViewColorOrStrokeWidthChangeListener> colorChangeListeners;
	/**
	 * Frame bitmap allocated ahead of time by the thread in getaNewBitmap; the next call hands it
	 * out and sets this field back to null.
	 */
	private Bitmap aNewBitmap;
	private Bitmap temp;
	private int measuredHeight;
	private int measuredWidth;
	
	Bitmap ganttBitmap;
	Matrix ganttBitmapMatrix;
	private Matrix initBitmapMatrix;
	OnWorkingListener onWorkingListener;
	private DoodleView doodleView;
	private float downX;
	private float downY;
	/**
	 * Distance in pixels that a touch must move from its down point before a step is created; each
	 * constructor overwrites it from resources.
	 */
	private static int CLICK_OR_MOVE = 10;

	private boolean isColorFill;
	private boolean lashen;
	private int penWidth_max;
	private int penWidth_min;
	OnAddListener onAddListener;
	/**
	 * When not null, a colour fill takes this bitmap as its source instead of color.
	 */
	public Bitmap bitmap;

	
	public DrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(false);
		actionClass = DEFAULT_ACTION_CLASS;
		color = 0xff99ff66;
		colorChangeListeners = new HashSet<OnDrawViewColorOrStrokeWidthChangeListener>();
		style = Paint.Style.FILL_AND_STROKE;
		cacheThread = new CacheThread();
		staticDrawView = this;
		penWidth_max = getResources().getDimensionPixelSize(R.dimen.penWidth_max);
		penWidth_min = getResources().getDimensionPixelSize(R.dimen.penWidth_min);
		// The starting width is the midpoint of the allowed range, e.g. min 4 and max 20 give 4 +
		// 16/2 = 12.
		strokeWidth=penWidth_min+(penWidth_max-penWidth_min)/2;
		CLICK_OR_MOVE = getResources().getDimensionPixelSize(R.dimen.CLICK_OR_MOVE);
	}

	/**
	 * Redoes one step if any remain, so index never passes actions.size(), and returns whether
	 * more redo steps are left.
	 */
	public boolean next() {
		if (hasNext()) {
			index++;
		}
		refresh();
		return index < actions.size();
	}

	public boolean hasNext() {
		return index < actions.size();
	}

	/**
	 * Undoes one step, so index never drops below zero; on the next frame latestAction sees index
	 * below indexDraw and repaints from cacheBitmap.
	 */
	public boolean previous() {
		if (hasPrevious()) {
			index--;
		}
		refresh();
		return index > 0;
	}

	public boolean hasPrevious() {
		return index > 0;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
		// Listeners that report isUnRegister are removed from the set while the loop runs.
		for (Iterator<OnDrawViewColorOrStrokeWidthChangeListener> iterator = colorChangeListeners.iterator(); iterator.hasNext();) {
			OnDrawViewColorOrStrokeWidthChangeListener onDrawViewColorChangeListener = iterator.next();
			if(onDrawViewColorChangeListener.isUnRegister()){ 
				iterator.remove();
			}
			onDrawViewColorChangeListener.onDrawViewColorChange(color);
		}
	}

	public void addOnDrawViewColorChangeListener(OnDrawViewColorOrStrokeWidthChangeListener l) {
		colorChangeListeners.add(l);
	}

	public int getStrokeWidth() {
		return strokeWidth;
	}

	public void setStrokeWidth(int strokeWidth) {
		
		// Out-of-range values are clamped, e.g. with a range of 4 to 20 a request for 30 stores
		// 20; listeners receive the clamped value.
		if(strokeWidth > penWidth_max){
			strokeWidth = penWidth_max;
		}
		if(strokeWidth < penWidth_min){
			strokeWidth = penWidth_min;
		}
		DrawView.strokeWidth = strokeWidth;
		// Here an unregistered listener is removed and skipped; the others are still notified.
		for (Iterator<OnDrawViewColorOrStrokeWidthChangeListener> iterator = colorChangeListeners.iterator(); iterator.hasNext();) {
			OnDrawViewColorOrStrokeWidthChangeListener onDrawViewColorChangeListener = iterator.next();
			if(onDrawViewColorChangeListener.isUnRegister()){
				iterator.remove();
				continue;
			}
			onDrawViewColorChangeListener.onDrawViewStrokeWidthChange(strokeWidth);
		}
	}

	/**
	 * Returns null for an empty array; BitmapFactory also gives null for bytes it cannot decode.
	 */
	public static Bitmap Bytes2Bimap(byte[] b) {
		Bitmap bitmap = null;
		if (b.length != 0) {
			bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
		}
		return bitmap;
	}

	public void refresh() {
		postInvalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		long begin = System.currentTimeMillis();
		// The previous frame is recycled only when the next one replaces it, and the lock keeps
		// CacheThread and empty() from swapping bitmaps during a frame.
		synchronized (this) {
		if(temp != null){
			temp.recycle();
		}
		temp = latestActionHasGrain();
		if (initBitmap == null) {
			canvas.drawColor(Color.WHITE);
		}else {
			paint.setAlpha(255);
			paint.setAntiAlias(false);
			canvas.drawBitmap(initBitmap, initBitmapMatrix, paint);
		}
		canvas.drawBitmap(temp, 0, 0, paint);
		}
		long end = System.currentTimeMillis();
		Log.e("TGA", "DrawView的绘制用时 "+(end-begin)+"硬件加速:"+canvas.isHardwareAccelerated());
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		long begin = System.currentTimeMillis();
		Log.e("TGA", "绘图层 - - 硬件加速:"+isHardwareAccelerated());
		    // ACTION_DOWN falls through to ACTION_MOVE, and ACTION_CANCEL falls through to
		    // ACTION_UP; at the down point the distance is zero, so no step starts there.
		    switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				TestView.clear();
				downX = event.getX();
				downY = event.getY();
				if(actionClass == Action.MyColorFill.class)
				isColorFill = true;
			case MotionEvent.ACTION_MOVE:
				if (isColorFill) {
					// 填色只在抬起时处理
					long end = System.currentTimeMillis();
					Log.e("TGA", "Draw的onTouchEvent执行时间"+(end-begin));
					return true;
				}
				float currentX = event.getX();
				float currentY = event.getY();
				// A step starts only once the finger passes CLICK_OR_MOVE, e.g. with a threshold
				// of 10 a move from (100,100) to (106,108) measures 10 and starts nothing, while
				// (109,112) measures 15 and starts one.
				float distance = FloatMath.sqrt((currentX-downX)*(currentX-downX)+(currentY-downY)*(currentY-downY));
				if(downX!=0&&distance>CLICK_OR_MOVE){
					if(actionClass ==null){
						actionClass = DEFAULT_ACTION_CLASS;
					}
					if (actionClass != null) {
						newActionInstance(downX, downY);
						addAction(action);
					}
					if (action != null) {
						action.move(event.getX(), event.getY());
					}
					// Zeroing downX marks the step as started, so later moves take the next branch
					// and only extend it.
					downX = 0;
					downY =0;
				}else if(downX==0&&actionClass != null){
					if (action != null) {
						action.move(event.getX(), event.getY());
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				// A cancelled fill is dropped; the rest of ACTION_UP still runs.
				isColorFill = false;

			case MotionEvent.ACTION_UP:
				// A fill is built only on release, from the down point and a fresh composite of
				// the current frame, and uses either bitmap or color.
				if (isColorFill) {
					if (doodleView.isEmphasize()) {
						doodleView.emphasize();
					}
					if (bitmap != null) {
						action = new Action.MyColorFill(downX,downY,bitmap,latestActionHasGrain(),getContext());
					} else {
						action = new Action.MyColorFill(downX,downY,color,latestActionHasGrain(),getContext());
						bitmap = null;
					}
					Log.e("TGA", "DrawView.onTouch().MyColorFill");
					addAction(action);
				}
				// If downX is still set, the touch never passed the threshold, so it counts as a
				// tap and no step was created; otherwise the step gets its final point.
				if(downX!=0&&!isColorFill){
					doodleView.emphasize();
					downX =downY = 0;
				}else if(actionClass != null){
					if (action != null) {
						action.move(event.getX(), event.getY());
					}
				}
				isColorFill = false;
				action = null;
				break;
			}
			if (onWorkingListener != null)
				onWorkingListener.onWorking();
			invalidate();
			long end = System.currentTimeMillis();
			Log.e("TGA", "Draw的onTouchEvent执行时间"+(end-begin));
			return true;
	}
	
	/**
	 * Tries the four-argument constructor first and, only if it is not found, the seven-argument
	 * one that also takes resources and the measured size; a RuntimeException is thrown when
	 * neither exists, and the new step is left in action.
	 */
	private void newActionInstance(float x, float y){
		Constructor<? extends Action> c = null;
			Exception exception = null;
			if (c == null) {
				try {
					c = actionClass.getConstructor(float.class,float.class,int.class,int.class);
					action = c.newInstance(x,y,strokeWidth,color);
				} catch (Exception e) {
					exception = e;
				}
			}
			if (c == null) {
				try {
					c = actionClass.getConstructor(float.class,float.class,int.class, int.class, Resources.class,int.class,int.class);
					action = c.newInstance(x,y,strokeWidth,  color, getResources(), measuredWidth, measuredHeight);
				} catch (Exception e) {
					exception = e;
				}
			}
			if (action == null&&exception!=null) {
				exception.printStackTrace();
			}
			if (c == null) {
				throw new RuntimeException("未匹配到对应类型");
			}
	}
	

	public static void addActionS(Action a){
		if(staticDrawView != null){
			staticDrawView.addAction(a);
		}
	}
	
	public static void requestInvalidate(){
		if(staticDrawView != null){
			staticDrawView.postInvalidate();
		}
		
	}
	
	/**
	 * Inserting at index and then trimming from index drops the redo steps, e.g. [A,B,C] with
	 * index 1 plus D gives [A,D,B,C] and index 2, then B and C are recycled and removed, leaving
	 * [A,D].
	 */
	public void addAction(Action a) {
		Log.e("TGA", "onAddAction");
		action  = a;
				synchronized (this) {
					actions.add(index++, a);
				}
				
			if (index < actions.size()) {
				Log.e("TGA", "销毁多余回退步骤");
				synchronized (this) {
					List<Action> subList = actions.subList(index, actions.size());
					for (Action action : subList) {
						action.recycle();
					}
					subList.clear();
				}
				
			}
			// The listener gets the list size after trimming.
			if(onAddListener!=null)
			onAddListener.onAdd(actions.size());
			// The cache thread starts the first time the list exceeds maxIndex; after that,
			// setting the flag is what makes it flatten again.
			if (actions.size() > maxIndex) {
				onAddAction  =true;
				if (!cacheThread.isAlive()) {
					cacheThread.start();
				}
			}
		postInvalidate();
	}
	
	/**
	 * Copy of cacheBitmap with steps 0 to indexDraw-1 painted on it, kept between frames so that
	 * only new steps need drawing.
	 */
	Bitmap indexDrawBitmap;
	
	
	public void setOnAddListener(OnAddListener onAddListener) {
		this.onAddListener = onAddListener;
	}
	
	/**
	 * Notified from addAction with the number of steps held after each insertion.
	 */
	public interface OnAddListener{
		void onAdd(int size);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measuredHeight = getMeasuredHeight();
		measuredWidth = getMeasuredWidth();
		
	}
	
	/**
	 * Loads the background from a content Uri and fits it without stretching; a failed decode
	 * leaves no background.
	 */
	public void setInitBitmap(Uri uri) {
		lashen = false;
		Bitmap bitmap = decodeUriAsBitmap(uri);
		setInitBitmap(bitmap,false);
	}

	/**
	 * 甘特图
	 */
	public void setGanttBitmap(Bitmap bitmap) {
		// Takes over the given bitmap and recycles the previous one; it is fitted, not stretched,
		// and drawn under the steps in every frame.
		if (ganttBitmap != null) {
			ganttBitmap.recycle();
		}
		ganttBitmap = bitmap;
		if (ganttBitmap != null) {
			ganttBitmapMatrix = initBitmapMatrix(false,bitmap);
		}
		invalidate();
	}
	/**
	 * Takes over the bitmap and recycles the previous background; onLayout recomputes the matrix
	 * when the size changes.
	 */
	public void setInitBitmap(Bitmap bitmap, boolean lashen) {
		this.lashen = lashen;
		if (initBitmap != null) {
			initBitmap.recycle();
		}
		initBitmap = bitmap;
		if (initBitmap != null) {
			initBitmapMatrix = initBitmapMatrix(lashen,bitmap);
		}
		postInvalidate();
	}

	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		// Returns null when the stream cannot be opened or read; BitmapFactory also returns null
		// for data it cannot decode.
		try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
			bitmap = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (initBitmap != null) {
			initBitmapMatrix = initBitmapMatrix(lashen  , initBitmap);
		}
		// cacheBitmap is created once, at the first measured size; every frame copies it.
		if(cacheBitmap == null)
		cacheBitmap = Bitmap.createBitmap(measuredWidth, measuredHeight,Bitmap.Config.ARGB_8888);
	}
	
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		staticDrawView = null;
		// Clearing runing makes CacheThread stop at its next check, even partway through
		// flattening.
		cacheThread.runing = false;
		if (cacheBitmap != null) {
			cacheBitmap.recycle();
			cacheBitmap = null;
		}
		if (bitmap!= null) {
			bitmap.recycle();
			bitmap = null;
		}
		if(initBitmap!=null){
		initBitmap.recycle();
		initBitmap = null;
		}
		if(ganttBitmap != null){
			ganttBitmap.recycle();
			ganttBitmap = null;
		}
		if(aNewBitmap!=null){
			aNewBitmap.recycle();
			aNewBitmap = null;
		}
		if(indexDrawBitmap!=null){
			indexDrawBitmap.recycle();
			indexDrawBitmap = null;
		}
		if(actions!=null)
		for (Action action : actions) {
			action.recycle();
		}
	}

	/**
	 * Background loop that wakes every 500 ms and flattens the oldest steps into cacheBitmap
	 * whenever onAddAction is set and at least maxIndex steps are applied.
	 */
	class CacheThread extends Thread {
		boolean runing = true;
		@Override
		public void run() {
			while (runing) {
				if (onAddAction) {
					onAddAction = false;
					long begin = System.currentTimeMillis();
					if(index<maxIndex){//少于maxIndex步 不执行
						continue;
					}
					Log.e("TGA", "开始线程"+begin);
					
					int i = 0;
					if(!runing){
						return;
					}
					Bitmap cache;
					// Copy, draw and swap under one hold of the lock, so that empty() cannot clear
					// the steps or replace the cache in between.
					synchronized (DrawView.this) {
						cache = Bitmap.createBitmap(cacheBitmap);
						Paint p = new Paint(paint);
						Canvas cacheBitmapCanvas = new Canvas(cache);
						// All steps older than the newest maxIndex are painted, e.g. 12 steps with
						// maxIndex 10 flatten steps 0 and 1, leaving 10 steps.
						for (; i < actions.size() - maxIndex; i++) {
							Action action = actions.get(i);
							action.draw(cacheBitmapCanvas, p);
						}
						if (!runing) {
							return;
						}
						cacheBitmap.recycle();
						cacheBitmap = cache;
						
						List<Action> subList = actions.subList(0, i);
						for (Iterator<Action> iterator = subList.iterator(); iterator.hasNext();) {
							Action action = iterator.next();
							if (!runing) {
								return;
							}
							action.recycle();
						}
						subList.clear();
						// Lowering index and indexDraw by the number removed keeps them pointing
						// at the same steps.
						index-=i;
						indexDraw-=i;
					}
					Log.e("TGA", "结束线程"+begin);
				}
				SystemClock.sleep(500);
			}
		}

	}
	/**
	 * Fits the bitmap, centred and with its aspect ratio kept, inside the view width and the
	 * height left between the title and bottom bars; with lashen it stretches to fill both
	 * instead.
	 */
	public Matrix initBitmapMatrix(boolean lashen, Bitmap initBitmap) {
		// 计算操作按钮底边
		
		int topContentH = getResources().getDimensionPixelOffset(R.dimen.doodle_title);
		int bottomControlH = getResources().getDimensionPixelOffset(R.dimen.doodle_bottom);
		// 除去操作按钮区后 可用高度
		int availableHeight = measuredHeight - topContentH - bottomControlH;
		Matrix m = new Matrix();
		// 适中缩放参数与偏移参数
		float scale = 1.0f , tranxoffset = 0 , tranyoffset = 0;
		// 是否铺满后缩放
		try {
			// Example: width 1080, availableHeight 1500 and a 2160x1000 bitmap give 2 > 0.67, so scale 0.5. The
			// bitmap becomes 1080x500, with y offset (1500-500)/2 = 500 plus the title height.
			if (initBitmap.getWidth() * 1.0f / measuredWidth > initBitmap.getHeight() * 1.0f / availableHeight) {
				scale = measuredWidth * 1.0f / initBitmap.getWidth();
				// 计算缩放之后的偏移
				tranyoffset = (availableHeight - initBitmap.getHeight() * scale) / 2;
			} else {
				scale = availableHeight * 1.0f / initBitmap.getHeight();
				tranxoffset = (measuredWidth - initBitmap.getWidth() * scale) / 2;
			}
			tranyoffset+=topContentH;
		} catch (ArithmeticException e) {
		}
		
		// Stretching scales each axis on its own and adds no offset, so the image begins at the
		// view's top left rather than below the title height.
		if (lashen) {
			m.postScale(measuredWidth * 1.0f / initBitmap.getWidth(), availableHeight * 1.0f / initBitmap.getHeight());
		} else {
			m.postScale(scale, scale);
			m.postTranslate(tranxoffset, tranyoffset);
		}
		return m;
	}
	
	
	public String save() throws RuntimeException{
		// With no steps, a toast is shown and a RuntimeException is thrown, so callers must catch
		// it; a background alone is not saved.
		if(actions.size() == 0){
			Toast.makeText(getContext(), "无内容可保存", Toast.LENGTH_SHORT).show();
			throw new RuntimeException("无步骤");
		}
		Bitmap nearest = nearest();
		try {
			Time t=new Time();
			t.setToNow(); // 取得系统时间。
			int year = t.year;
			int month = t.month;
			int day = t.monthDay;
			int hour = t.hour; // 0-23
			
			int minute = t.minute;
			int second = t.second;
			// Time.month counts from 0, hence the +1; the file name is built from the date and the
			// time to the second.
			String filePath = SaveBitmapUtil.saveFile(nearest, year+"-"+(month+1)+"-"+day+"  "+hour+":"+minute+":"+second,getContext());
			Toast.makeText(getContext(), "已保存:"+filePath, Toast.LENGTH_SHORT).show();
			return filePath;
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			// The composite is recycled whether or not saving succeeds; null is returned after an
			// IOException.
			nearest.recycle();
		}
		return null;
	}

	/**
	 * Builds the saved image the way onDraw builds the screen, but on a white bitmap of the
	 * measured size; the intermediate frame is recycled before returning.
	 */
	private synchronized Bitmap nearest() {
		// 直接绘制部分内容
			Bitmap b = Bitmap.createBitmap(measuredWidth, measuredHeight,Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(b);
			Bitmap latestActionHasGrain = latestActionHasGrain();
			// 清理画布
			c.drawColor(Color.WHITE);
			if (initBitmap != null) {
				paint.setAlpha(255);
				paint.setAntiAlias(false);
				c.drawBitmap(initBitmap, initBitmapMatrix, paint);
			}
			c.drawBitmap(latestActionHasGrain, 0, 0, paint);
			latestActionHasGrain.recycle();
			return b;
	}
	
	/**
	 * Hands over the pre-allocated frame if one exists, otherwise allocates one; either way it
	 * starts a thread that prepares the next. The caller owns the result.
	 */
	public Bitmap getaNewBitmap() {
		Bitmap result;
		if (aNewBitmap != null) {
			synchronized (this) {
				result = aNewBitmap;
				aNewBitmap = null;
			}
		} else {
				
			result = Bitmap.createBitmap(measuredWidth, measuredHeight,Bitmap.Config.ARGB_8888);
		}
		// 后台预先准备下一张位图
		new Thread(){
			public void run() {
				if (aNewBitmap == null) {
					synchronized (DrawView.this) {
						// Checked again under the lock so that two of these threads cannot both
						// allocate.
						if (aNewBitmap == null) {
							aNewBitmap = Bitmap.createBitmap(measuredWidth, measuredHeight,Bitmap.Config.ARGB_8888);
						}
					}
				}
			}
		}.start();
		return result;
	}
	
	/**
	 * Composes the steps layer: the gantt bitmap, then latestAction's bitmap of steps already
	 * painted, then each step from indexDraw up to index drawn fresh; the caller owns the returned
	 * bitmap.
	 */
	private Bitmap latestActionHasGrain() {
		long begin = System.currentTimeMillis();
		Bitmap frame = getaNewBitmap();
		Canvas c = new Canvas(frame);
		synchronized (this) {
		Bitmap latestAction = latestAction();
			if(ganttBitmap!=null){
				paint.setAlpha(255);
				c.drawBitmap(ganttBitmap, ganttBitmapMatrix, paint);
			}
			c.drawBitmap(latestAction, 0, 0, paint);
			// The bitmaps kept between frames are not recycled here.
			if(latestAction!=cacheBitmap&&latestAction!=indexDrawBitmap){
				latestAction.recycle();
			}
			try {
				for (int i = indexDraw; i < index&&i<actions.size(); i++) {
					Action action = actions.get(i);
					action.draw(c, paint);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		long end = System.currentTimeMillis();
		Log.e("TGA", "latestActionHasGrain()绘制时间"+(end-begin));
		return frame;
	}
	/**
	 * Count of leading steps already painted into indexDrawBitmap; latestAction brings it back in
	 * line with index.
	 */
	int indexDraw = 0;
	
	/**
	 * Brings indexDrawBitmap up to date with index: it adds the missing steps when index has not
	 * moved back, rebuilds from cacheBitmap after an undo, and returns cacheBitmap itself when no
	 * step is applied.
	 */
	private Bitmap latestAction() {
		long begin = System.currentTimeMillis();
		Bitmap result = cacheBitmap;
		try {
			if (index >= indexDraw&&index!=0) {
				if(indexDrawBitmap==null){
					indexDrawBitmap = Bitmap.createBitmap(cacheBitmap);
				}
				result = indexDrawBitmap;
				Canvas c = new Canvas(indexDrawBitmap);
				// The last step in the list is not painted here, e.g. with 5 steps and index 5
				// only steps 0 to 3 are added, and latestActionHasGrain draws step 4 every frame.
				while (indexDraw < index&&indexDraw<actions.size() - 1) {
					Action action = actions.get(indexDraw);
					action.draw(c, paint);
					indexDraw++;
				}
				Log.e("TGA", "绘制步数" + (index - indexDraw));
			} else {
				// An index below indexDraw means steps were undone, e.g. indexDraw 5 and index 3
				// repaint steps 0 to 2 onto a fresh copy of cacheBitmap.
				if (index > 0) {
					indexDrawBitmap.recycle();
					indexDrawBitmap = Bitmap.createBitmap(cacheBitmap);
					indexDraw = 0;
					result = indexDrawBitmap;
					Canvas c = new Canvas(result);
					while (indexDraw < index&&indexDraw<actions.size()) {
						Action action = actions.get(indexDraw);
						action.draw(c, paint);
						indexDraw++;
					}
					Log.e("TGA", "绘制步数" + index);
				}else{
					if(indexDrawBitmap!=null){
						indexDrawBitmap.recycle();
					}
					indexDrawBitmap = Bitmap.createBitmap(cacheBitmap);
					indexDraw = 0;
				}
			}
			long end = System.currentTimeMillis();
			Log.e("TGA", "latestAction()绘制时间"+(end-begin));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}


	/**
	 * Swaps the state out under the lock and recycles the bitmaps outside it; the steps are
	 * recycled under it, as in addAction. Clearing onAddAction stops a pending flatten.
	 */
	public void empty() {
		// index becomes 0 below, so the next latestAction call rebuilds indexDrawBitmap and
		// indexDraw from this blank cache.
		Bitmap bitmap = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888);
		Bitmap oldCacheBitmap;
		Bitmap oldInitBitmap;
		Bitmap oldGanttBitmap;
		synchronized (this) {
			onAddAction = false;
			oldCacheBitmap = cacheBitmap;
			cacheBitmap = bitmap;
			index = 0;
			for (Action action : actions) {
				action.recycle();
			}
			actions.clear();
			oldInitBitmap = initBitmap;
			initBitmap = null;
			oldGanttBitmap = ganttBitmap;
			ganttBitmap = null;
		}
		if(oldCacheBitmap != null){
			oldCacheBitmap.recycle();
		}
		if(oldInitBitmap != null){
			oldInitBitmap.recycle();
		}
		if(oldGanttBitmap != null){
			oldGanttBitmap.recycle();
		}
		invalidate();
	}
	
	/**
	 * setColor and setStrokeWidth ask isUnRegister first and drop the listener from the set when
	 * it returns true.
	 */
	public static interface OnDrawViewColorOrStrokeWidthChangeListener{
		boolean isUnRegister();
		void onDrawViewColorChange(int color);
		void onDrawViewStrokeWidthChange(int width);
	}
	
	public void setOnWorkingListener(OnWorkingListener w){
		this.onWorkingListener = w;
	};
	/**
	 * Called after every touch event that onTouchEvent handles, before the view is invalidated.
	 */
	interface OnWorkingListener{
		void onWorking();
	};
	public void setDoodleView(DoodleView doodleView) {
		this.doodleView = doodleView;
	}
	/**
	 * With the reference cleared, onDraw paints white instead of a background.
	 */
	public void setInitBitmapEmpty() {
		initBitmap = null;
		invalidate();
		
	}
}
