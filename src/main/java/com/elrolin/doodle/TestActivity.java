package com.elrolin.doodle;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.elrolin.doodle.util.ScreenShareUtil2;

/**
 * 记录根视图，在onResume时交给ScreenShareUtil2
 *
 */
public abstract class TestActivity extends Activity {
	private View rootView;
	@Override
	public void setContentView(int layoutResID) {
		// Inflating and passing the view on keeps rootView recorded for every overload.
		View v = View.inflate(this, layoutResID, null);
		setContentView(v);
	}
	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		rootView = view;
	}
	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		rootView = view;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Republished on each resume, so ScreenShareUtil2 holds the root of the activity in front.
		ScreenShareUtil2.view = rootView;
	}
}
