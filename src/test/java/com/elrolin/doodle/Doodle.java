package com.elrolin.doodle;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.elrolin.doodle.view.DrawView;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/** Shared steps of the tests: the app's screens as a user reaches them, touches, waits. */
public class Doodle {

	/** MainActivity as the home screen starts it, with extra Doodle_Type. */
	public static MainActivity open(int type) {
		return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("Doodle_Type", type)).setup().get();
	}

	public static DrawView drawView(MainActivity activity) {
		return (DrawView) activity.findViewById(R.id.drawView);
	}

	/** A finger from (x0, y0) to (x1, y1) in ten moves. */
	public static void swipe(View view, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y1, 0));
		idle();
	}

	public static void tap(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/**
	 * A finger put on (x0, y0) and carried in ten moves clockwise round (cx, cy) by the degrees and
	 * to the distance r from it, the screen drawn after each move as a device draws its frames.
	 */
	public static void carry(View view, View screen, float cx, float cy, float x0, float y0, int degrees, double r) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		double r0 = Math.hypot(x0 - cx, y0 - cy);
		double a0 = Math.atan2(y0 - cy, x0 - cx);
		float x = x0, y = y0;
		for (int i = 0; i <= 10; i++) {
			double a = a0 + Math.toRadians(degrees * i / 10.0);
			double ri = r0 + (r - r0) * i / 10;
			x = (float) (cx + ri * Math.cos(a));
			y = (float) (cy + ri * Math.sin(a));
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
			pixels(screen);
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	public static void click(MainActivity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds, for up to five seconds. */
	public static boolean waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	/** What the view shows, drawn into a bitmap of its size. */
	public static Bitmap pixels(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
