/*
 * Stores bitmaps as PNG files named by their key in one directory on external storage and decodes
 * them back, returning null when the file is absent. clearCache empties that directory.
 */
package com.zenretro.zhuanjifenbao.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片文件缓存，存放在SD卡上
 */
public class ImageFileCache {
	private static final String CACHE_DIR = "zhuanjifenbao/imagecache";

	private static File getDir() {
		return new File(Environment.getExternalStorageDirectory(), CACHE_DIR);
	}

	public Bitmap getImage(String key) {
		// The key is used directly as a file name, so it must not contain path separators.
		File file = new File(getDir(), key);
		if (!file.exists())
			return null;
		return BitmapFactory.decodeFile(file.getPath());
	}

	public void saveBitmap(Bitmap bitmap, String key) {
		File dir = getDir();
		if (!dir.exists() && !dir.mkdirs())
			return;
		try {
			// 先写临时文件再改名，读取时不会读到写了一半的图片
			File tmp = File.createTempFile(key, ".tmp", dir);
			FileOutputStream out = new FileOutputStream(tmp);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			tmp.renameTo(new File(dir, key));
		} catch (Exception e) {}
	}

	public static void clearCache() {
		File[] files = getDir().listFiles();
		if (files != null) {
			// Every file in the directory is deleted, including any leftover temporary files.
			for (File file : files)
				file.delete();
		}
	}
}
