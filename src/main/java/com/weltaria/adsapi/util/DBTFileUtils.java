/*
 * Caches ad logos as PNG files named after the logo URL. It prefers app-specific external storage
 * and falls back to internal files when that storage is unavailable.
 */
package com.weltaria.adsapi.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 广告logo的本地存储，文件名由地址生成
 */
public class DBTFileUtils {

	private static File logoFile(Context context, String url) {
		File dir = context.getExternalFilesDir("dbtlogo");
		if (dir == null) {
			dir = new File(context.getFilesDir(), "dbtlogo");
		}
		dir.mkdirs();
		// The name is the hex form of url.hashCode(), so a hash of -1 gives ffffffff.png, and two
		// URLs with the same hash share one file.
		return new File(dir, Integer.toHexString(url.hashCode()) + ".png");
	}

	public static void saveLogo2SDcard(Context context, String url, Bitmap bitmap) {
		try (FileOutputStream out = new FileOutputStream(logoFile(context, url))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			DBTLogUtils.e("saveLogo2SDcard ", e.toString());
		}
	}

	/** 本地的logo，没有时为null */
	public static Bitmap getImagefile(Context context, String url) {
		File file = logoFile(context, url);
		// Gives null when no file exists; decodeFile also gives null if the file cannot be
		// decoded.
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}
}
