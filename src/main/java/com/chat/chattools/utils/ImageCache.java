/*
 * Keeps drawables under a string key in two layers. The first is a static LruCache, shared by
 * every instance and bounded by bitmap bytes. The second is this instance's map of weak
 * references. A lookup tries the LRU first, then the weak map, and as a last resort loads the
 * resource id and stores the result in both layers. Removing an entry and clearing the caches also
 * act on both layers.
 */
package com.chat.chattools.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 按key缓存图片，防止重复加载；同时保留弱引用
 * */
@SuppressLint("NewApi")
public class ImageCache {
    private static final String TAG = "ImageCache";

    /**
     * 内存缓存大小（MB）
     */
    public static int DEFAULT_MEM_CACHE_SIZE = 5;

    public static LruCache<String, Drawable> mMemoryCache;

    // 弱引用存储专区
    private final HashMap<String, WeakReference<Drawable>> mRefCache = new HashMap<String, WeakReference<Drawable>>();

    static {
        // The capacity is read once, when the class initializes, so changing
        // DEFAULT_MEM_CACHE_SIZE later does not resize the cache; 5 gives 5 * 1024 * 1024 =
        // 5242880 bytes.
        final int memSize = DEFAULT_MEM_CACHE_SIZE;
        BaseUtil.log(TAG, "Memory cache size = " + memSize + "MB");

        // sizeOf按字节计算，故容量换算为字节
        mMemoryCache = new LruCache<String, Drawable>(memSize * 1024 * 1024) {

            @Override
            protected int sizeOf(String key, Drawable value) {
                // A bitmap counts as row bytes times height, so 400 row bytes and 100 rows count
                // 40000; an animation adds up its bitmap frames; any other drawable counts 0 and
                // never pushes entries out.
                final int size;
                if (value instanceof BitmapDrawable) {
                    Bitmap bm = ((BitmapDrawable) value).getBitmap();
                    if (bm != null) {
                        size = bm.getRowBytes() * bm.getHeight();
                    } else {
                        size = 0;
                    }
                } else if (value instanceof AnimationDrawable) {
                    AnimationDrawable ad = (AnimationDrawable) value;
                    final int num = ad.getNumberOfFrames();
                    int nowSize = 0;
                    for (int i = 0; i < num; i++) {
                        Drawable frame = ad.getFrame(i);
                        if (frame instanceof BitmapDrawable) {
                            Bitmap bm = ((BitmapDrawable) frame).getBitmap();
                            if (bm != null) {
                                nowSize += bm.getRowBytes() * bm.getHeight();
                            }
                        }
                    }
                    size = nowSize;
                } else {
                    size = 0;
                }
                return size;
            }
        };
    }

    public ImageCache(int mem_cache_size) {
    }

    /**
     * 从内存中获取 drawable
     * */
    public Drawable getImageFromMemCache(String url, int resID, Context context) {
        Drawable d = null;
        // 从强引用缓存中获取
        if (mMemoryCache != null) {
            // Removing and re-putting marks the key as most recently used; newDrawable gives each
            // caller its own Drawable sharing the cached constant state.
            d = mMemoryCache.remove(url);
            if (d != null) {
                // Drawable复用
                d = d.getConstantState().newDrawable();
                // 放入缓存头部
                mMemoryCache.put(url, d);
            }
        }
        // The weak map can still hold a drawable the LRU evicted while something else references
        // it; an entry found here is not put back in the LRU, and cleared references are dropped.
        if (d == null) { // 强引用缓存未找到，从弱引用缓存中获取
            WeakReference<Drawable> ref = mRefCache.get(url);
            if (ref != null) {
                d = ref.get();
                if (d == null) {
                    mRefCache.remove(url);
                }
            }
        }
        //加载新图片
        if(d == null) {
            d = context.getResources().getDrawable(resID);
            //添加的缓存
            mMemoryCache.put(url, d);
            mRefCache.put(url, new WeakReference<Drawable>(d));
        }
        return d;
    }

    /**
     * 添加图片至缓存
     * @param data 图片 url  resId 图片 id
     * */
    public void addImageToCache(String data, int resId, Context context) throws Exception {
        // The resource is loaded only when the key is absent; the second check skips the put if
        // the key appeared meanwhile.
        if (mMemoryCache.get(data) == null) {
            Drawable drawable = context.getResources().getDrawable(resId);
            if (mMemoryCache != null && mMemoryCache.get(data) == null) {
                mMemoryCache.put(data, drawable);
                mRefCache.put(data, new WeakReference<Drawable>(drawable));
            }
        }
    }

    /**
     * 移除图片来自所有缓存
     */
    public void removeImageFromCache(String url) {
        if (mRefCache != null) {
            mRefCache.remove(url);
        }
        if (mMemoryCache != null) {
            mMemoryCache.remove(url);
        }
    }

    /** 从磁盘中获取 Drawable.  */
    public Drawable getImageFromDiskCache(String data) {
        // Always returns null; there is no disk layer.
        return null;
    }

    /** 清除所有缓存 */
    public void clearCaches() {
        // Evicting the static LRU empties it for all instances, while only this instance's weak
        // map is cleared.
        mMemoryCache.evictAll();
        mRefCache.clear();
    }
}
