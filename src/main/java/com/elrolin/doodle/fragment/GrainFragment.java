/*
 * Texture panel: it lists the images under the assets folder grain and shows each one as a
 * tappable thumbnail. A tap loads that image and installs it as drawView.bitmap with the
 * color-fill action. The constructor registers the panel as a color listener on drawView, and
 * picking a color clears the thumbnail highlight and drops the texture.
 */
package com.elrolin.doodle.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrolin.doodle.R;
import com.elrolin.doodle.util.BitmapUtil;
import com.elrolin.doodle.view.Action;
import com.elrolin.doodle.view.ColorSelectView;
import com.elrolin.doodle.view.DoodleView;
import com.elrolin.doodle.view.DrawView;

import java.util.ArrayList;

//纹理的实现
public class GrainFragment extends Fragment implements AdapterView.OnItemClickListener,
		View.OnClickListener, DrawView.OnDrawViewColorOrStrokeWidthChangeListener {

	private View gantt_fg;
	private BaseAdapter adapter;
	private ColorSelectView colorSelectView;
	/**
	 * Thumbnails in the order they were added, used to clear the selection highlight; stays null
	 * if listing the assets throws before it is created.
	 */
	ArrayList<ImageView> imgs;
	private static final String IMAGES_DIR = "grain";
	private int WindowWidth;
	private ArrayList<String> data = new ArrayList<String>();
	private DrawView drawView;
	private DoodleView doodleView;
	private LinearLayout ganttListLayout;
	AlertDialog dialog;

	public GrainFragment(DrawView drawView, DoodleView doodleView) {
		this.drawView = drawView;
		this.doodleView = doodleView;
		this.drawView.addOnDrawViewColorChangeListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			// Cleared first because onCreateView runs again whenever the view is rebuilt, which
			// would otherwise add every entry twice.
			data.clear();
			String[] IMAGES = getActivity().getAssets().list(IMAGES_DIR);
			for (String c : IMAGES) {
				data.add("assets://" + IMAGES_DIR + "/" + c);
			}
			imgs = new ArrayList<ImageView>(data.size());
		} catch (Exception e) {
			e.printStackTrace();
		}
		gantt_fg = View.inflate(getActivity(), R.layout.gantt_fg, null);
		initView();
		return gantt_fg;
	}

	private void initView() {
		WindowManager wm = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		WindowWidth = wm.getDefaultDisplay().getWidth();
		gantt_fg.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		ganttListLayout = ((LinearLayout) gantt_fg.findViewById(R.id.gantt_lv));
		colorSelectView = (ColorSelectView) gantt_fg
				.findViewById(R.id.colorSelectView);
		// This panel hides the width seek bar part of the color selector.
		colorSelectView.setVisibility2WidthSeekBar_RL(View.GONE);
		for (String url : data) {
			addImg(url);
		}
	}

	private void addImg(String url) {
		ImageView imageView = new ImageView(getActivity());
		imageView.setOnClickListener(this);
		imageView
				.setLayoutParams(new ViewGroup.LayoutParams(WindowWidth / 6, WindowWidth / 6));
		imageView.setPadding(10, 10, 10, 10);
		// The tag carries the asset URL that onClick passes to colorFillAction.
		imageView.setTag(url);
		imageView.setBackgroundResource(R.drawable.color_fill_select);
		imgs.add(imageView);
		ImageLoader.getInstance().displayImage(url, imageView);
		ganttListLayout.addView(imageView);
	}

	@Override
	public void onResume() {
		super.onResume();
		colorSelectView.refresh(true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Looks up the URL in data by list position.
		final String path = data.get(position);
		colorFillAction(path);
	}

	/**
	 * The dialog is built once and reused; the file is read on a worker thread and the bitmap is
	 * swapped on the UI thread through the panel's view, so not once the panel is gone.
	 */
	private void colorFillAction(final String path) {
		if (dialog == null)
			dialog = new AlertDialog.Builder(getActivity()).setMessage("加载中").create();
		dialog.show();
		// 运行在非UI线程
		new Thread() {
			public void run() {
				final Bitmap bitmap = BitmapUtil
						.getImageFromAssetsFile(path, gantt_fg.getContext());
				gantt_fg.post(new Runnable() {

					@Override
					public void run() {
						// The previous texture is recycled before it is replaced, which frees its
						// pixels.
						if (drawView.bitmap != null)
							drawView.bitmap.recycle();
						drawView.bitmap = bitmap;
						// Set after the bitmap is in place, so the fill action starts with the new
						// texture.
						drawView.actionClass = Action.MyColorFill.class;
						dialog.dismiss();
					}
				});

			};
		}.start();

	}

	@Override
	public void onClick(View view) {
		// imgs can be null if the asset listing failed; then only the tapped view is marked.
		if (imgs != null)
			for (ImageView i : imgs) {
				i.setSelected(false);
			}
		view.setSelected(true);
		colorFillAction((String) view.getTag());
	}

	@Override
	public void onDrawViewColorChange(int color) {
		if (imgs != null)
			for (ImageView i : imgs) {
				i.setSelected(false);
			}
		// Dropping the texture means later fills use the chosen color.
		drawView.bitmap = null;
	}

	@Override
	public void onDrawViewStrokeWidthChange(int strokeWidth) {

	}

	@Override
	public boolean isUnRegister() {
		return false;
	}

}
