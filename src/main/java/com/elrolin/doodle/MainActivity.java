/*
 * Hosts the doodle canvas. It reads the doodle type and an optional image URI from the launching
 * intent, sets DrawView's static defaults for that type, and loads the image into the DrawView. A
 * result for request 213 carries a file path that is passed to the system crop screen, whose
 * output file is then reloaded into the canvas. The back key first lets DoodleView retract; if the
 * canvas holds actions, a dialog offers exit, save or cancel.
 */
package com.elrolin.doodle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.elrolin.doodle.view.Action;
import com.elrolin.doodle.view.DoodleView;
import com.elrolin.doodle.view.DrawView;

public class MainActivity extends Activity implements View.OnClickListener {
	public static boolean isScale = false;

	private DoodleView doodleView;
	private DrawView drawView;


	/**
	 * Built lazily on the first back press that finds drawn actions, then reused for later
	 * presses.
	 */
	private AlertDialog exitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// DoodleView builds its panels anew with their views; restoring the old ones would need
		// constructors they lack, so the fragments' saved state is not handed on.
		super.onCreate(null);
		setContentView(R.layout.activity_main);

		drawView = (DrawView) findViewById(R.id.drawView);
		doodleView = (DoodleView) findViewById(R.id.doodleView);

		// 设置涂鸦类型
		int type = getIntent().getIntExtra("Doodle_Type", DoodleView.DOODLE_BUTTOM_TYPE_TUYA);
		// DEFAULT_ACTION_CLASS and maxIndex are static, so they apply to every DrawView; any other
		// type value leaves whatever an earlier launch set.
		doodleView.setDoodleType(type);
		switch(type){
		case DoodleView.DOODLE_BUTTOM_TYPE_TUYA:
			DrawView.DEFAULT_ACTION_CLASS = Action.MyPath2.class;
			DrawView.maxIndex = 10;
			break;
		case DoodleView.DOODLE_BUTTOM_TYPE_PINBU:
			DrawView.DEFAULT_ACTION_CLASS = null;
			DrawView.maxIndex = 2;
			break;
		default:
			break;
		}

		// Must follow the switch, because the view copies the static default that the switch has
		// just chosen.
		drawView.actionClass = DrawView.DEFAULT_ACTION_CLASS;

		// The Uri extra wins; otherwise the intent's data string is parsed, and when that is null
		// or empty no initial bitmap is loaded.
		Uri uri = getIntent().getParcelableExtra("bitmap");
		if (uri == null) {
			String strUri = getIntent().getDataString();
			if (!TextUtils.isEmpty(strUri)) {
				uri = Uri.parse(strUri);
			}
		}
		if (uri!=null) {
			drawView.setInitBitmap(uri);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if (requestCode == 213 && resultCode == RESULT_OK) {
			String path = data.getStringExtra("photoPhath");
			startCrop(Uri.parse("file://"+path));
		}
		if (requestCode == CROP_REQUEST_CODE && resultCode == RESULT_OK) {
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					// The crop result is read from the file startCrop named, not from the extras,
					// which are only checked for null; the intent data is the fallback.
					Uri uri = imageUri;
					if (uri == null) {
						String strUri = getIntent().getDataString();
						if (!TextUtils.isEmpty(strUri)) {
							uri = Uri.parse(strUri);
						}
					}
					if (uri != null) {						
						drawView.setInitBitmap(uri);
						// Forces a redraw so the new base bitmap shows at once.
						drawView.invalidate();
					}
				}
			}
		}
	}

	/**
	 * Null until startCrop runs; after that it names the file the crop screen writes to.
	 */
	private Uri imageUri;

	private static final String IMAGE_UNSPECIFIED = "image/*";
	private static final int CROP_REQUEST_CODE = 333;
	/**
	 * Asks any activity handling the crop action to scale the picture and write a JPEG to
	 * imageUri; with return-data false, the image is not sent back inside the result intent.
	 */
	private void startCrop(Uri uri) {
		imageUri = Uri.parse("file:///sdcard/temp.jpg");
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		intent.putExtra("crop", "true");

		intent.putExtra("scale", true);
		// 不以Bitmap形式返回，结果写入imageUri
		intent.putExtra("return-data", false);

		intent.putExtra("output",
				imageUri);
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, CROP_REQUEST_CODE);
	}

	@Override
	public void onClick(View v) {

	}





	/**
	 * Back is consumed whenever retract() reports that it handled the key or a confirm dialog is
	 * shown. A null event (a direct call rather than a real key) finishes the activity. Everything
	 * else goes to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if(doodleView.retract()) return true;
			if (drawView.actions.size()>0) {
				if (exitDialog == null) {
					exitDialog = new AlertDialog.Builder(this)
							.setTitle("退出")
							.setMessage("是否放弃当前画布?")
							.setNegativeButton("取消", null)
							.setPositiveButton("退出", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The dialog is dismissed after finish() is called, so it does
									// not outlive the activity.
									finish();
									dialog.dismiss();
								}
							})
							.setNeutralButton("保存", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// save(true) finishes the activity once the picture is
									// written; after a failure the canvas stays open.
									try {
										doodleView.save(true);
									} catch (RuntimeException e) {
										e.printStackTrace();
										Toast.makeText(MainActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
									}
								}
							})
							.create();
				}
				exitDialog.show();
				return true;
			}
		}
		if (event == null) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override 
	protected void onDestroy() {
		super.onDestroy (); 
	}

}
