/*
 * Wraps a title bar found by the head_view id and offers setters for its left, title and right
 * widgets. Either constructor, or setActionBarView, stores the bar and then calls initView, which
 * looks up the child widgets and sets mInit only when the bar is non-null. Each setter and
 * startAnimation checks mInit first, so calls are silently ignored when no bar was found. The int
 * overloads of setLeftTextDrawableAction and setRightButtonEvent resolve resource ids and delegate
 * to the String versions.
 */
package com.elrolin.doodle.view;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrolin.doodle.R;

/**
 * 
 * @see 标题栏View
 * 
 */
public class TitleBarView {

	private Button leftButton;
	private ImageView leftImageView;
	private TextView titleView;
	private Button rightButton;
	private ImageView mIvrightButton;
	private FrameLayout rightFrame;
	private View view;
	/**
	 * Becomes true once initView runs with a non-null bar; the setters check it before touching
	 * any child widget.
	 */
	private boolean mInit = false;

	/**
	 * 
	 * @see 构建
	 * 
	 * @param activity
	 */
	public TitleBarView(Activity activity) {
		view = activity.findViewById(R.id.head_view);
		initView();
	}

	/**
	 * 
	 * @see 构建
	 * 
	 * @param view
	 */
	public TitleBarView(View view) {
		// Searches inside the given view's hierarchy, so the result is null if that hierarchy has
		// no head_view.
		this.view = view.findViewById(R.id.head_view); // 获取布局
		initView();
	}

	/**
	 * 
	 * @see 初始化控件
	 * 
	 */
	public void initView() {
		if (view != null) {
			mInit = true;
			leftButton = (Button) view.findViewById(R.id.title_left_btn); // 返回
			leftImageView = (ImageView) view.findViewById(R.id.title_left_iv);
			titleView = (TextView) view.findViewById(R.id.title_textView); // 标题

			rightButton = (Button) view.findViewById(R.id.title_right_btn); // 右键
			rightFrame = (FrameLayout) view.findViewById(R.id.title_right_fl);
			mIvrightButton = (ImageView) view.findViewById(R.id.title_right_iv);
		}
	}

	/**
	 * 
	 * @see 设置view
	 * 
	 * @param view
	 */
	public void setActionBarView(View view) {
		// The child widgets are looked up again in the new bar.
		this.view = view;
		initView();
	}

	/**
	 * 
	 * @see 设置背景色
	 * 
	 * @param color
	 */
	public void setBackground(int color) {
		if (mInit) {
			view.setBackgroundColor(color);
		}
	}

	/**
	 * 
	 * @see 设置返回按钮的事件和图标
	 * 
	 * @param resId
	 * @param listener
	 */
	public void setLeftButtonEvent(int resId, OnClickListener listener) {
		if (mInit) {
			leftImageView.setVisibility(View.VISIBLE);
			leftImageView.setImageResource(resId);
			leftImageView.setOnClickListener(listener);
		}
	}

	public void setLeftTextDrawableAction(String text, Drawable drawable,
			OnClickListener lis) {
		if (mInit) {
			leftButton.setVisibility(View.VISIBLE);
			leftButton.setText(text);
			leftButton.setOnClickListener(lis);
			// Only the left drawable is set, and its bounds are used as given, so a drawable
			// passed here must already have bounds; the int overload sets them.
			leftButton.setCompoundDrawables(drawable, null, null, null);
		}
	}

	public void setLeftTextDrawableAction(int stringRid, int drawableResid,
			OnClickListener lis) {
		if (!mInit) {
			return;
		}
		String text = null;
		Drawable drawable = null;
		// A zero id means no text, leaving text null.
		if (stringRid != 0) {
			text = view.getContext().getResources().getString(stringRid);
		}
		if (drawableResid != 0) {
			drawable = view.getContext().getResources()
					.getDrawable(drawableResid);
			// Bounds are set to the minimum size so setCompoundDrawables can draw it; for a zero
			// id the drawable stays null and no left icon is shown.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
		}
		setLeftTextDrawableAction(text, drawable, lis);
	}

	/**
	 * 
	 * @see 设置右边按钮的事件和文字
	 * 
	 * @param resId
	 * @param listener
	 */
	public void setRightButtonEvent(int resId, OnClickListener listener) {
		if (mInit) {
			// Resolves the string through the bar's context, then the String overload sets it.
			setRightButtonEvent(
					view.getContext().getResources().getString(resId), listener);
		}
	}

	public void setRightButtonEvent(String name, OnClickListener listener) {
		if (mInit) {
			rightButton.setText(name);
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setOnClickListener(listener);
		}
	}

	/**
	 * 
	 * @see 右边按钮是图片
	 * 
	 * @param resId
	 * @param listener
	 */
	public void setRightImageButtonEvent(int resId, OnClickListener listener) {
		if (mInit) {
			rightFrame.setVisibility(View.VISIBLE);
			mIvrightButton.setImageResource(resId);
			mIvrightButton.setOnClickListener(listener);
			// The same listener goes on the frame and the image, so a tap on either one triggers
			// it.
			rightFrame.setOnClickListener(listener);
			mIvrightButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 
	 * @see 设置ActionBar的标题
	 * 
	 * @param text
	 */
	public void setTitle(String text) {
		if (mInit) {
			titleView.setText(text);
		}
	}

	public void setTitle(int textId) {
		if (mInit) {
			titleView.setText(textId);
		}
	}

	/**
	 * 
	 * @see 标题栏执行动画
	 * 
	 * @param anim
	 */
	public void startAnimation(Animation anim) {
		if (mInit) {
			// Runs the animation on the whole bar, not on a single child widget.
			view.startAnimation(anim);
		}
	}
}
