/*
 * Memory cache for Volley's ImageLoader, keyed by URL and measured in kilobytes. The capacity is
 * one eighth of the heap limit: a 256 MB maxMemory is 262144 KB, giving 32768 KB.
 */
package com.meldetor.danmu.app.net.base;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley ImageLoader 的内存缓存，大小为可用内存的 1/8。
 */
public class LruBitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public LruBitmapCache() {
        super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Reports each bitmap in kilobytes, the same unit as the capacity, so eviction adds up
        // correctly.
        return value.getByteCount() / 1024;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
