/*
 * Keeps decoded bitmaps in memory under string keys, capped at an eighth of the app's heap class.
 * getInstance hands out the one shared engine, and init sizes and builds the LruCache once.
 * addBitmapToMemoryCache and getBitmapFromMemCache both work on that same mMemoryCache, which
 * LruCache trims least recently used first once the byte total passes the cap.
 */
package com.lansanix.bitmap;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.lansanix.utils.Logger;

/**
 * Process-wide in-memory bitmap cache. init must run before add or get, because mMemoryCache is
 * null until then.
 */
public class BitmapCacheEngine {
	
	private final static String TAG="BitmapCacheEngine";
	
	private static BitmapCacheEngine mBitmapCacheEngine=null;
	
	/**
	 * Becomes true on the first init call and then stays true.
	 */
	private boolean isInit=false;
	
	private LruCache<String, Bitmap> mMemoryCache;
	
	private BitmapCacheEngine(){
		
	}
	
	/**
	 * Synchronized, so two threads asking at once cannot create two instances.
	 */
	public static synchronized BitmapCacheEngine getInstance(){
		if(mBitmapCacheEngine==null){
			mBitmapCacheEngine=new BitmapCacheEngine();
		}
		return mBitmapCacheEngine;
	}
	
	/**
	 * Only the first call builds the cache. Later calls, with any context, change nothing.
	 */
	public void init(Context context){
		if(!isInit){
			isInit=true;
			//获取这段内存的大小
			ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);  
		    // getMemoryClass gives the per-app heap limit in megabytes.
		    int memClass = am.getMemoryClass();
			// The heap class is in megabytes and the cache takes an eighth of it, so 64 gives
			// 1024 * 1024 * 64 / 8 = 8,388,608 bytes as the cache limit.
			int maxSize = 1024 * 1024 * memClass / 8;
			
			mMemoryCache = new LruCache<String, Bitmap>(maxSize) {  
	            // Sizes are counted in bytes so they match maxSize. A 100-row bitmap with 400
	            // bytes per row counts as 40,000.
	            @Override  
	            protected int sizeOf(String key, Bitmap bitmap) {  
	                // 这个方法会在每次存入缓存的时候调用  
	                return bitmap.getRowBytes() * bitmap.getHeight();  
	            }  
	  
	        };
		}
	}
	
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// An existing entry for the key is kept and the new bitmap is not stored. A null bitmap is
		// never stored.
		Bitmap b=getBitmapFromMemCache(key);
		if(b==null && bitmap!=null){
			mMemoryCache.put(key, bitmap);
			Logger.d(TAG, "mMemoryCache.size:"+mMemoryCache.size()+"/"+mMemoryCache.maxSize());
		}
   }  
	
	/**
	 * Returns null for a key that was never stored or has been evicted. A hit also marks the entry
	 * as recently used, which moves it to the back of the eviction order.
	 */
	public Bitmap getBitmapFromMemCache(String key) {  
        return mMemoryCache.get(key);  
   }  
}
