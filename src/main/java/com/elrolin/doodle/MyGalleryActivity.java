/*
 * Lists the absolute paths of all entries in the save directory in a grid. A tap reopens
 * MainActivity with that entry's file Uri under the bitmap extra. The list is filled once in
 * onCreate and shared by the adapter and the click handler, so a grid position and a list index
 * name the same file.
 */
package com.elrolin.doodle;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.elrolin.doodle.util.SaveBitmapUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的画廊: 列出保存过的图片, 点击后在其上继续涂鸦
 */
public class MyGalleryActivity extends Activity implements AdapterView.OnItemClickListener {
	private List<String> list = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mygallery);
		// listFiles gives null when the path is not a readable directory, and the grid then starts
		// empty.
		File[] files = SaveBitmapUtil.getSaveDir(this).listFiles();
		if (files != null) {
			// The order is whatever listFiles returns, which File does not promise to sort.
			for (File file : files) {
				list.add(file.getAbsolutePath());
			}
		}
		GridView gridView = (GridView) findViewById(R.id.gridView_gallery);
		gridView.setAdapter(new MyGalleryAdapter(this, list));
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, MainActivity.class);
		// The position indexes list directly because the adapter was built from this same list.
		intent.putExtra("bitmap", Uri.fromFile(new File(list.get(position))));
		startActivity(intent);
	}
}
