/*
 * Hides the soft keyboard for a view's window, or toggles it with a forced show, both through the
 * system InputMethodManager.
 */
package com.elrolin.doodle.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘的显示与隐藏
 */
public class SoftInputUtil {

	public static void hideSoftInputFromWindow(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The view must be attached to a window for its token to mean anything. Flag 0 hides the
		// keyboard however it was shown.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showSoftInput(Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// This is a toggle: if the keyboard is already up, the call hides it.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}
}
