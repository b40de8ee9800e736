/*
 * Writes a bitmap as a PNG file into the app's external pictures directory, the same directory the
 * gallery lists.
 */
package com.elrolin.doodle.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SaveBitmapUtil {

	/**
	 * 应用在外部存储上的图片目录, 画廊也从这里读取
	 */
	public static File getSaveDir(Context context) {
		// getExternalFilesDir returns null when shared storage is not available.
		return context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
	}

	/**
	 * 把图像写成 png 文件, 返回文件的绝对路径
	 */
	public static String saveFile(Bitmap bitmap, String name, Context context) throws IOException {
		File dir = getSaveDir(context);
		// Throws when the directory is null, or when it does not exist and cannot be created. A
		// plain file at that path passes this check and fails at FileOutputStream instead, which
		// is also an IOException.
		if (dir == null || (!dir.exists() && !dir.mkdirs())) {
			throw new IOException("无法创建目录");
		}
		// An existing file with the same name is overwritten.
		File file = new File(dir, name + ".png");
		FileOutputStream out = new FileOutputStream(file);
		try {
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		return file.getAbsolutePath();
	}
}
