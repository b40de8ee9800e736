/*
 * Shows the picture named by the "path" extra and lets the user share it to one of five social
 * platforms, open a store page, or go back or home. share() shows a touch-blocking overlay and
 * starts a platform share with this activity as the listener. Each callback posts to the UI thread
 * to hide the overlay and show a toast, and a cancel also closes the screen. Back, while the
 * overlay is visible, and onPause both hide it as well.
 */
package com.elrolin.doodle.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.elrolin.doodle.BaseTitleActivity;
import com.elrolin.doodle.HomePageActivity;
import com.elrolin.doodle.R;

import java.util.HashMap;

public class SaveAndCustomizationActivity extends BaseTitleActivity implements View.OnClickListener,PlatformActionListener{

	private TextView mPath;
	private ImageView mImg;
	String path ;
	private Button mSubmit;
	/**
	 * Overlay shown during a share; it swallows touches and is hidden by any callback, by back,
	 * and by onPause.
	 */
	private View loding;
	private static final int SHARE_SUCCESS = 30;
	private static final int SHARE_FAIL = 31;
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.linearLayout_weibo).setOnClickListener(this);
		findViewById(R.id.linearLayout_friends_moments).setOnClickListener(this);
		findViewById(R.id.linearLayout_Qzone).setOnClickListener(this);
		findViewById(R.id.linearLayout_qq_friends).setOnClickListener(this);
		findViewById(R.id.linearLayout_wechat_friends).setOnClickListener(this);
		findViewById(R.id.go).setOnClickListener(this);
		loding = findViewById(R.id.loding);
		// Returning true consumes every touch, so nothing behind the overlay reacts while a share
		// is running.
		loding.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				return true;
			}
		});
		// loding is looked up before this early return, so onPause and onKeyDown can still use it
		// after a missing path finishes the activity.
		path = getIntent().getStringExtra("path");
		if (path==null) {
			Toast.makeText(this, "没有图像", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		mPath = get(R.id.text_path);
		mImg = get(R.id.img);
		mSubmit = get(R.id.go);
		mImg.setImageURI(Uri.parse(path));
		// Kept for the listener callbacks, whose Runnables need a Context for their toasts.
		context = this;
		// 初始化sdk
		ShareSDK.initSDK(getApplicationContext());
	}

	/**
	 * The cast is unchecked, so the type is inferred from the assignment; a mismatched view type
	 * fails with ClassCastException at the caller's assignment.
	 */
	public <T> T get(int id) {
		return (T) findViewById(id);
	}

	@Override
	public int getLayout() {
		return  R.layout.activity_save_and_customization;
	}

	@Override
	public void initTitleBar() {
		// onClick tells these buttons apart by the ids title_left_iv and title_right_iv.
		titleBarView.setLeftButtonEvent(R.drawable.back_icon, this);
		titleBarView.setRightImageButtonEvent(R.drawable.icon_homepage, this);
		titleBarView.setTitle("保存与定制");
	}

	@Override
	public void onClick(View v) {
		Intent it;
		switch (v.getId()) {
		case R.id.go:
			// Opens the store page with whatever app handles ACTION_VIEW for web links.
			it = new Intent(Intent.ACTION_VIEW, Uri.parse("http://store.example/doodle"));
			startActivity(it);
			break;
		case R.id.linearLayout_wechat_friends:
			share(Wechat.NAME);
			break;
		case R.id.linearLayout_friends_moments:
			share(WechatMoments.NAME);
			break;
		case R.id.linearLayout_weibo:
			share(SinaWeibo.NAME);
			break;
		case R.id.linearLayout_qq_friends:
			share(QQ.NAME);
			break;
		case R.id.linearLayout_Qzone:
			share(QZone.NAME);
			break;
		case R.id.title_left_iv:
			finish();
			break;

		// Opens the home page and closes this screen, so it is not left behind it.
		case R.id.title_right_iv:
			startActivity(new Intent(this,HomePageActivity.class));
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Shows the overlay before anything else. For QQ, the text, title and site fields are left
	 * out, and only the local image path is sent as both the url and the image path with
	 * SHARE_IMAGE.
	 */
	public void share(String name)
	{
		loding.setVisibility(View.VISIBLE);
		Platform.ShareParams sp = new Platform.ShareParams();
		if (name!=QQ.NAME) {
			sp.setText("让画变玩偶吧!");
			sp.setTitle("玩偶大师");
			sp.setTitleUrl("http://store.example/doodle"); // 标题的超链接
			sp.setSite("玩偶大师");
			sp.setSiteUrl("http://store.example/doodle");
		}

		sp.setUrl(path);

		sp.setShareType(Platform.SHARE_IMAGE);
		sp.setImagePath(path);
		// The listener is set before share() so that every result comes back to this activity.
		Platform platform = ShareSDK.getPlatform (context, name);
		platform.setPlatformActionListener (this);

		// 执行图文分享
		platform.share(sp);
	}

	/**
	 * Unlike success or error, a cancel also finishes the activity after hiding the overlay.
	 */
	@Override
	public void onCancel(Platform platform, int action) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, "取消了", Toast.LENGTH_SHORT).show();
				loding.setVisibility(View.GONE);
				finish();
				Log.e("TAG", "取消");
			}
		});
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) 
	{
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(context, "成功了", Toast.LENGTH_SHORT).show();
				loding.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onError(Platform platform, int action, final Throwable t) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, "失败了", Toast.LENGTH_SHORT).show();
				loding.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * While a share is pending, the first back only hides the overlay and is consumed; the next
	 * back goes to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (loding.getVisibility()==View.VISIBLE) {
				loding.setVisibility(View.GONE);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Hides the overlay when the user leaves for the share app, so it is not still showing on
	 * return even if no callback has arrived yet.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		loding.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		// Stops the share SDK that onCreate started, before the activity is torn down.
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}

}
