package com.elrolin.doodle;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.elrolin.doodle.util.ScreenShareUtil2;

/**
 * 记录根视图，在onResume时交给ScreenShareUtil2，在onDestroy时收回
 *
 */
public abstract class TestActivity extends Activity {
	private View rootView;
	@Override
	public void setContentView(int layoutResID) {
		// Inflating and passing the view on keeps rootView recorded for every overload;
		// inflated against the content frame so the root keeps its layout attributes.
		View v = getLayoutInflater().inflate(layoutResID, (ViewGroup) findViewById(android.R.id.content), false);
		setContentView(v, v.getLayoutParams());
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
	@Override
	protected void onDestroy() {
		if (ScreenShareUtil2.view == rootView) {
			ScreenShareUtil2.view = null;
		}
		super.onDestroy();
	}
}
