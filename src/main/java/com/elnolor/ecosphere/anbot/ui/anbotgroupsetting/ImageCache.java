package com.elnolor.ecosphere.anbot.ui.anbotgroupsetting;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of the archive thumbnails, keyed by file path; getBitmap returns null on a miss.
 */
public class ImageCache {
	private static ImageCache imageCache;
	private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	public static synchronized ImageCache getImageCache() {
		if (imageCache == null) {
			imageCache = new ImageCache();
		}
		return imageCache;
	}

	public Bitmap getBitmap(String path) {
		return path == null ? null : cache.get(path);
	}
}
