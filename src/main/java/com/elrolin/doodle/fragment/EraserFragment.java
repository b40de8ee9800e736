/*
 * Eraser panel: a seek bar sets drawView's stroke width, a preview circle mirrors that width, and
 * tapping the preview switches drawView to erasing. onResume reads the width back from drawView,
 * so the bar and preview match a width set on another panel.
 */
package com.elrolin.doodle.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.elrolin.doodle.R;
import com.elrolin.doodle.view.Action;
import com.elrolin.doodle.view.DoodleView;
import com.elrolin.doodle.view.DrawView;
import com.elrolin.doodle.view.StrokeWidthView;

public class EraserFragment extends Fragment implements View.OnClickListener {
	private ViewGroup eraser_fg;
	private DrawView drawView;
	private StrokeWidthView eraser;
	private SeekBar sb;
	private DoodleView doodleView;

	public EraserFragment(DrawView dView, DoodleView doodleView) {
		drawView = dView;
		this.doodleView = doodleView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		eraser_fg = (ViewGroup) View.inflate(getActivity(),
				R.layout.eraser_fg, null);
		eraser_fg.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		eraser = (StrokeWidthView) eraser_fg.findViewById(R.id.imageView1);
		eraser.setOnClickListener(this);
		sb = (SeekBar) eraser_fg.findViewById(R.id.seekBar1);
		// The bar runs from 0 to the penWidth_max dimension in pixels, so progress is used
		// directly as a width in pixels.
		sb.setMax(getResources().getDimensionPixelOffset(R.dimen.penWidth_max));
		sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only user drags write back to drawView; the setProgress call in onResume would
				// otherwise set the same width again.
				if (fromUser) {
					drawView.setStrokeWidth(progress);
					refreshEraser(progress);
				}
			}
		});
		return eraser_fg;
	}

	@Override
	public void onResume() {
		super.onResume();
		sb.setProgress(drawView.getStrokeWidth());
		sb.invalidate();
		refreshEraser(drawView.getStrokeWidth());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView1:
			// Switching actionClass makes later strokes erase; retract is then called on
			// doodleView.
			drawView.actionClass = Action.MyEraser.class;
			doodleView.retract();
			break;

		default:
			break;
		}
	}

	public void refreshEraser(int strokeWidth) {
		eraser.setColor(0xffb0ada4);
		// The oval gets half the stroke width, so a width of 20 draws a preview of 10.0.
		eraser.setOvalWidth(1.0f * strokeWidth / 2);
	}
}
