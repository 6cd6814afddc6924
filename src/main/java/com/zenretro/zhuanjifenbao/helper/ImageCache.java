/*
 * Looks up a bitmap by tag in memory first, then in the file cache. If both miss, it downloads the
 * image from the URL on a new thread. A hit is returned at once, and a file hit is also copied
 * into memory. On a miss the method returns null; once a download succeeds, the image is saved to
 * both caches and handed to the callback through a Handler.
 */
package com.zenretro.zhuanjifenbao.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

/**
 * 图片缓存
 */
@SuppressLint("HandlerLeak")
public class ImageCache {
	
	private ImageMemoryCache memoryCache;
	private ImageFileCache fileCache;
	
	public ImageCache(Context ctx){
		memoryCache = new ImageMemoryCache(ctx);
		fileCache = new ImageFileCache();
	}
	
	public  Bitmap getBitmap(final String url,final String tag, ImageCallback callback) {
		
		final ImageCallback imageCallback = callback;
		
		// The no-argument Handler binds to the calling thread's Looper. getBitmap must therefore
		// run on a thread that has one, and the callback runs on that thread.
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message message) {
				imageCallback.imageLoaded(url,tag, (Bitmap) message.obj);
			}
		};
		
		Bitmap bitmap = this.memoryCache.getBitmapFromCache(tag);
		// The callback fires only for downloaded images; cache hits reach the caller only through
		// the return value.
		if (bitmap == null) {
			bitmap = this.fileCache.getImage(tag);
			
			if (bitmap == null) {
				// get it from http
				new Thread() {
					public void run() {
						// load data
						Bitmap bmp = ImageGetFromHttp.downloadBitmap(url);
						// If the download yields null, no callback is sent and the caller keeps
						// the null it already received.
						if (bmp != null) {
							fileCache.saveBitmap(bmp, tag);
							memoryCache.addBitmapToCache(tag, bmp);
							Message message = handler.obtainMessage(0, bmp);
							// sent data to handler
							handler.sendMessage(message);
						} 
					}
				}.start();
			}else{
				memoryCache.addBitmapToCache(tag, bitmap);
			}
		}
		
		return bitmap;
	}
	
	/**
	 * Static, so it clears both caches for every ImageCache instance.
	 */
	public static void clearCache() {
		ImageMemoryCache.clearCache();
		ImageFileCache.clearCache();
	}
	
	public interface ImageCallback {
		public void imageLoaded(String url,String tag, Bitmap imageDrawable);
	}
}
