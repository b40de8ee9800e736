/*
 * Custom view that sets up a red 10-pixel stroke paint and keeps the most recently constructed
 * instance in a static field, which is cleared when that view is detached from its window. The
 * point lists are static, so every instance shares them, and printO appends to the temporary list
 * whatever the current instance is.
 */
package com.elrolin.doodle.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class TestView extends View {
	/**
	 * Set by each constructor call, so a later instance replaces an earlier one; null before any
	 * construction and after detach.
	 */
	static TestView testView;
	private Paint paint = new Paint();
	static ArrayList<PointF> pointFs = new ArrayList<PointF>();
	static ArrayList<PointF> pointFs2 = new ArrayList<PointF>();
	static ArrayList<PointF> pointFsTemp = new ArrayList<PointF>();

	public TestView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Style.STROKE);
		paint.setColor(Color.RED);
		paint.setStrokeWidth(10);
		testView = this;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		testView = null;
	}

	public static TestView printO(float x, float y) {
		pointFsTemp.add(new PointF(x, y));
		// May return null if no instance exists or the last one was detached, even though the
		// point was still recorded.
		return testView;
	}

	public static void addXY(float x, float y) {
	}

	public static void commit() {
	}

	public static void clear() {
	}

	public static void setXY(float x, float y) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
	}

}
