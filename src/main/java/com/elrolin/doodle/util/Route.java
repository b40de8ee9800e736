/*
 * Samples a stroke into particles spaced about step apart, either along a straight segment or
 * along a quadratic curve between midpoints. Both methods return count+1 particles, the two ends
 * included, with width interpolated linearly by t.
 */
package com.elrolin.doodle.util;

import java.util.ArrayList;

/**
 * 一段笔迹上依次排列的粒子
 */
public class Route extends ArrayList<Particle> {

	/**
	 * 直线 p0 -> p1 上每隔约 step 取一点, 宽度从 p0 渐变到 p1
	 */
	public static Route calculateLinePoints(boolean angle, Particle p0, Particle p1, float step) {
		Route route = new Route();
		float length = (float) Math.hypot(p1.x - p0.x, p1.y - p0.y);
		// Example: length 10 and step 3 give count 4, so t takes 0, .25, .5, .75 and 1 for five
		// particles. A zero-length segment still gets count 1, which gives two equal points and
		// keeps the division for t away from zero.
		int count = Math.max(1, (int) Math.ceil(length / step));
		for (int i = 0; i <= count; i++) {
			float t = (float) i / count;
			route.add(newParticle(angle, p0.x + (p1.x - p0.x) * t, p0.y + (p1.y - p0.y) * t,
					p0.width + (p1.width - p0.width) * t));
		}
		return route;
	}

	/**
	 * 二次曲线: 从 p0,p1 的中点到 p1,p2 的中点, p1 为控制点, 每隔约 step 取一点
	 */
	public static Route calculateSmoothLinePoints(boolean angle, Particle p0, Particle p1, Particle p2, float step) {
		Route route = new Route();
		// Starting and ending at midpoints lets consecutive curves join: the end of (p0,p1,p2) is
		// the start of (p1,p2,p3).
		Particle start = Particle.getMidPoint(p0, p1);
		Particle end = Particle.getMidPoint(p1, p2);
		// 控制折线的长度不小于曲线长度, 用来决定取点数
		float length = (float) (Math.hypot(p1.x - start.x, p1.y - start.y) + Math.hypot(end.x - p1.x, end.y - p1.y));
		// The count follows the same rule as the straight line, but uses the control polyline's
		// length.
		int count = Math.max(1, (int) Math.ceil(length / step));
		for (int i = 0; i <= count; i++) {
			float t = (float) i / count;
			float u = 1 - t;
			// This is a quadratic Bézier curve. At t=0 it is start, at t=1 it is end, and at t=.5
			// it is start/4 + p1/2 + end/4.
			route.add(newParticle(angle, u * u * start.x + 2 * u * t * p1.x + t * t * end.x,
					u * u * start.y + 2 * u * t * p1.y + t * t * end.y,
					start.width + (end.width - start.width) * t));
		}
		return route;
	}

	private static Particle newParticle(boolean angle, float x, float y, float width) {
		// angle only chooses which Particle constructor runs. x, y and width are assigned
		// afterwards either way.
		Particle p = angle ? new Particle(x, y) : new Particle();
		p.x = x;
		p.y = y;
		p.width = width;
		return p;
	}
}
