/*
 * Stand-in for the photo-picker library's PhotoSelectorActivity, which no registry serves: a
 * small working replacement. It lists the png and jpg files in external storage's Pictures and
 * DCIM folders; taps pick photos until "key_max" (default 1) are picked, then it returns RESULT_OK
 * with "photoPhath" = the first picked file's absolute path. Back returns RESULT_CANCELED.
 */
package com.photoselector.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoSelectorActivity extends Activity implements AdapterView.OnItemClickListener {
	private final List<String> photos = new ArrayList<String>();
	private final List<String> picked = new ArrayList<String>();
	private int max;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		max = getIntent().getIntExtra("key_max", 1);
		collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
		collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
		ListView listView = new ListView(this);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, photos));
		listView.setOnItemClickListener(this);
		setContentView(listView);
		setResult(RESULT_CANCELED);
	}

	private void collect(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			String name = file.getName().toLowerCase();
			if (file.isDirectory()) {
				collect(file);
			} else if (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg")) {
				photos.add(file.getAbsolutePath());
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String path = photos.get(position);
		if (!picked.contains(path)) {
			picked.add(path);
		}
		if (picked.size() >= max) {
			setResult(RESULT_OK, new Intent().putExtra("photoPhath", picked.get(0)));
			finish();
		}
	}
}
