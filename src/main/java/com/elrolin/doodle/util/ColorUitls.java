/*
 * Converts between packed ARGB ints and HSV triples (hue 0–360, saturation and value 0–1) using
 * Android's Color. getHueColor and getValueColor reuse one static scratch array, so each call
 * overwrites the last call's values, while the other two write to a caller's or a new array.
 */
package com.elrolin.doodle.util;

import android.graphics.Color;

public class ColorUitls {
	private static float[] mTempHSVColor = new float[3];

	static {
		Color.RGBToHSV(Color.red(Color.RED), Color.green(Color.RED),
				Color.blue(Color.RED), mTempHSVColor);
	}

	public static void inithvs(int valueColor, float[] hvs) {
		Color.RGBToHSV(Color.red(valueColor), Color.green(valueColor),
				Color.blue(valueColor), hvs);
	}

	public static int getHueColor(float progress) {
		mTempHSVColor[0] = progress;
		mTempHSVColor[1] = 1;
		mTempHSVColor[2] = 1;
		return Color.HSVToColor(mTempHSVColor);

	}

	/**
	 * Keeps the hue and saturation of pureColor and puts progress in as value, so progress 0
	 * always yields black.
	 */
	public static int getValueColor(int pureColor, float progress) {
		Color.RGBToHSV(Color.red(pureColor), Color.green(pureColor),
				Color.blue(pureColor), mTempHSVColor);
		mTempHSVColor[2] = progress;
		return Color.HSVToColor(mTempHSVColor);
	}

	public static float[] getHueProgress(int color) {
		final float[] hsv = new float[3];
		Color.RGBToHSV(Color.red(color), Color.green(color), Color.blue(color),
				hsv);
		return hsv;
	}

}
