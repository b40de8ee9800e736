/*
 * Streams snapshots of this layout. The first measure with a positive size starts a capture
 * thread, and the thread field doubles as its stop signal: the loop runs only while it is still
 * the thread stored there. Each capture draws the tree into a new bitmap through ScreenShareUtil2,
 * then the single-thread executor compresses it and queues the bytes, dropping frames when the
 * queue is long.
 */
package com.elrolin.doodle.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.elrolin.doodle.util.ScreenShareUtil2;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * While in a window, captures its own view tree every 200 ms and queues the frames as JPEG bytes in
 * ScreenShareUtil2.stack.
 */
public class RootView extends FrameLayout {

	private int width;
	private int height;

	private ExecutorService executor = Executors.newSingleThreadExecutor();

	public RootView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		height = getMeasuredHeight();
		width = getMeasuredWidth();
		// Capture needs a positive size for Bitmap.createBitmap; isAlive keeps start() from being
		// called on a running thread.
		if (width > 0 && height > 0) {
			if (!thread.isAlive())
				thread.start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// 移出窗口后停止截屏; 再次测量时由新线程继续
		thread = new Thread(capture);
	}

	// 每200ms截屏一次, 直到线程被换下
	Runnable capture = new Runnable() {
		@Override
		public void run() {
			while (thread == Thread.currentThread()) {
				screenCapture(false);
				SystemClock.sleep(200);
			}
		}
	};
	volatile Thread thread = new Thread(capture);

	private void screenCapture(boolean force) {
		final long time = System.currentTimeMillis();
		// Uses the latest measured size, so frames follow layout changes.
		final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		try {
			ScreenShareUtil2.drawOnMainThread(this, canvas);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Compression runs on the executor so the capture loop can move on.
		executor.execute(new MyRunnable(bitmap, time, force));
	}

	private byte[] compressImage(Bitmap image) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// JPEG at quality 30 keeps frames small.
		image.compress(Bitmap.CompressFormat.JPEG, 30, baos);// 质量压缩方法，把压缩后的数据存放到baos中
		return baos.toByteArray();
	}

	class MyRunnable implements Runnable {

		Bitmap bitmap;
		private long time;
		private boolean force;

		/**
		 * 注意 , 传入时间是为了在线程执行时计算截屏用时
		 * 
		 * @param bitmap
		 * @param time
		 * @param force
		 */
		public MyRunnable(Bitmap bitmap, long time, boolean force) {
			super();
			this.bitmap = bitmap;
			this.time = time;
			this.force = force;
		}

		@Override
		public void run() {

			// Unforced frames are queued only while the stack holds at most 4, forced ones up to
			// 20; the capture loop passes false, so e.g. a stack of 5 drops its frame.
			if (ScreenShareUtil2.stack.size() <= 4 || force) {
				if (ScreenShareUtil2.stack.size() <= 20) {
					byte[] data = compressImage(bitmap);

					bitmap.recycle();
					long time2 = System.currentTimeMillis();
					Log.e("TAG", "截屏用时:" + (time2 - time));
					// 将数据放入信息队列
					ScreenShareUtil2.stack.add(data);
					Log.e("TAG", "当前stack中有" + ScreenShareUtil2.stack.size() + "张");
				}
			}
		}
	}

}
