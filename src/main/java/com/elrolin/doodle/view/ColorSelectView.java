/*
 * Hosts the color and stroke width controls for the DrawView found in the enclosing Activity: six
 * preset swatches, a hue bar, two further HVS seekbars and a pen width seekbar. Tapping a swatch
 * applies its color, and refresh(true) then pushes that color back into the three bars. Dragging
 * any bar rebuilds a color in updataColor, applies it and overwrites the selected swatch. The
 * swatch colors and the selected index are static, so every instance shares them for the life of
 * the process. The width seekbar sets the stroke width and moves a preview over its thumb.
 */
package com.elrolin.doodle.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.elrolin.doodle.R;
import com.elrolin.doodle.util.ColorUitls;

public class ColorSelectView extends FrameLayout implements View.OnClickListener,PenWidthSeekBar.OnProgressChangeListener{

	private SixColorView[] cViews;
	/**
	 * Static so that swatch edits outlive this view; it is filled from resources only while it is
	 * still null.
	 */
	private static int[] colors;
	private StrokeWidthView strokeWidthView;
	private DrawView drawView;
	private View mWidthSeekBar_RL;
	private ColorSeekbar mColorSeekbar;// 滑动颜色
	private HVSColorSeekbar mHVSColorSeekbar;
	private HVSColorSeekbar2 mHVSColorSeekbar2;

	/**
	 * Index of the swatch that bar edits overwrite; it is static like colors.
	 */
	private static int selectedColorIndex = 0;
	
	public ColorSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		cViews = new SixColorView[6];
		if (colors == null) {
			colors = new int[6];
			colors[0] = getResources().getColor(R.color.color1);
			colors[1] = getResources().getColor(R.color.color2);
			colors[2] = getResources().getColor(R.color.color3);
			colors[3] = getResources().getColor(R.color.color4);
			colors[4] = getResources().getColor(R.color.color5);
			colors[5] = getResources().getColor(R.color.color6);
		}
		// Inflated with no parent, so the root's own layout attributes are dropped and addView
		// gives it this FrameLayout's default params.
		View view = LayoutInflater.from(context).inflate(R.layout.colors_1,null);
		cViews[0] = (SixColorView) view.findViewById(R.id.color_1);
		cViews[1] = (SixColorView) view.findViewById(R.id.color_2);
		cViews[2] = (SixColorView) view.findViewById(R.id.color_3);
		cViews[3] = (SixColorView) view.findViewById(R.id.color_4);
		cViews[4] = (SixColorView) view.findViewById(R.id.color_5);
		cViews[5] = (SixColorView) view.findViewById(R.id.color_6);
		
		// Loops over colors.length, so the six views and the six colors must stay the same count.
		for (int i = 0; i < colors.length; i++) {
			cViews[i].setColor(colors[i]);
			cViews[i].setOnClickListener(this);
		}
		strokeWidthView = (StrokeWidthView) view.findViewById(R.id.strokeWidthView);
		mColorSeekbar = (ColorSeekbar) view.findViewById(R.id.mColorSeekbar);
		mHVSColorSeekbar = (HVSColorSeekbar) view.findViewById(R.id.mHVSColorSeekbar);
		mHVSColorSeekbar2 = (HVSColorSeekbar2) view.findViewById(R.id.mHVSColorSeekbar2);
		mColorSeekbar.setOnSeekRingChangeListener(colorSeekbarListener);	
		mHVSColorSeekbar.setOnSeekRingChangeListener(hvsOnSeekRingChangeListener);
		mHVSColorSeekbar2.setOnSeekRingChangeListener(hvsOnSeekRingChangeListener2);
		width_sb = (PenWidthSeekBar) view.findViewById(R.id.width_sb);
		width_sb.setOnSeekBarChangeListener(this);
		mWidthSeekBar_RL = view.findViewById(R.id.widthSeekBar_RL);
		addView(view);
		// The cast requires the context to be an Activity whose layout already holds the DrawView;
		// updataColor, refresh and the click and width handlers all use it.
		drawView = (DrawView) ((Activity) getContext()).findViewById(R.id.drawView);
	}
	private ColorSeekbar.OnSeekRingChangeListener colorSeekbarListener = new ColorSeekbar.OnSeekRingChangeListener() {
		@Override
		public void onStopTrackingTouch(ColorSeekbar seekBar) {}
		@Override
		public void onStartTrackingTouch(ColorSeekbar seekRing) {}
		@Override
		public void onProgressChanged(ColorSeekbar seekBar, float progress,boolean fromUser) {
			// Only user drags rebuild the color; ColorSeekbar's public setProgress reports
			// fromUser as false, so refresh(true) setting the bar doesn't re-enter updataColor.
			if (fromUser) {
				updataColor();
			}
		}
	};
	private HVSColorSeekbar.OnSeekRingChangeListener hvsOnSeekRingChangeListener = new HVSColorSeekbar.OnSeekRingChangeListener() {
		@Override
		public void onStopTrackingTouch(HVSColorSeekbar seekBar) {}
		@Override
		public void onStartTrackingTouch(HVSColorSeekbar seekRing) {}
		@Override
		public void onProgressChanged(HVSColorSeekbar seekBar, float progress,
				boolean fromUser) {
			if (fromUser) {
				updataColor();
			}
		}
	};
	private HVSColorSeekbar2.OnSeekRingChangeListener hvsOnSeekRingChangeListener2 = new HVSColorSeekbar2.OnSeekRingChangeListener() {
		@Override
		public void onStopTrackingTouch(HVSColorSeekbar2 seekBar) {}
		@Override
		public void onStartTrackingTouch(HVSColorSeekbar2 seekRing) {}
		@Override
		public void onProgressChanged(HVSColorSeekbar2 seekBar, float progress,
				boolean fromUser) {
			if (fromUser) {
				updataColor();
			}
		}

	};

	/**
	 * Reads the three bars as hue, saturation and value for Color.HSVToColor, with ColorSeekbar
	 * supplying a hue in 0..360.
	 */
	public void updataColor() {
		float result[] = new float[3];
		result[0] = mColorSeekbar.getProgress();
		result[1] = mHVSColorSeekbar.getProgress();
		result[2] = mHVSColorSeekbar2.getProgress();
		int color = Color.HSVToColor(result);
		// Only a changed color is applied. It repaints the two HVS bars and replaces the selected
		// swatch, both on screen and in the shared colors array; refresh(false) then reselects
		// that swatch without touching the bars.
		if (drawView.getColor() != color) {
			drawView.setColor(color);
			mHVSColorSeekbar.setPaintColor(color);
			mHVSColorSeekbar2.setPaintColor(color);
			cViews[selectedColorIndex].setColor(color);
			colors[selectedColorIndex] = color;
			refresh(false);
		}
	}

	/**
	 * Always syncs the width bar, the preview oval (half the stroke width, so 12 gives 6) and the
	 * swatch highlight; with updataSpecial it also hides the preview and sets all three bars from
	 * the current color.
	 */
	public void refresh(boolean updataSpecial) {
		strokeWidthView.setColor(drawView.getColor());
		if (updataSpecial) {
			strokeWidthView.setVisibility(View.INVISIBLE);
			float[] ps = ColorUitls.getHueProgress(drawView.getColor());
			mColorSeekbar.setProgress(ps[0]);
			mHVSColorSeekbar.setProgress(ps[1]);
			mHVSColorSeekbar2.setProgress(ps[2]);
			mHVSColorSeekbar.setPaintColor(drawView.getColor());
			mHVSColorSeekbar2.setPaintColor(drawView.getColor());
		}
		width_sb.setProgress(drawView.getStrokeWidth());
		strokeWidthView.setOvalWidth(drawView.getStrokeWidth() / 2);
		for (SixColorView c : cViews) {
			c.setSelected(false);
		}
		// Highlights only the first swatch whose color equals the current one; no swatch stays
		// highlighted when none matches.
		for (int i = 0; i < colors.length; i++) {
			if (drawView.getColor() == colors[i]) {
				cViews[i].setSelected(true);
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Maps each swatch id to its index, which also becomes the index that later bar edits
		// overwrite.
		switch (v.getId()) {
		case R.id.color_1:
			drawView.setColor(colors[0]);
			selectedColorIndex = 0;
			break;
		case R.id.color_2:
			drawView.setColor(colors[1]);
			selectedColorIndex = 1;
			break;
		case R.id.color_3:
			drawView.setColor(colors[2]);
			selectedColorIndex = 2;
			break;
		case R.id.color_4:
			drawView.setColor(colors[3]);
			selectedColorIndex = 3;
			break;
		case R.id.color_5:
			drawView.setColor(colors[4]);
			selectedColorIndex = 4;
			break;
		case R.id.color_6:
			drawView.setColor(colors[5]);
			selectedColorIndex = 5;
			break;

		}
		if (v instanceof SixColorView) {
			for (SixColorView c : cViews) {
				c.setSelected(false);
			}
			v.setSelected(true);
		}
		// refresh(true) recomputes the highlight from the color and resyncs the bars to the tapped
		// color.
		refresh(true);
	}
	private PenWidthSeekBar width_sb;
	@Override
	public void onProgressChanged(float progress) {
		// The float progress is truncated to an int stroke width.
		drawView.setStrokeWidth((int) progress);
		strokeWidthView.setOvalWidth(drawView.getStrokeWidth() / 2);
	}

	@Override
	public void onThumbMove(float progress) {
		// Centers the preview horizontally on the thumb, taking progress as the thumb's x offset
		// from the seekbar's left: left 40, progress 100 and width 30 give 125 to 155, while top
		// and height stay as laid out.
		int top = strokeWidthView.getTop();
		int width = strokeWidthView.getWidth();
		int height = strokeWidthView.getHeight();
		int left = width_sb.getLeft();
		strokeWidthView.layout((int) (left + progress - width / 2), top, (int) (left + progress + width / 2), top +height);
		strokeWidthView.setVisibility(View.VISIBLE);
	}

	public void setVisibility2WidthSeekBar_RL(int visibility) {
		mWidthSeekBar_RL.setVisibility(visibility);
	}

}
