package com.elrolin.doodle.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {

	private static final String ASSETS = "assets://";

	/**
	 * 读取 assets 中的图片, 路径形如 assets://dir/name ; 读不到时返回 null
	 */
	public static Bitmap getImageFromAssetsFile(String path, Context context) {
		if (path.startsWith(ASSETS)) {
			path = path.substring(ASSETS.length());
		}
		try {
			InputStream is = context.getAssets().open(path);
			try {
				// decodeStream yields null for data it cannot decode, so a null result means
				// either a missing asset or unreadable image data.
				return BitmapFactory.decodeStream(is);
			} finally {
				// The stream is closed even when decoding throws.
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
