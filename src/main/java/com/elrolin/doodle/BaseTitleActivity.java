/*
 * Base for screens that take their layout from getLayout(), then create a TitleBarView and hand
 * the title bar setup to the subclass.
 */
package com.elrolin.doodle;

import android.os.Bundle;

import com.elrolin.doodle.view.TitleBarView;

/**
 * 带标题栏的界面: 布局由 getLayout() 给出, 标题栏在 initTitleBar() 中设置
 */
public abstract class BaseTitleActivity extends TestActivity {
	protected TitleBarView titleBarView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayout());
		titleBarView = new TitleBarView(this);
		// initTitleBar runs after setContentView and after titleBarView is assigned, so overrides
		// can use both the views and the bar.
		initTitleBar();
	}

	public abstract int getLayout();

	public abstract void initTitleBar();
}
