/*
 * Builds the sticker panel. Five radio tabs each swap one of five DecoFragment pages into the
 * frame layout. Items picked on those pages come back through onMyItemClick, which either resets
 * the canvas background on drawView or hands the bitmap to decalsGroup. The constructor registers
 * this panel with MyOnItemClickListener, and onCreateView registers it with drawDecalsView, whose
 * onFinish turns a placed decal into a MyImage action on drawView. setType may be called before or
 * after the view exists; an early call is held in pendingType and applied at the end of
 * onCreateView.
 */
package com.elrolin.doodle.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.example.finaldesign.sticker.DecalsGroup;
import com.elrolin.doodle.R;
import com.elrolin.doodle.fragment.Decals.DecoFragment;
import com.elrolin.doodle.fragment.Decals.MyOnItemClickListener;
import com.elrolin.doodle.view.Action;
import com.elrolin.doodle.view.DoodleView;
import com.elrolin.doodle.view.DrawDecalsView;
import com.elrolin.doodle.view.DrawView;

public class DecalsFragment extends Fragment implements
MyOnItemClickListener.OnMyItemClickListener, DrawDecalsView.OnFinishListener, CompoundButton.OnCheckedChangeListener {

	private RadioButton rb_bg, rb_decoration, rb_cartoon, rb_gantt, rb_emoticon;
	private ViewGroup decals_fg;// 贴纸面板

	private DecoFragment decoFragment1, decoFragment2, decoFragment3,
			decoFragment4, decoFragment5;
	private DrawView drawView;
	private DoodleView doodleView;
	private DrawDecalsView drawDecalsView;
	private FragmentManager fragmentManager;

	private DecalsGroup decalsGroup;

	/**
	 * Values accepted by setType; any other value leaves the tabs as they are.
	 */
	public static final int DECALS_TYPE_TIEZHI = 1;
	public static final int DECALS_TYPE_XIANGAO = 2;
	/**
	 * Type passed to setType before the radio buttons exist; -1 means nothing is waiting.
	 */
	private int pendingType = -1;

	public DecalsFragment(Activity activity, DrawView drawView,
			DoodleView doodleView, DrawDecalsView drawDecalsView,
			DecalsGroup decalsGroup) {
		this.decalsGroup = decalsGroup;
		this.drawView = drawView;
		this.doodleView = doodleView;
		this.drawDecalsView = drawDecalsView;
		MyOnItemClickListener.getInstance(activity)
				.setOnMyItemClickListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		decals_fg = (ViewGroup) View.inflate(getActivity(),
				R.layout.decals_fg, null);
		// Consuming every touch keeps taps on the panel from reaching the views beneath it.
		decals_fg.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		decoFragment1 = new DecoFragment(getActivity(), "bg", MyOnItemClickListener.TYPE_BG, 5);
		decoFragment2 = new DecoFragment(getActivity(), "deco", MyOnItemClickListener.TYPE_Decoration, 10);
		decoFragment3 = new DecoFragment(getActivity(), "cartoon", MyOnItemClickListener.TYPE_Cartoon, 10);
		decoFragment4 = new DecoFragment(getActivity(), "gantt", MyOnItemClickListener.TYPE_Gantt, 5);
		decoFragment5 = new DecoFragment(getActivity(), "emoticon", MyOnItemClickListener.TYPE_Emoticon, 10);

		rb_bg = (RadioButton) decals_fg.findViewById(R.id.rb_bg);
		rb_decoration = (RadioButton) decals_fg.findViewById(R.id.rb_decoration);
		rb_cartoon = (RadioButton) decals_fg.findViewById(R.id.rb_cartoon);
		rb_gantt = (RadioButton) decals_fg.findViewById(R.id.rb_gantt);
		rb_emoticon = (RadioButton) decals_fg.findViewById(R.id.rb_emoticon);

		View div = decals_fg.findViewById(R.id.frameLayout);
		WindowManager wm  = (WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE);
		// The frame is as wide as the screen and two fifths of that width plus 15 dp tall; on a
		// 1080 px wide screen at density 3 that is 1080 / 5 * 2 = 432 plus 45, so 477 px.
		int freamLayoutHeight = (wm.getDefaultDisplay().getWidth()
						/ 5 * 2) + (int) (getResources().getDisplayMetrics().density
						* 15);
		div.setLayoutParams(new LinearLayout.LayoutParams(wm.getDefaultDisplay().getWidth(), freamLayoutHeight));

		rb_bg.setOnCheckedChangeListener(this);
		rb_decoration.setOnCheckedChangeListener(this);
		rb_cartoon.setOnCheckedChangeListener(this);
		rb_gantt.setOnCheckedChangeListener(this);
		rb_emoticon.setOnCheckedChangeListener(this);

		// This must be assigned before rb_gantt is checked below, because checking it runs
		// onCheckedChanged, which begins a transaction on this manager.
		fragmentManager = getActivity().getFragmentManager();

		drawDecalsView.setOnFinishListener(this);

		// The panel starts on the gantt tab; a pending setType runs afterwards, so its choice of
		// tab and visibility wins.
		rb_gantt.setChecked(true);
		if (pendingType != -1) {
			setType(pendingType);
		}
		return decals_fg;
	}

	public void setType(int type) {
		// rb_decoration is null only before onCreateView has run, so the type is stored instead of
		// applied.
		if (rb_decoration == null) {
			pendingType = type;
		} else {
			switch (type) {
			// Sticker mode shows the decoration and emoticon tabs, hides gantt, and checks
			// decoration, which loads decoFragment2 through onCheckedChanged.
			case DECALS_TYPE_TIEZHI:
				rb_decoration.setVisibility(View.VISIBLE);
				rb_emoticon.setVisibility(View.VISIBLE);
				rb_gantt.setVisibility(View.GONE);
				rb_decoration.setChecked(true);
				break;
			case DECALS_TYPE_XIANGAO:
				rb_decoration.setVisibility(View.GONE);
				rb_emoticon.setVisibility(View.GONE);
				rb_gantt.setVisibility(View.VISIBLE);
				rb_gantt.setChecked(true);
				break;
			}
		}
	}

	@Override
	public void onMyItemClick(int itemType, Bitmap bitmap) {
		switch (itemType) {
		case MyOnItemClickListener.TYPE_BG:
			doodleView.finishAll();
			drawView.setInitBitmap(bitmap, true);
			break;
		case MyOnItemClickListener.TYPE_Cartoon:
		case MyOnItemClickListener.TYPE_Decoration:
		case MyOnItemClickListener.TYPE_Emoticon:
			// Pending edits are finished first only when drawDecalsView is not showing; while it
			// is visible, the new sticker is added without finishing them.
			if (drawDecalsView.getVisibility() != View.VISIBLE)
				doodleView.finishAll();
			decalsGroup.addStickerBitmap(bitmap);
			break;
		case MyOnItemClickListener.TYPE_BG_empty:
			doodleView.finishAll();
			drawView.setInitBitmapEmpty();
			break;
		case MyOnItemClickListener.TYPE_Gantt:
			// Pending edits are finished and the canvas wiped before the gantt bitmap is set, so
			// earlier drawing is not kept.
			doodleView.finishAll();
			drawView.empty();
			drawView.setGanttBitmap(bitmap);
			break;

		default:
			break;
		}
	}

	@Override
	public void onFinish(Bitmap newBitmap, float fx, float fy, float angle) {
		Log.e("TGA", "DecalsFragment.onFinish()");
		// Records the placed decal on drawView as a MyImage action at its final position and
		// rotation.
		drawView.addAction(new Action.MyImage(fx, fy, newBitmap, angle));
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Calls with isChecked false are ignored, so only the newly checked tab acts; each replace
		// swaps the single page shown in frameLayout.
		if (isChecked) {
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			switch (buttonView.getId()) {
			case (R.id.rb_bg): {
				transaction.replace(R.id.frameLayout, decoFragment1);
			}
				break;
			case (R.id.rb_decoration): {
				transaction.replace(R.id.frameLayout, decoFragment2);
			}
				break;
			case (R.id.rb_cartoon): {
				transaction.replace(R.id.frameLayout, decoFragment3);
			}
				break;
			case (R.id.rb_gantt): {
				transaction.replace(R.id.frameLayout, decoFragment4);
			}
				break;
			case (R.id.rb_emoticon): {
				transaction.replace(R.id.frameLayout, decoFragment5);
			}
				break;
			}
			transaction.commit();
		}
	}

}
