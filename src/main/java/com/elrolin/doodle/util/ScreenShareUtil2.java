/*
 * Pushes JPEG screenshots of the app's root view to a receiver at the ip field, port 12138.
 * JPThread captures frames into the public stack, while StartThread opens one connection per
 * frame. Each connection waits for a frame, writes its raw bytes with no header and closes, so the
 * receiver finds a frame's end at end of stream. stop() only clears flags, and each thread exits
 * at its next check.
 */
package com.elrolin.doodle.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Stack;
import java.util.concurrent.FutureTask;

public class ScreenShareUtil2 {
	public static View view;
	// 接收端地址
	public static String ip = "192.168.180.107";

	private static StartThread startThread = new StartThread();
	public static Stack<byte[]> stack = new Stack<byte[]>();

	private static JPThread jpThread = new JPThread();

	/**
	 * A stopped thread has runing false and is replaced, because a Thread object cannot be started
	 * twice.
	 */
	public static void start() {
		if (!startThread.runing) {
			startThread = new StartThread();
		}
		if (!startThread.isAlive()) {
			startThread.start();
		}
		if (!jpThread.runing) {
			jpThread = new JPThread();
		}
		if (!jpThread.isAlive()) {
			jpThread.start();
		}
	}

	public static void stop() {
		startThread.runing = false;
		jpThread.runing = false;
	}

	/** View 只能在主线程绘制: 交给主线程画进 canvas, 等它画完 */
	public static void drawOnMainThread(final View view, final Canvas canvas) throws Exception {
		// Blocks until the main thread has drawn, and an exception from draw comes back wrapped in
		// ExecutionException; called on the main thread, this would wait forever behind its own
		// queued task.
		FutureTask<Void> task = new FutureTask<Void>(new Runnable() {
			@Override
			public void run() {
				view.draw(canvas);
			}
		}, null);
		new Handler(Looper.getMainLooper()).post(task);
		task.get();
	}

	static class JPThread extends Thread {
		public volatile boolean runing = true;

		static long lastLogTime;

		@Override
		public void run() {
			Log.e("TGA", "截屏线程开始");
			while (runing) {
				if (view == null) {
					Log.e("TGA", "截屏线程无View");
					SystemClock.sleep(3000);
					continue;
				}
				long curTime = System.currentTimeMillis();
				if (curTime - lastLogTime > 5000) {
					Log.e("TGA", "截屏中...");
					lastLogTime = curTime;
				}
				// Holds at most five frames and spins without sleeping while they wait.
				if (stack.size() > 4) {
					continue;
				}
				long start = System.currentTimeMillis();
				Bitmap screenBitmap = null;
				try {
					View rootView = view.getRootView();
					int width = rootView.getWidth();
					int height = rootView.getHeight();
					// A view not yet laid out reports 0, and createBitmap rejects a zero size, so
					// 320 x 480 is used instead.
					if (width <= 0) {
						width = 320;
					}
					if (height <= 0) {
						height = 480;
					}
					screenBitmap = Bitmap.createBitmap(width, height,
							Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(screenBitmap);
					drawOnMainThread(rootView, canvas);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (screenBitmap == null) {
					Log.e("TGA", "截屏异常---");
					continue;
				}
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				screenBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				byte[] data = baos.toByteArray();
				screenBitmap.recycle();
				long end = System.currentTimeMillis();
				Log.e("TGA", "截屏用时:" + (end - start));
				stack.add(data);
			}
			Log.e("TGA", "截屏线程结束");
		}
	}

	static class StartThread extends Thread {
		public volatile boolean runing = true;

		@Override
		public void run() {
			while (runing) {

				Socket socket = new Socket();
				try {
					// Each connection attempt times out after 3 seconds; a failure is logged and
					// the loop retries at once.
					socket.connect(new InetSocketAddress(ip, 12138), 3000);
					OutputStream os = socket.getOutputStream();
					BufferedOutputStream bos = new BufferedOutputStream(os);
					long start = System.currentTimeMillis();
					// Busy-waits without sleeping until a frame exists or stop() is called.
					while (stack.size() == 0 && runing) {
						long curTime = System.currentTimeMillis();
						if (curTime - start > 3000) {
							Log.e("TGA", "等待截屏线程...");
							start = curTime;
						}
					}
					if (!runing) {
						socket.close();
						break;
					}
					// Sends the newest frame; older frames stay for later connections.
					byte[] data = stack.pop();
					bos.write(data);
					bos.flush();
					bos.close();
					socket.close();
				} catch (Exception e) {
					e.printStackTrace();
					try {
						socket.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
		}

	}

}
