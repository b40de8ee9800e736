/*
 * Serves JPEG screenshots of the app's view tree to clients on loopback port 12135. The server
 * thread groups sockets by client host address in one MyRunnable. MyRunnable starts a JPRunnable
 * capture thread and one OutThread per socket, and stops capture once all of that address's
 * OutThreads have died. Capture pushes frames onto the shared static stack, and each OutThread
 * pops the newest and sends it.
 */
package com.elrolin.doodle.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

public class ScreenShareUtil {
	private static final int MAX_CACHE = 5;
	private static ServerSocket serverSocket;
	public static View view;
	/**
	 * Keyed by host address; since only loopback connections are accepted, clients normally share
	 * one entry.
	 */
	private static HashMap<String, MyRunnable> map = new HashMap<String, ScreenShareUtil.MyRunnable>();
	private static Runnable server = new Runnable() {
		@Override
		public void run() {
			try {
				// 无认证, 只接受本机连接 (电脑端经 adb forward 连入)
				serverSocket = new ServerSocket(12135, 50, InetAddress.getLoopbackAddress());
				while (true) {
					Socket socket = serverSocket.accept();
					if (socket == null) {
						break;
					}
					Log.e("TGA", "一条新的连接,来自" + socket.getInetAddress());
					String key = socket.getInetAddress().getHostAddress();
					if (map.containsKey(key)) {
						MyRunnable myRunnable = map.get(key);
						myRunnable.addSocket(socket);
					} else {
						MyRunnable myRunnable = new MyRunnable(socket);
						map.put(key, myRunnable);
						new Thread(myRunnable).start();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * A Thread can be started only once, so start() replaces it whenever it is not alive,
	 * including the initial unstarted one.
	 */
	private static Thread thread = new Thread(server);

	public static void start() {
		if (!thread.isAlive()) {
			thread = new Thread(server);
			thread.start();
		}
	}

	/**
	 * Closing the socket makes accept throw and ends the server loop; client threads already
	 * running keep sending.
	 */
	public static void stop() {
		try {
			serverSocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	static class JPRunnable implements Runnable {
		public boolean runing = true;

		static long lastLogTime;

		public void run() {
			while (runing) {
				// Spins without sleeping while MAX_CACHE or more frames are waiting.
				if (stack.size() >= MAX_CACHE) {
					long curTime = System.currentTimeMillis();
					if (curTime - lastLogTime > 5000) {
						Log.e("TGA", "网速跟不上截屏速度");
						lastLogTime = curTime;
					}
					continue;
				}
				if (view == null) {
					Log.e("TGA", "截屏线程无View");
					SystemClock.sleep(3000);
					continue;
				}
				long start = System.currentTimeMillis();
				View rootView = view.getRootView();
				Bitmap screenBitmap = Bitmap.createBitmap(rootView.getWidth(),
						rootView.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(screenBitmap);
				try {
					ScreenShareUtil2.drawOnMainThread(rootView, canvas);
				} catch (Exception e) {
					e.printStackTrace();
				}
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// Quality 1 is the lowest JPEG quality and keeps each frame small.
				screenBitmap.compress(Bitmap.CompressFormat.JPEG, 1, baos);
				byte[] data = baos.toByteArray();
				screenBitmap.recycle();
				long end = System.currentTimeMillis();
				Log.e("TGA", "截屏用时:" + (end - start));
				stack.add(data);
			}
		}
	}

	static class MyRunnable implements Runnable {
		private boolean runing;
		ArrayList<Thread> outThreads = new ArrayList<Thread>();

		public MyRunnable(Socket socket) {
			OutThread outThread = new OutThread(socket);
			outThreads.add(outThread);
			outThread.start();
		}

		public void addSocket(Socket socket) {
			// Restarts the watcher, and with it a capture thread, once every earlier socket of
			// this address has ended.
			if (!runing) {
				new Thread(this).start();
			}
			OutThread outThread = new OutThread(socket);
			outThreads.add(outThread);
			outThread.start();
		}

		@Override
		public void run() {
			runing = true;
			JPRunnable jpRunnable = new JPRunnable();
			new Thread(jpRunnable).start();

			while (true) {
				boolean isbreak = true;
				for (int i = 0; i < outThreads.size(); i++) {
					Thread thread = outThreads.get(i);
					if (thread.isAlive()) {
						isbreak = false;
						break;
					}
				}

				if (isbreak) {
					jpRunnable.runing = false;
					runing = false;
					break;
				}
				// Polls once a second; when no OutThread is alive, the capture thread is told to
				// stop.
				SystemClock.sleep(1000);
			}
		}

		static class OutThread extends Thread {
			Socket socket;

			public OutThread(Socket socket) {
				this.socket = socket;
			}

			static long time_socket;

			@Override
			public void run() {
				try {
					OutputStream os = socket.getOutputStream();
					DataOutputStream dos = new DataOutputStream(os);
					while (socket.isConnected() && !socket.isClosed()) {
						byte[] bb;
						// 多个连接共用一个栈: 判空与出栈须一起完成
						synchronized (stack) {
							if (stack.size() == 0) {
								long curTime = System.currentTimeMillis();
								if (curTime - time_socket > 5000) {
									Log.e("TGA", "截屏速度跟不上网速");
									time_socket = curTime;
								}
								continue;
							}
							// pop takes the newest frame, so a slow client skips to the latest
							// image.
							bb = stack.pop();
						}
						// Frame format: a 4-byte big-endian length, an 8-byte send time in
						// milliseconds, then the JPEG bytes; a 20000-byte image goes out as 20012
						// bytes.
						dos.writeInt(bb.length);
						dos.writeLong(System.currentTimeMillis());
						Log.e("TGA", "文件大小" + bb.length);
						for (int i = 0; i < bb.length; i++) {
							dos.write(bb[i]);
						}

						dos.flush();
						Log.e("TGA", "-------------");
					}
					Log.e("TGA", "链接安全断开");
					dos.close();
					socket.close();
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("TGA", "链接异常中断");
					try {
						socket.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}

			}
		}
	}

	private static Stack<byte[]> stack = new Stack<byte[]>();
}
