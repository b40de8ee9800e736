/*
 * Flood-fills the area of a bitmap that shares the start pixel's colour, either with one colour or
 * with a tiled pattern bitmap. startScan copies the pixels into an array and shows a
 * non-cancelable wait dialog. fillColor then runs a scanline fill on a new thread, marking pixels
 * and recording their indices. endOfScan writes the final colours, copies the array back into the
 * source bitmap, closes the dialog and calls the listener. All scan state is static, so a new fill
 * must not start before the previous onFinish.
 */
package com.elrolin.doodle.util;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;

public class FillColorUtils {

	/**
	 * Seed queue: add rejects a point that is already queued (Point compares x and y), and seeds
	 * are taken from index 0, so seeds are handled first-in first-out.
	 */
	private static ArrayList<Point> mStacks = new ArrayList<Point>() {
		public boolean add(Point object) {
			if (this.contains(object)) {
				return false;
			} else {
				return super.add(object);
			}
		}
	};
	/**
	 * Indices (y * width + x) of every filled pixel; endOfScan recolours exactly these.
	 */
	static LinkedList<Integer> indexs = new LinkedList<>();
	private static int[] pixels;
	private static Bitmap bm;
	private static int newColor;
	private static Bitmap targetBitmap;
	static OnFinishListener listener;

	public interface OnFinishListener {
		public void onFinish(Bitmap newBitmap);
	}

	private static AlertDialog alertDialog;
	private static Context context;

	public static void fillColorToSameArea(Bitmap mBitmap, int newColor,
			int sx, int sy, OnFinishListener onFinishListener, Context context) {
		// Drops the pattern from an earlier pattern fill so getNewColor returns the solid colour;
		// that bitmap is recycled here.
		if (targetBitmap != null) {
			targetBitmap.recycle();
			targetBitmap = null;
		}
		listener = onFinishListener;
		startScan(mBitmap, newColor, sx, sy, context);
	}

	public static void fillColorToSameArea(Bitmap mBitmap,
			Bitmap targetBitmap, int sx, int sy,
			OnFinishListener onFinishListener, Context context) {
		FillColorUtils.targetBitmap = targetBitmap;
		listener = onFinishListener;
		int target = mBitmap.getPixel(sx, sy);
		// In pattern mode newColor is only a marker that differs from the target, e.g. white (-1)
		// gives 1; only 0 and Integer.MIN_VALUE equal their own negation, and for them -1 is used.
		int newColor = -1;
		if (target != -target) {
			newColor = -target;
		}
		startScan(mBitmap, newColor, sx, sy, context);
	}

	private static void startScan(Bitmap mBitmap, int newColor, int sx, int sy,
			Context context) {
		FillColorUtils.newColor = newColor;
		FillColorUtils.bm = mBitmap;
		synchronized (indexs) {
			indexs.clear();
		}
		mStacks.clear();
		// 记录下目标像素点
		int target = bm.getPixel(sx, sy);
		// 位图属性
		int width = bm.getWidth();
		int height = bm.getHeight();
		if (alertDialog == null || FillColorUtils.context != context) {
			FillColorUtils.context = context;
			alertDialog = new AlertDialog.Builder(context)
					.setMessage("请稍候").setCancelable(false).create();
		}
		if (!context.isRestricted()) {
			alertDialog.show();
		}
		pixels = new int[width * height];
		bm.getPixels(pixels, 0, width, 0, 0, width, height);

		fillColor(pixels, width, height, target, sx, sy);
	}

	private static int getNewColor(int x, int y) {
		int resultColor = newColor;
		if (targetBitmap != null) {
			resultColor = 0xFF000000
					| targetBitmap.getPixel(x % targetBitmap.getWidth(), y
							% targetBitmap.getHeight());
			// Tags the colour by clearing bits 1–3 and setting bit 0 in each RGB channel, e.g.
			// 0xFF123456 becomes 0xFF113151; needFillPixel treats any pixel with this pattern as
			// fillable.
			resultColor = (resultColor & ~0xe0e0e) | 0x10101;
		}
		// Pure black is never written, because a black start pixel counts as an outline and aborts
		// the fill.
		if (resultColor == Color.BLACK) {
			resultColor = 0xFF000001;
		}
		return resultColor;
	}

	private static void fillColor(int[] pixels, final int width,
			final int height, final int pixel, int x, int y) {
		FillColorUtils.pixels = pixels;
		// 如果选中位置的像素已经是用户选定的目标颜色，则返回
		if ((targetBitmap == null && pixel == getNewColor(x, y))
				|| pixel == Color.BLACK) {
			endOfScan(pixels, width, height);
			return;
		}
		mStacks.add(new Point(x, y));
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					while (!mStacks.isEmpty()) {
						Point seed = mStacks.remove(0);
						int leftX = fillLineLeft(pixels, pixel, width, height,
								seed.x, seed.y);
						Log.w("COLOR_FILL", "种子X点" + seed.x + ",Y点" + seed.y);
						Log.w("COLOR_FILL", "左侧填充" + leftX);
						// fillLineLeft starts at seed.x itself, so seed.x - count is the first
						// column left unfilled (possibly -1), e.g. filling 10, 9, 8 from seed 10
						// gives 7.
						leftX = seed.x - leftX;
						Log.w("COLOR_FILL", "左侧查找终止点" + leftX);
						int rightX = fillLineRight(pixels, pixel, width, height,
								seed.x + 1, seed.y);
						Log.w("COLOR_FILL", "右侧填充" + rightX);
						// rightX is the last filled column: filling 11 and 12 from seed 10 gives
						// 12, so the rows above and below are searched over columns 8 to 12.
						rightX = seed.x + rightX;
						Log.w("COLOR_FILL", "右侧查找终止点" + rightX);
						if (seed.y - 1 >= 0) {
							findSeedInNewLine(pixels, pixel, width, height,
									seed.y - 1, leftX, rightX);
						}
						if (seed.y + 1 < height) {
							findSeedInNewLine(pixels, pixel, width, height,
									seed.y + 1, leftX, rightX);
						}

					}
				} catch (RuntimeException e) {
					// 种子过多时停止查找, 已找到的部分照常填充
					e.printStackTrace();
				}
				// In the normal path this runs on the fill thread, so onFinish is called off the
				// main thread.
				endOfScan(pixels, width, height);
			}
		}).start();

	}

	private static void endOfScan(int[] pixels, int width, int height) {
		Log.e("TGA", "需要填充的点数" + indexs.size());
		synchronized (indexs) {
			for (Integer index : indexs) {
				int sx = index % width;
				int sy = index / width;
				pixels[index] = getNewColor(sx, sy);
			}
		}

		bm.setPixels(pixels, 0, width, 0, 0, width, height);
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
		if (listener != null) {
			listener.onFinish(bm);
		}
		synchronized (indexs) {
			indexs.clear();
		}
		mStacks.clear();
		System.gc();
	}

	private static void findSeedInNewLine(int[] pixels, final int target,
			final int width, final int height, final int y, int leftX,
			int rightX) {
		if (y == 0) {
			Log.e("TAG", "--------");
		}
		int start = y * width + leftX;
		int end = y * width + rightX;
		boolean isStart = false;
		Log.e("COLOR_FILL", "查找区间Y:" + y + ",X(" + leftX + ","
				+ rightX + ")");
		// Walks right to left over columns rightX down to leftX + 1, and each run of fillable
		// pixels gets one seed at its rightmost pixel.
		for (int i = end; i > start; i--) {
			int pixelColor = pixels[i];
			// 不可填充的像素结束当前区段，下一段可填充像素需要新的种子
			if (pixelColor != target
					&& (((pixelColor & ~0xe0e0e) | 0x10101) != pixelColor || pixelColor == newColor)) {
				isStart = false;
			} else if (!isStart) {
				int seedX = i % width;
				int seedY = y;
				mStacks.add(new Point(seedX, seedY));
				Log.e("COLOR_FILL", "种子数" + mStacks.size());
				isStart = true;
			}

		}
		if (mStacks.size() > 50000) {
			throw new RuntimeException("种子数>50000");
		}
	}

	private static int fillLineRight(int[] pixels, int target, int width,
			int height, int x, int y) {
		int count = 0;
		while (x < width) {
			int index = y * width + x;
			if (!needFillPixel(pixels, target, index)) {
				break;
			}
			// 像素赋值
			pixels[index] = newColor;
			// 像素坐标放入链表
			synchronized (indexs) {
				indexs.add(index);
				count++;
				x++;
			}
		}
		return count;
	}

	private static int fillLineLeft(int[] pixels, int target, int width,
			int height, int x, int y) {
		int count = 0;
		while (x >= 0) {
			int index = y * width + x;
			if (!needFillPixel(pixels, target, index)) {
				break;
			}
			// 像素赋值
			pixels[index] = newColor;
			// 像素坐标放入链表
			synchronized (indexs) {
				indexs.add(index);
				count++;
				x--;
			}

		}
		return count;
	}

	/**
	 * A pixel is fillable while it still has the target colour or already carries the tag pattern
	 * from getNewColor.
	 */
	private static boolean needFillPixel(int[] pixels, int target, int index) {
		return pixels[index] == target
				|| ((pixels[index] & ~0xe0e0e) | 0x10101) == pixels[index];
	}

}
