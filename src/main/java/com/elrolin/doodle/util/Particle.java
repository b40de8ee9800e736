/*
 * Holds a point's position, width, alpha and angle. The two-argument constructor picks a random
 * angle in [0, 360), and getMidPoint averages each field, with integer alpha truncated (100 and
 * 255 give 177).
 */
package com.elrolin.doodle.util;

public class Particle 
{
	public float width = 30.0f;    // 粒子的宽度
	public float x;        // 粒子的位置    
	public float y; 	
	public float angle;
	public int alpha;
	public Particle()
	{
		// 构造一个空白的点用
	}
	/**
	 * 构造器，主要用来初始化部分变量
	 * @param x 位置
	 * @param y
	 */
	public Particle(float x,float y)
	{
		this.x = x;
		this.y = y;
		// 设置粒子的随机角度
		angle = (float)(Math.random()* 360.0f);
	}
	
	
	public static Particle getMidPoint(Particle p1,Particle p2)
	{
		Particle p3 = new Particle();
		
		p3.x = (p1.x + p2.x) / 2;
		p3.y = (p1.y + p2.y) / 2;
		p3.width = (p1.width + p2.width) / 2;
		p3.alpha = (p1.alpha + p2.alpha) / 2;
		p3.angle = (p1.angle + p2.angle) / 2;	
		
		return p3;
	}
}
