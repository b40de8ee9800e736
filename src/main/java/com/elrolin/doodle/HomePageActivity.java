/*
 * Home screen with three entries. The doodle and patchwork entries both open MainActivity, passing
 * one of DoodleView's two button types as an int under the Doodle_Type extra. The gallery entry
 * opens MyGalleryActivity with no extra.
 */
package com.elrolin.doodle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elrolin.doodle.view.DoodleView;

/**
 * 首页: 涂鸦玩偶, 拼布玩偶, 我的画廊
 */
public class HomePageActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_homepage);
		findViewById(R.id.tuyawanou).setOnClickListener(this);
		findViewById(R.id.pinbuwanou).setOnClickListener(this);
		findViewById(R.id.wodehualang).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the three ids registered in onCreate reach this switch, and each starts exactly one
		// activity.
		switch (v.getId()) {
		case R.id.tuyawanou:
			// The tests start MainActivity with this same Doodle_Type key and an int type, so a
			// renamed key must change in both places.
			startActivity(new Intent(this, MainActivity.class).putExtra("Doodle_Type", DoodleView.DOODLE_BUTTOM_TYPE_TUYA));
			break;
		case R.id.pinbuwanou:
			startActivity(new Intent(this, MainActivity.class).putExtra("Doodle_Type", DoodleView.DOODLE_BUTTOM_TYPE_PINBU));
			break;
		case R.id.wodehualang:
			startActivity(new Intent(this, MyGalleryActivity.class));
			break;
		}
	}
}
