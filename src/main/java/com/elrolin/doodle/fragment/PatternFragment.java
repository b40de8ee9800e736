/*
 * Shape panel: six shape buttons each finish any pending edit on doodleView and then configure
 * drawPatternView for one PatternType with a stroke-only paint. When drawPatternView reports a
 * finished shape through onFinish, the path becomes a MyPattern action on drawView and all buttons
 * are cleared. init selects the rectangle programmatically, but only once initView has found the
 * views.
 */
package com.elrolin.doodle.fragment;

import android.app.Fragment;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.elrolin.doodle.R;
import com.elrolin.doodle.view.Action;
import com.elrolin.doodle.view.ColorSelectView;
import com.elrolin.doodle.view.DoodleView;
import com.elrolin.doodle.view.Draw2PatternView;
import com.elrolin.doodle.view.DrawPatternView;
import com.elrolin.doodle.view.DrawView;

public class PatternFragment extends Fragment implements View.OnClickListener, DrawPatternView.OnFinishListener {

	private ColorSelectView colorSelectView;
	private View rect, square, circle, oval, triangle, trapezoid;
	private View pattern_fg;
	private DrawView drawView;
	private DoodleView doodleView;
	private DrawPatternView drawPatternView;
	private Draw2PatternView draw2PatternView;

	public PatternFragment(DrawView drawView, DoodleView doodleView,
			DrawPatternView drawPatternView, Draw2PatternView draw2PatternView) {
		this.drawView = drawView;
		this.doodleView = doodleView;
		this.drawPatternView = drawPatternView;
		this.draw2PatternView = draw2PatternView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		pattern_fg = View.inflate(getActivity(), R.layout.pattern_fg, null);
		initView();
		return pattern_fg;
	}

	private void initView() {
		// Consuming every touch keeps taps on the panel from reaching the views beneath it.
		pattern_fg.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		rect = pattern_fg.findViewById(R.id.rect);
		square = pattern_fg.findViewById(R.id.square);
		circle = pattern_fg.findViewById(R.id.circle);
		oval = pattern_fg.findViewById(R.id.oval);
		triangle = pattern_fg.findViewById(R.id.triangle);
		trapezoid = pattern_fg.findViewById(R.id.trapezoid);

		rect.setOnClickListener(this);
		square.setOnClickListener(this);
		circle.setOnClickListener(this);
		oval.setOnClickListener(this);
		triangle.setOnClickListener(this);
		trapezoid.setOnClickListener(this);

		colorSelectView = (ColorSelectView) pattern_fg
				.findViewById(R.id.colorSelectView);

		drawPatternView.setOnFinishListener(this);
	}

	public void init() {
		// rect is null until onCreateView has run, so calling init earlier does nothing.
		if (rect != null)
			rect.callOnClick();
	}

	@Override
	public void onResume() {
		super.onResume();
		colorSelectView.refresh(true);
	}

	@Override
	public void onClick(View view) {
		// Every button is cleared first so that only the tapped one is selected at the end.
		rect.setSelected(false);
		square.setSelected(false);
		circle.setSelected(false);
		oval.setSelected(false);
		triangle.setSelected(false);
		trapezoid.setSelected(false);
		// Pending edits on doodleView are finished before a new shape is configured.
		doodleView.finishAll();
		switch (view.getId()) {
		case R.id.rect:
			// The six cases differ only in PatternType; all of them pass STROKE, so shapes are
			// drawn as outlines.
			drawPatternView.setPatternConfig(DrawPatternView.PatternType.RECT, drawView,
					draw2PatternView, Paint.Style.STROKE, doodleView);
			break;
		case R.id.square:
			drawPatternView.setPatternConfig(DrawPatternView.PatternType.SQUARE, drawView,
					draw2PatternView, Paint.Style.STROKE, doodleView);
			break;
		case R.id.circle:
			drawPatternView.setPatternConfig(DrawPatternView.PatternType.CIRCLE, drawView,
					draw2PatternView, Paint.Style.STROKE, doodleView);
			break;
		case R.id.oval:
			drawPatternView.setPatternConfig(DrawPatternView.PatternType.OVAL, drawView,
					draw2PatternView, Paint.Style.STROKE, doodleView);
			break;
		case R.id.triangle:
			drawPatternView.setPatternConfig(DrawPatternView.PatternType.TRIANGLE, drawView,
					draw2PatternView, Paint.Style.STROKE, doodleView);
			break;
		case R.id.trapezoid:
			drawPatternView.setPatternConfig(DrawPatternView.PatternType.TRAPEZOID, drawView,
					draw2PatternView, Paint.Style.STROKE, doodleView);
			break;

		default:
			break;
		}
		view.setSelected(true);

	}

	@Override
	public void onFinish(int type, Path path, float fx, float fy, float angle) {
		Log.e("TGA", "PatternFragment.onFinish()");
		rect.setSelected(false);
		square.setSelected(false);
		circle.setSelected(false);
		oval.setSelected(false);
		triangle.setSelected(false);
		trapezoid.setSelected(false);
		// Stroke width and color are read from drawView when the shape finishes, not when its
		// button was tapped.
		Action.MyPattern myPattern = new Action.MyPattern(fx, fy, drawView.getStrokeWidth(), angle, drawView.getColor(), path);
		drawView.addAction(myPattern);
	}
}
