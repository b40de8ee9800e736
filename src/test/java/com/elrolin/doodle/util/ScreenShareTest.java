/*
 * Robolectric tests for two screen-sharing paths over loopback. ScreenShareUtil2 connects out to a
 * receiver the test binds on port 12138 and pushes a JPEG of its view. ScreenShareUtil listens on
 * port 12135 and serves length-prefixed frames. RootView is checked to fill ScreenShareUtil2.stack
 * only while it sits in a window. Each test shares static fields of these classes, which tearDown
 * resets, and waits through the await polling helper, which idles the main looper between checks
 * so that posted drawing can run.
 */
package com.elrolin.doodle.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import com.elrolin.doodle.Doodle;
import com.elrolin.doodle.R;
import com.elrolin.doodle.TestActivity;
import com.elrolin.doodle.view.RootView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ScreenShareTest {
	/**
	 * In milliseconds: the bound for socket reads, accept and every polling deadline, so 20000 is
	 * 20 s.
	 */
	private static final int TIMEOUT = 20000;

	@After
	public void tearDown() {
		// These fields are static and outlive each test instance, so they are cleared here or the
		// next test would see this test's view and sender.
		ScreenShareUtil2.stop();
		ScreenShareUtil2.view = null;
		ScreenShareUtil.view = null;
	}

	@Test
	public void util2PushesJpegOfViewToLoopbackReceiverAndStopEndsItsThreads() throws Exception {
		// The receiver binds this same address, so the connection stays on loopback.
		ScreenShareUtil2.ip = "127.0.0.1";
		Probe view = sizedView();
		ScreenShareUtil2.view = view;
		try (ServerSocket receiver = receiver()) {
			ScreenShareUtil2.start();
			// The receiver's accept timeout makes a sender that never connects fail here instead
			// of hanging.
			try (Socket socket = receiver.accept()) {
				socket.setSoTimeout(TIMEOUT);
				awaitData(socket.getInputStream());
				// readAll returns only at end of stream, so the whole stream must be one JPEG;
				// each read is bounded by the 20 s timeout.
				assertJpegOfView(readAll(socket.getInputStream()));
			}
			assertFalse("view drawn off the main thread", view.drawnOffMain);
			ScreenShareUtil2.stop();
			awaitEnded(ScreenShareUtil2.StartThread.class, ScreenShareUtil2.JPThread.class);
		}
	}

	@Test
	public void util2StopEndsSenderWaitingForAFrame() throws Exception {
		ScreenShareUtil2.ip = "127.0.0.1";
		// With the stack empty there is no frame to send, so the sender is still waiting when
		// stop() runs; read() giving -1 shows the connection closed with nothing sent.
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
	public void utilServesLengthPrefixedJpegFrameOnLoopbackAndStopClosesPortUntilStartedAgain() throws Exception {
		Probe view = sizedView();
		ScreenShareUtil.view = view;
		// A second run proves start() can bind port 12135 again after stop().
		for (int run = 0; run < 2; run++) {
			ScreenShareUtil.start();
			try (Socket client = connect(12135)) {
				// serverSocket is private, so it is read through reflection.
				Field server = ScreenShareUtil.class.getDeclaredField("serverSocket");
				server.setAccessible(true);
				assertTrue("listens beyond loopback", ((ServerSocket) server.get(null)).getInetAddress().isLoopbackAddress());
				client.setSoTimeout(TIMEOUT);
				DataInputStream in = new DataInputStream(client.getInputStream());
				awaitData(in);
				// Frame layout: a big-endian 4-byte length, an 8-byte millisecond timestamp, then
				// that many bytes. A length of 1500, for example, means 4 + 8 + 1500 bytes.
				byte[] jpeg = new byte[in.readInt()];
				long time = in.readLong();
				in.readFully(jpeg);
				assertTrue(Math.abs(System.currentTimeMillis() - time) < TIMEOUT);
				assertJpegOfView(jpeg);
			} finally {
				// Done in finally so the port is released even when an assertion fails.
				ScreenShareUtil.stop();
			}
			assertFalse("view drawn off the main thread", view.drawnOffMain);
			// close() returns before a blocked accept() lets the port go
			await("port 12135 closed", () -> refused(12135));
			// the client is gone: its sender ends on its next write
			awaitEnded(ScreenShareUtil.MyRunnable.OutThread.class);
		}
	}

	/** A TestActivity whose layout's root is wrap_content (grid_view_item: an ImageView). */
	public static class WrapActivity extends TestActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.grid_view_item);
		}
	}

	@Test
	public void testActivityLayoutRootKeepsItsOwnSize() {
		// setup() drives the activity through create, start and resume.
		Activity activity = Robolectric.buildActivity(WrapActivity.class).setup().get();
		View root = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, root.getLayoutParams().width);
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, root.getLayoutParams().height);
	}

	@Test
	public void rootViewCapturesOnMainThreadWhileInAWindowAndStopsWhenRemoved() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RootView rootView = new RootView(activity, null);
		Probe child = new Probe();
		rootView.addView(child);
		// a first measure with a width and no height
		rootView.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));
		// Runs twice to check that capture starts again after the view is detached and
		// re-attached.
		for (int attach = 0; attach < 2; attach++) {
			ScreenShareUtil2.stack.clear();
			activity.setContentView(rootView);
			await("a frame of the root view", () -> !ScreenShareUtil2.stack.isEmpty());
			assertFalse("view drawn off the main thread", child.drawnOffMain);
			// Replacing the content view takes rootView out of the window.
			activity.setContentView(new View(activity));
			await("capture thread ended", () -> {
				for (StackTraceElement[] frames : Thread.getAllStackTraces().values()) {
					for (StackTraceElement frame : frames) {
						// Matches RootView$1, the first anonymous class in RootView, and any class
						// name that begins with it.
						if (frame.getClassName().startsWith(RootView.class.getName() + "$1")) {
							return false;
						}
					}
				}
				return true;
			});
		}
	}

	/** A red view that notes whether it was ever drawn off the main thread. */
	private static class Probe extends View {
		/**
		 * Volatile because draw may run on another thread while the test thread reads it; |= keeps
		 * it true once set.
		 */
		volatile boolean drawnOffMain;

		Probe() {
			super(RuntimeEnvironment.getApplication());
			setBackgroundColor(Color.RED);
		}

		@Override
		public void draw(Canvas canvas) {
			// On a thread without a looper, myLooper() returns null, which also differs from the
			// main looper and counts as off-main.
			drawnOffMain |= Looper.myLooper() != Looper.getMainLooper();
			super.draw(canvas);
		}
	}

	private static Probe sizedView() {
		Probe view = new Probe();
		int spec = MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY);
		// Measure and layout give the view a 100 x 100 size, which assertJpegOfView later checks
		// in the decoded bitmap.
		view.measure(spec, spec);
		view.layout(0, 0, 100, 100);
		return view;
	}

	private static ServerSocket receiver() throws Exception {
		ServerSocket receiver = new ServerSocket();
		// Reuse lets port 12138 be bound again soon after an earlier test closed it.
		receiver.setReuseAddress(true);
		receiver.bind(new InetSocketAddress("127.0.0.1", 12138));
		receiver.setSoTimeout(TIMEOUT);
		return receiver;
	}

	private static Socket connect(int port) throws Exception {
		long deadline = System.currentTimeMillis() + TIMEOUT;
		// Retries every 50 ms because the server may not be listening yet right after start().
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

	/** Idles the main looper, where the views are drawn, until the stream has bytes to read. */
	private static void awaitData(InputStream in) throws Exception {
		await("data", () -> in.available() > 0);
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
		// 0xFF 0xD8 is the JPEG start-of-image marker.
		assertEquals((byte) 0xFF, data[0]);
		assertEquals((byte) 0xD8, data[1]);
		// decodeByteArray gives null for bytes it can't decode, and the getWidth call on it then
		// fails the test.
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		assertEquals(100, bitmap.getWidth());
		assertEquals(100, bitmap.getHeight());
	}

	private static boolean refused(int port) throws Exception {
		try {
			// A successful connect means the port still listens. Only ConnectException means
			// refused; other IO errors propagate.
			new Socket("127.0.0.1", port).close();
			return false;
		} catch (ConnectException e) {
			return true;
		}
	}

	private static void awaitEnded(Class<?>... types) throws Exception {
		await("threads ended after stop()", () -> {
			// Passes only when no live thread is an instance of any of the given classes.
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
		// The condition is checked before any sleep, so a condition that is already true returns
		// at once. Past the deadline, fail() throws an AssertionError carrying the given message.
		while (!done.call()) {
			if (System.currentTimeMillis() > deadline) {
				fail(what);
			}
			Thread.sleep(50);
			// Idling after each sleep lets work posted to the main looper, such as drawing a
			// frame, run while the test thread polls.
			Doodle.idle();
		}
	}
}
