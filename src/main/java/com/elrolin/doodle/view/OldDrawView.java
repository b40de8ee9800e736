/*
 * Records finger strokes as Action objects in a list, where index counts how many are currently
 * shown, so undo and redo only move that cursor. Touch events build an action by reflection from
 * actionClass once the finger has moved past CLICK_OR_MOVE, and later moves extend it with move().
 * Drawing copies cacheBitmap, which already holds the actions before cacheIndex, and paints the
 * actions from cacheIndex to index over it, above an optional background picture. CacheThread jobs
 * on cachedThreadPool re-render that cache, and they, onDraw, save and empty all take the view's
 * lock. Color and stroke-width changes are pushed to registered listeners.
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
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@Deprecated
public class OldDrawView extends View {
	/**
	 * Count of actions already rendered into cacheBitmap; drawing resumes from this position.
	 */
	int cacheIndex;
	/**
	 * Movement in pixels a press must exceed before it becomes a stroke; the constructor replaces
	 * it from a dimension resource, and it is static, so all instances share it.
	 */
	private static int CLICK_OR_MOVE = 15;
	/**
	 * Number of actions currently shown; entries of actions at or past it are undone steps kept
	 * for redo.
	 */
	public int index;
	public ArrayList<Action> actions = new ArrayList<Action>();
	Bitmap cacheBitmap;
	/**
	 * Forces the next CacheThread to rebuild even when the cache looks current, and makes it
	 * invalidate the view afterwards.
	 */
	boolean isRefresh;
	private Matrix initBitmapMatrix;
	/**
	 * Scratch copy of the cache made on each onDraw; the previous copy is recycled first.
	 */
	private Bitmap temp;
	// 按下的位置,为0时表示当前动作已在记录中
	private float downX;
	private float downY;
	private int penWidthMax;
	private int penWidthMin;
	ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
	// 测量得到的高度与宽度
	private int measuredHeight;
	private int measuredWidth;
	// 画笔颜色
	private int color;
	/**
	 * Static, so one width is shared by every OldDrawView.
	 */
	private static int strokeWidth;
	private Paint paint = new Paint();
	/**
	 * Subtype built for each new stroke; it needs a public constructor taking (float, float, int,
	 * int) or (float, float, int, int, Resources, int, int).
	 */
	public Class<? extends Action> actionClass;
	private Action action;
	private Bitmap initBitmap;
	public Bitmap bitmap;
	OnAddListener onAddListener;
	/**
	 * Listeners are removed lazily, when a notification finds isUnRegister() true.
	 */
	private HashSet<OnDrawViewColorOrStrokeWidthChangeListener> colorChangeListeners;
	OnWorkingListener onWorkingListener;
	private DoodleView doodleView;
	public Paint.Style style;

	public OldDrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(false);
		// 默认为Path2
		actionClass = Action.MyPath2.class;
		// 默认为黄色
		color = Color.YELLOW;
		colorChangeListeners = new HashSet<OnDrawViewColorOrStrokeWidthChangeListener>();
		style = Paint.Style.FILL_AND_STROKE;
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		penWidthMax = getResources().getDimensionPixelSize(R.dimen.penWidth_max);
		penWidthMin = getResources().getDimensionPixelSize(R.dimen.penWidth_min);
		// Starts midway in the allowed range, e.g. 4 and 20 pixels give 12.
		strokeWidth = penWidthMin+(penWidthMax-penWidthMin)/2;
		CLICK_OR_MOVE = getResources().getDimensionPixelSize(R.dimen.CLICK_OR_MOVE);


	}

	/**
	 * Redo: onDraw already paints every action up to index, so raising the cursor and invalidating
	 * is enough; returns whether more redo steps remain.
	 */
	public boolean next() {
		if (hasNext()) {
			index++;
		}
		postInvalidate();
		return index < actions.size();
	}

	public boolean hasNext() {
		return index < actions.size();
	}

	/**
	 * Undo: the cache may already contain the undone action, so refresh() rebuilds it in the
	 * background; returns whether further undo is possible.
	 */
	public boolean previous() {
		if (hasPrevious()) {
			index--;
		}
		refresh();
		return index>0;
	}

	public boolean hasPrevious() {
		return index > 0;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
		Iterator<OnDrawViewColorOrStrokeWidthChangeListener> it = colorChangeListeners.iterator();
		while (it.hasNext()) {
			OnDrawViewColorOrStrokeWidthChangeListener next = it.next();
			// An unregistered listener is removed and skipped; listeners after it are still told
			// of this change.
			if (next.isUnRegister()) {
				it.remove();
			} else
				next.onDrawViewColorChange(color);
		}
	}

	public void addOnDrawViewColorChangeListener(OnDrawViewColorOrStrokeWidthChangeListener onDrawViewColorChangeListener) {
		colorChangeListeners.add(onDrawViewColorChangeListener);
	}

	public int getStrokeWidth() {
		return strokeWidth;
	}

	/**
	 * Clamps into penWidthMin..penWidthMax, e.g. 30 with a maximum of 20 becomes 20, then notifies
	 * listeners the same way as setColor.
	 */
	public void setStrokeWidth(int strokeWidth) {
		if (strokeWidth > penWidthMax)
			strokeWidth = penWidthMax;
		if (strokeWidth < penWidthMin)
			strokeWidth = penWidthMin;
		OldDrawView.strokeWidth = strokeWidth;
		Iterator<OnDrawViewColorOrStrokeWidthChangeListener> it = colorChangeListeners.iterator();
		while (it.hasNext()) {
			OnDrawViewColorOrStrokeWidthChangeListener next = it.next();
			if (next.isUnRegister()) {
				it.remove();
			} else
				next.onDrawViewStrokeWidthChange(strokeWidth);
		}
	}

	/**
	 * Schedules a forced cache rebuild; the job invalidates the view when it finishes.
	 */
	public void refresh() {
		isRefresh = true;
		cachedThreadPool.execute(new CacheThread());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		synchronized (this) {
			if (temp != null)
				temp.recycle();
			// cacheBitmap is created in onLayout, which has to run first; pending actions go onto
			// this copy so the cache itself stays untouched.
			temp = Bitmap.createBitmap(cacheBitmap);
			Canvas tempcanvas = new Canvas(temp);
			if (index > 0) {
				// Only actions past the cache are replayed; e.g. with cacheIndex 4 and index 7,
				// actions 4, 5 and 6 are drawn.
				for (int i = cacheIndex < 0 ? 0 : cacheIndex; i < index; i++) {
					Action action = actions.get(i);
					action.draw(tempcanvas, paint);
				}
			}
			// The background picture goes under the strokes, placed by initBitmapMatrix.
			if (initBitmap != null) {
				paint.setAlpha(255);
				paint.setAntiAlias(false);
				canvas.drawBitmap(initBitmap, initBitmapMatrix, paint);
			}
			// 以像素形式画出path
			canvas.drawBitmap(temp, 0, 0, paint);
		}
	}

	/**
	 * Re-renders the cache up to one action before the index seen at start, so onDraw has fewer
	 * actions to replay.
	 */
	class CacheThread implements Runnable {
		@Override
		public void run() {
			final long currentTimeMillis = System.currentTimeMillis();
			Log.e("TGA", "开始线程" + currentTimeMillis);
			// The whole job holds the view's lock, so onDraw never copies a bitmap while it is
			// being recycled or replaced, and empty() cannot clear the actions or swap the cache
			// midway.
			synchronized (OldDrawView.this) {
				final int indexSnapshot = index;
				// 缓存已是最新且不要求刷新时 , 不进行任何操作.
				if (indexSnapshot >= 0 && cacheIndex != indexSnapshot - 1 || isRefresh) {
					final Bitmap newCache;
					final int start;
					// When the cache is behind the cursor it is copied and extended from
					// cacheIndex; after an undo it may hold undone steps, so the rebuild starts
					// from a blank bitmap at action 0.
					if (cacheIndex < indexSnapshot) {
						newCache = Bitmap.createBitmap(cacheBitmap);// 在现有缓存的基础上复制一份继续绘制
						start = cacheIndex;
					} else {
						newCache = Bitmap.createBitmap(cacheBitmap.getWidth(), cacheBitmap.getHeight(), Bitmap.Config.ARGB_8888);
						start = 0;
					}
					// 不准越界
					final int clampedStart = start < 0 ? 0 : start;
					final Paint paintCopy = new Paint(paint);
					final Canvas tempcanvas = new Canvas(newCache);
					// Stops one short of indexSnapshot. The newest action stays out of the cache because
					// move() may still be extending it.
					for (int i = clampedStart; i < indexSnapshot - 1; i++) {
						// shutdownNow() in addAction and empty interrupts running jobs; the
						// partial bitmap is then dropped and the old cache kept.
						if (Thread.interrupted()) {
							Log.e("TGA", "结束线程" + currentTimeMillis);
							newCache.recycle();
							return;
						}
						Action action = actions.get(i);
						action.draw(tempcanvas, paintCopy);
					}

					final Bitmap temp = cacheBitmap;
					cacheBitmap.recycle();
					cacheBitmap = newCache;
					cacheIndex = indexSnapshot - 1;
					temp.recycle();
					// Actions now baked into the bitmap are recycled; onDraw starts at cacheIndex
					// and no longer draws them.
					for (int i = clampedStart; i < indexSnapshot - 1; i++) {
						Action action = actions.get(i);
						action.recycle();
					}
					// 缓存完毕
				}
			}
			// Only refresh-triggered jobs redraw the view; regular caching does not change what is
			// shown.
			if (isRefresh) {
				postInvalidate();
				isRefresh = false;
			}
			Log.e("TGA", "结束线程" + currentTimeMillis);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			// 继续按移动处理
		case MotionEvent.ACTION_MOVE:
			float X = event.getX();
			float Y = event.getY();
			float distance = FloatMath.sqrt((X - downX) * (X - downX) + (Y - downY) * (Y - downY));
			// With CLICK_OR_MOVE 15, a move of 10 px keeps waiting and one of 20 px creates the
			// action at the down point; ACTION_DOWN falls through with distance 0, so it never
			// creates one.
			if (downX != 0 && distance > CLICK_OR_MOVE) {
				Constructor<? extends Action> constructor = null;
				if (constructor == null) {
					try {
						// The four-argument constructor is tried first; the seven-argument one
						// also gets resources and the measured view size.
						constructor = actionClass.getConstructor(float.class, float.class, int.class, int.class);
						action = constructor.newInstance(downX, downY, strokeWidth, color);
					} catch (Exception e) {
					}
				}
				if (constructor == null) {
					try {
						constructor = actionClass.getConstructor(float.class, float.class, int.class, int.class, Resources.class, int.class,
								int.class);
						action = constructor.newInstance(downX, downY, strokeWidth, color, getResources(), measuredWidth, measuredHeight);
					} catch (Exception e) {
					}
				}
				if (constructor == null) {
					throw new RuntimeException("未匹配到对应类型");
				} else {
					downX = 0;
					downY = 0;
					addAction(action);
					break;
				}
			} else if (downX == 0) {
				// Later moves extend the current stroke.
				action.move(event.getX(), event.getY());
			}
			break;
		case MotionEvent.ACTION_UP:
			// Lifting before the threshold counts as a tap, which goes to doodleView.emphasize()
			// instead of drawing.
			if (downX == 0) {
				action.move(event.getX(), event.getY());
			} else {
				doodleView.emphasize();
				downX = 0;
				downY = 0;
			}
			break;
		}
		if (onWorkingListener != null)
			onWorkingListener.onWorking();
		postInvalidate();
		return true;
	}

	/**
	 * Inserts at the cursor, so adding after an undo discards the redo steps; e.g. 8 actions at
	 * index 5 leave 6 actions with index 6. Cache jobs are cancelled before the trim because they
	 * may read the discarded entries.
	 */
	public void addAction(Action action) {
		this.action = action;
		actions.add(index++, action);
		if (index < actions.size()) {
			Log.e("TGA", "销毁多余回退步骤");
			cachedThreadPool.shutdownNow();
			cachedThreadPool = Executors.newCachedThreadPool();
			actions.subList(index, actions.size()).clear();
		}
		// The size passed here equals the new index, since any redo steps are already cleared.
		if (onAddListener != null)
			onAddListener.onAdd(actions.size());
		// 五步缓存一次
		if ((index - cacheIndex) % 5 == 0) {
			cachedThreadPool.execute(new CacheThread());
		}
		postInvalidate();
	}

	public void setOnAddListener(OnAddListener onAddListener) {
		this.onAddListener = onAddListener;
	}

	public interface OnAddListener {
		public void onAdd(int size);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The measured size sets the cache, the saved image, the background fit and the
		// seven-argument action constructor.
		measuredHeight = getMeasuredHeight();
		measuredWidth = getMeasuredWidth();
	}

	public void setInitBitmap(Uri uri) {
		setInitBitmap(decodeUriAsBitmap(uri));
	}

	/**
	 * Recycles the previous background; null removes it.
	 */
	public void setInitBitmap(Bitmap bitmap) {
		if (initBitmap != null)
			initBitmap.recycle();
		this.initBitmap = bitmap;
		if (initBitmap != null) {
			initBitmapMatrix();
		}
		postInvalidate();
	}

	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		// Returns null when the stream cannot be opened or read; the stream is closed either way.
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
		// The fit is recomputed on every layout because the size may change.
		if (initBitmap != null) {
			initBitmapMatrix();
		}
		// The cache is created once, at the first laid-out size, and is not resized later.
		if (cacheBitmap == null)
			cacheBitmap = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888);

	}

	/**
	 * Fits the background inside the view, keeping its aspect ratio and centring it on the other
	 * axis; e.g. 2000x1000 in a 1000x1000 view gives ratios 2 and 1, so scale 0.5 by width and
	 * offSetY (1000 - 500) / 2 = 250.
	 */
	public void initBitmapMatrix() {
		initBitmapMatrix = new Matrix();
		float scale = 1;
		float offSetX = 0, offSetY = 0;
		try {
			if (1f * initBitmap.getWidth() / measuredWidth > 1f * initBitmap.getHeight() / measuredHeight) {// 比较宽与高各自相对控件的比例
				// 应该根据宽进行缩放
				scale = 1f * measuredWidth / initBitmap.getWidth();
				// 之后计算偏移
				offSetY = (measuredHeight - initBitmap.getHeight() * scale) / 2;
			} else {
				// 应该根据高进行缩放
				scale = 1f * measuredHeight / initBitmap.getHeight();
				// 之后计算偏移
				offSetX = (measuredWidth - initBitmap.getWidth() * scale) / 2;
			}
		} catch (ArithmeticException e) {
		}

		// 根据缩放设置对应缩放
		initBitmapMatrix.postScale(scale, scale);// 缩放
		// 根据偏移设置偏移
		initBitmapMatrix.postTranslate(offSetX, offSetY);// 平移
	}

	/**
	 * Composes white, the background picture and all shown actions in the same order as onDraw,
	 * then writes the result under a timestamp name; with no actions it shows a toast and throws.
	 * Holding the lock keeps cache jobs from swapping cacheBitmap meanwhile.
	 */
	public synchronized String save() throws RuntimeException {
		if (actions.size() == 0) {
			Toast.makeText(getContext(), "无内容可保存", Toast.LENGTH_SHORT).show();
			throw new RuntimeException("无步骤");
		}
		final Bitmap bitmap = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// 背景色
		canvas.drawColor(Color.WHITE);
		final Bitmap temp = Bitmap.createBitmap(cacheBitmap);
		Canvas tempcanvas = new Canvas(temp);
		if (index > 0) {
			for (int i = cacheIndex < 0 ? 0 : cacheIndex; i < index; i++) {
				Action action = actions.get(i);
				action.draw(tempcanvas, paint);
			}
		}
		if (initBitmap != null) {
			paint.setAlpha(255);
			paint.setAntiAlias(false);
			canvas.drawBitmap(initBitmap, initBitmapMatrix, paint);
		}
		// 以像素形式画出path
		canvas.drawBitmap(temp, 0, 0, paint);

		String absName = null;
		try {
			Time time = new Time();
			time.setToNow();
			// Time.month is zero-based, hence +1.
			// Returns null if saving fails; the bitmap is recycled either way.
			absName = SaveBitmapUtil.saveFile(bitmap, time.year + "-" + (time.month + 1) + "-" + time.monthDay + "-" + time.hour + ":" + time.minute + ":"
					+ time.second, getContext());
			Toast.makeText(getContext(), "已保存:" + absName, Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			bitmap.recycle();
		}
		return absName;
	}

	public void empty() {
		// The replacement bitmap is allocated before taking the lock, and the old bitmaps are
		// recycled after releasing it, once no field refers to them.
		final Bitmap bitmap = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888);
		Bitmap oldCacheBitmap, oldInitBitmap;
		synchronized (this) {
			// Jobs still waiting for the lock are interrupted, so they stop at their first loop
			// check instead of using the cleared state.
			cachedThreadPool.shutdownNow();
			cachedThreadPool = Executors.newCachedThreadPool();
			oldCacheBitmap = cacheBitmap;
			cacheBitmap = bitmap;
			cacheIndex = 0;
			index = 0;
			actions.clear();
			oldInitBitmap = initBitmap;
			initBitmap = null;
		}
		oldCacheBitmap.recycle();
		if (oldInitBitmap != null)
			oldInitBitmap.recycle();
		postInvalidate();
	}

	public void setOnWorkingListener(OnWorkingListener onWorkingListener) {
		this.onWorkingListener = onWorkingListener;
	}

	/**
	 * Called after every touch event, whatever its kind.
	 */
	interface OnWorkingListener {
		public void onWorking();
	}

	/**
	 * 注意 , 不再使用此监听时必须让isUnRegister()返回true以取消注册
	 */
	public interface OnDrawViewColorOrStrokeWidthChangeListener {
		public void onDrawViewColorChange(int color);

		public void onDrawViewStrokeWidthChange(int strokeWidth);

		/**
		 * 当不在使用此监听跟随drawview更改颜色时 ,true
		 * 
		 * @return
		 */
		public boolean isUnRegister();
	}

	/**
	 * Receives taps that never turn into a stroke; it has to be set before the first such tap.
	 */
	public void setDoodleView(DoodleView doodleView) {
		this.doodleView = doodleView;
	}

}
