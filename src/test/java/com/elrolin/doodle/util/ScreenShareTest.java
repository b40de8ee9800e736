package com.elrolin.doodle.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.View.MeasureSpec;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ScreenShareTest {
	private static final int TIMEOUT = 20000;

	@After
	public void tearDown() {
		ScreenShareUtil2.stop();
		ScreenShareUtil2.view = null;
		ScreenShareUtil.view = null;
	}

	@Test
	public void util2PushesJpegOfViewToLoopbackReceiverAndStopEndsItsThreads() throws Exception {
		ScreenShareUtil2.ip = "127.0.0.1";
		ScreenShareUtil2.view = sizedView();
		try (ServerSocket receiver = receiver()) {
			ScreenShareUtil2.start();
			try (Socket socket = receiver.accept()) {
				socket.setSoTimeout(TIMEOUT);
				assertJpegOfView(readAll(socket.getInputStream()));
			}
			ScreenShareUtil2.stop();
			awaitEnded(ScreenShareUtil2.StartThread.class, ScreenShareUtil2.JPThread.class);
		}
	}

	@Test
	public void util2StopEndsSenderWaitingForAFrame() throws Exception {
		ScreenShareUtil2.ip = "127.0.0.1";
		ScreenShareUtil2.stack.clear();
		try (ServerSocket receiver = receiver()) {
			ScreenShareUtil2.start();
			try (Socket socket = receiver.accept()) {
				socket.setSoTimeout(TIMEOUT);
				ScreenShareUtil2.stop();
				assertEquals(-1, socket.getInputStream().read());
			}
			awaitEnded(ScreenShareUtil2.StartThread.class, ScreenShareUtil2.JPThread.class);
		}
	}

	@Test
	public void utilServesLengthPrefixedJpegFrameAndStopClosesPort() throws Exception {
		ScreenShareUtil.view = sizedView();
		ScreenShareUtil.start();
		try (Socket client = connect(12135)) {
			client.setSoTimeout(TIMEOUT);
			DataInputStream in = new DataInputStream(client.getInputStream());
			byte[] jpeg = new byte[in.readInt()];
			long time = in.readLong();
			in.readFully(jpeg);
			assertTrue(Math.abs(System.currentTimeMillis() - time) < TIMEOUT);
			assertJpegOfView(jpeg);
		} finally {
			ScreenShareUtil.stop();
		}
		// close() returns before a blocked accept() lets the port go
		await("port 12135 closed", () -> refused(12135));
		// the client is gone: its sender ends on its next write
		awaitEnded(ScreenShareUtil.MyRunnable.OutThread.class);
	}

	private static View sizedView() {
		View view = new View(RuntimeEnvironment.getApplication());
		view.setBackgroundColor(Color.RED);
		int spec = MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY);
		view.measure(spec, spec);
		view.layout(0, 0, 100, 100);
		return view;
	}

	private static ServerSocket receiver() throws Exception {
		ServerSocket receiver = new ServerSocket();
		receiver.setReuseAddress(true);
		receiver.bind(new InetSocketAddress("127.0.0.1", 12138));
		receiver.setSoTimeout(TIMEOUT);
		return receiver;
	}

	private static Socket connect(int port) throws Exception {
		long deadline = System.currentTimeMillis() + TIMEOUT;
		while (true) {
			try {
				return new Socket("127.0.0.1", port);
			} catch (ConnectException e) {
				if (System.currentTimeMillis() > deadline) {
					throw e;
				}
				Thread.sleep(50);
			}
		}
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void assertJpegOfView(byte[] data) {
		assertEquals((byte) 0xFF, data[0]);
		assertEquals((byte) 0xD8, data[1]);
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		assertEquals(100, bitmap.getWidth());
		assertEquals(100, bitmap.getHeight());
	}

	private static boolean refused(int port) throws Exception {
		try {
			new Socket("127.0.0.1", port).close();
			return false;
		} catch (ConnectException e) {
			return true;
		}
	}

	private static void awaitEnded(Class<?>... types) throws Exception {
		await("threads ended after stop()", () -> {
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				for (Class<?> type : types) {
					if (type.isInstance(thread)) {
						return false;
					}
				}
			}
			return true;
		});
	}

	private static void await(String what, Callable<Boolean> done) throws Exception {
		long deadline = System.currentTimeMillis() + TIMEOUT;
		while (!done.call()) {
			if (System.currentTimeMillis() > deadline) {
				fail(what);
			}
			Thread.sleep(50);
		}
	}
}
