/*
 * Pen panel: six brush buttons each finish pending edits on doodleView and set
 * drawView.actionClass to one Action stroke class. onResume reads actionClass back and highlights
 * the matching button, so the highlight follows whatever class is current when the panel returns.
 */
package com.elrolin.doodle.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.elrolin.doodle.R;
import com.elrolin.doodle.view.Action;
import com.elrolin.doodle.view.ColorSelectView;
import com.elrolin.doodle.view.DoodleView;
import com.elrolin.doodle.view.DrawView;

public class PenFragment extends Fragment implements View.OnClickListener {
	private ColorSelectView colorSelectView;
	private View pencil, crayon, marker, fluorescent, writing_brush, chalk;
	private View pen_fg;
	private DrawView drawView;
	private DoodleView doodleView;

	public PenFragment(DrawView drawView, DoodleView doodleView) {
		this.drawView = drawView;
		this.doodleView = doodleView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		pen_fg = View.inflate(getActivity(), R.layout.pen_fg,
				null);
		initView();
		return pen_fg;
	}

	private void initView() {
		// Consuming every touch keeps taps on the panel from reaching the views beneath it.
		pen_fg.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		pencil = pen_fg.findViewById(R.id.pencil);
		pencil.setOnClickListener(this);
		crayon = pen_fg.findViewById(R.id.crayon);
		crayon.setOnClickListener(this);
		marker = pen_fg.findViewById(R.id.marker);
		marker.setOnClickListener(this);
		fluorescent = pen_fg.findViewById(R.id.fluorescent);
		fluorescent.setOnClickListener(this);
		writing_brush = pen_fg.findViewById(R.id.writing_brush);
		writing_brush.setOnClickListener(this);
		chalk = pen_fg.findViewById(R.id.chalk);
		chalk.setOnClickListener(this);

		colorSelectView = (ColorSelectView) pen_fg
				.findViewById(R.id.colorSelectView);
	}

	@Override
	public void onResume() {
		super.onResume();
		colorSelectView.refresh(true);
		// All six are cleared and then the one whose class matches is marked; any other class, for
		// example MyEraser set by the eraser panel, leaves none selected.
		if (drawView != null){
			pencil.setSelected(false);
			crayon.setSelected(false);
			marker.setSelected(false);
			fluorescent.setSelected(false);
			writing_brush.setSelected(false);
			chalk.setSelected(false);
			if (drawView.actionClass == Action.MyPath2.class){
				pencil.setSelected(true);
			} else if (drawView.actionClass == Action.MyCrayon2.class){
				crayon.setSelected(true);
			} else if (drawView.actionClass == Action.MyMark.class){
				marker.setSelected(true);
			} else if (drawView.actionClass == Action.MyPathFluorescent2.class) {
				fluorescent.setSelected(true);
			} else if (drawView.actionClass == Action.MyWritingBrush2.class){
				writing_brush.setSelected(true);
			} else if (drawView.actionClass == Action.MyChalk2.class){
				chalk.setSelected(true);
			} 
		}
	}

	@Override
	public void onClick(View view) {
		// Only the tapped button stays selected.
		pencil.setSelected(false);
		crayon.setSelected(false);
		marker.setSelected(false);
		fluorescent.setSelected(false);
		writing_brush.setSelected(false);
		chalk.setSelected(false);
		view.setSelected(true);
		// Pending edits are finished before the new brush class takes effect.
		doodleView.finishAll();
		switch (view.getId()) {
		case R.id.pencil:
			// The class object is stored rather than an instance.
			drawView.actionClass = Action.MyPath2.class;
			break;
		case R.id.crayon:
			drawView.actionClass = Action.MyCrayon2.class;
			break;
		case R.id.marker:
			drawView.actionClass = Action.MyMark.class;
			break;
		case R.id.fluorescent:
			drawView.actionClass = Action.MyPathFluorescent2.class;
			break;
		case R.id.writing_brush:
			drawView.actionClass = Action.MyWritingBrush2.class;
			break;
		case R.id.chalk:
			drawView.actionClass = Action.MyChalk2.class;
			break;

		default:
			break;
		}
	}
}
