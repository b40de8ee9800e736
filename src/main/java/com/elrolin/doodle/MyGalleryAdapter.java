/*
 * Adapts a list of file paths into image cells three to a row. Each cell's size comes from the
 * parent's width, and ImageLoader loads the image from disk with the defaults set in
 * MyApplication.
 */
package com.elrolin.doodle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MyGalleryAdapter extends BaseAdapter{

	List<String> list;
	private ImageLoader imageLoader;
	private LayoutInflater inflater;
	private Context context;

	public MyGalleryAdapter(Context context, List<String> list) {
		super();
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.list = list;
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// The layout's root must be an ImageView, because the same view is cast for
			// displayImage below.
			view = inflater.inflate(R.layout.item_mygallery, null);
		}
		// The width is a third of the parent, and the height keeps a 237:342 ratio. Multiplying
		// before dividing keeps the integer ratio from collapsing to 1. For a parent 720 wide:
		// 720*342/237 = 1038, then /3 = 346 tall and 240 wide. A parent not yet laid out gives
		// 0x0.
		view.setLayoutParams(new AbsListView.LayoutParams(parent.getWidth() / 3,parent.getWidth() * 342/237 / 3));
		// Recycled views are handed the new URI, and the loading placeholder covers the old
		// picture until the load finishes.
		imageLoader.displayImage("file://"+list.get(position), (ImageView)view);
		return view;
	}

}
