/*
 * Keeps decoded bitmaps in one process-wide LruCache shared by every instance. The first
 * constructor sizes it, and later instances reuse it.
 */
package com.zenretro.zhuanjifenbao.helper;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片内存缓存
 */
public class ImageMemoryCache {
	private static LruCache<String, Bitmap> cache;

	public ImageMemoryCache(Context context) {
		synchronized (ImageMemoryCache.class) {
			if (cache == null) {
				int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
				// The budget is an eighth of the memory class in bytes, weighed by byte count: a
				// 64 MB class allows 8 MB, about two 1024 by 1024 ARGB bitmaps.
				cache = new LruCache<String, Bitmap>(1024 * 1024 * memClass / 8) {
					@Override
					protected int sizeOf(String key, Bitmap bitmap) {
						return bitmap.getByteCount();
					}
				};
			}
		}
	}

	public Bitmap getBitmapFromCache(String key) {
		return cache.get(key);
	}

	public void addBitmapToCache(String key, Bitmap bitmap) {
		if (key != null && bitmap != null)
			cache.put(key, bitmap);
	}

	public static void clearCache() {
		if (cache != null)
			cache.evictAll();
	}
}
