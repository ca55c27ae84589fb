/*
 * Static holder for the app's single Volley RequestQueue, run over the shared OkHttp client, plus
 * two image loaders. init must run first: addRequest and cancelAll use the queue directly, and the
 * getters throw IllegalStateException until it has run. addRequest tags requests so cancelAll can
 * drop every pending request of one owner, and fires the listener's onStart for PostRequest and
 * StringRequest.
 */
package com.evtetra.finance.tool;

import android.content.Context;
import android.graphics.Bitmap;

import com.evtetra.finance.network.PostRequest;
import com.evtetra.finance.network.ResponseListener;
import com.evtetra.finance.okhttp.OkHttpUtils;
import com.evtetra.finance.okhttp.impl.OkHttpStack;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.evtetra.finance.volley.toolbox.BitmapCache;
import com.android.volley.toolbox.ImageLoader;
import com.evtetra.finance.volley.toolbox.LruImageCache;
import com.evtetra.finance.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.concurrent.TimeUnit;

public class RequestManager {
	private static RequestQueue mRequestQueue;
	private static ImageLoader mImageLoader;
	private  static ImageLoader bitmapImageLoader;

	private RequestManager(){

	}
	/**
	 * 10 MiB (10,485,760 bytes) on disk for the image cache.
	 */
	private static int DISK_IMAGECACHE_SIZE = 1024*1024*10;
	private static Bitmap.CompressFormat DISK_IMAGECACHE_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;
	/**
	 * PNG is lossless, so this quality value has no effect.
	 */
	private static int DISK_IMAGECACHE_QUALITY = 100;

	public static void init(Context context){
		// 5 × 60000 ms gives a five-minute connect timeout.
		OkHttpUtils.getInstance().debug("testDebug").setConnectTimeout(5*60000,
				TimeUnit.MILLISECONDS);
		mRequestQueue= Volley.newRequestQueue(context, new OkHttpStack
				(OkHttpUtils.getInstance().getOkHttpClient()));
		int maxmemory=(int)Runtime.getRuntime().maxMemory();
		// Memory cache gets an eighth of the heap limit, e.g. 256 MiB max gives 32 MiB.
		int cacheSize=maxmemory/8;
		mImageLoader=new ImageLoader(mRequestQueue, new LruImageCache(context,
				cacheSize, "bitmap",
				DISK_IMAGECACHE_SIZE, DISK_IMAGECACHE_COMPRESS_FORMAT,
				DISK_IMAGECACHE_QUALITY));
	}


	public static RequestQueue getRequestQueue(){
		if(mRequestQueue!=null){
			return mRequestQueue;
		}else{
			throw new IllegalStateException("RequestQueue not initialized");
		}

	}



	public static  void addRequest(Request<?> request,Object tag){
		if (tag != null) {
			request.setTag(tag);
		}
		mRequestQueue.add(request);
		// onStart fires only after the request is queued, and only for the two request types that
		// expose a ResponseListener.
		if(request instanceof PostRequest){
			((PostRequest) request).getmListener().onStart();
		}else if(request instanceof StringRequest){
			ResponseListener responseListener = ((StringRequest) request).getListener();
			// A StringRequest may carry no listener, so it is checked before onStart.
			if(responseListener!=null){
				responseListener.onStart();
			}
		}
	}



	public static void cancelAll(Object tag){
		mRequestQueue.cancelAll(tag);
	}

	public static ImageLoader getImageLoader(){
		if(mImageLoader!=null){
			return mImageLoader;
		}else
			throw new IllegalStateException("ImageLoader not initialized");


	}

	//初始化一个加载Bitmap加载器   ；单例模式
	public static ImageLoader getBitmapImageLoader() {
		// Created on first call; the second check inside the lock stops two threads from each
		// creating a loader, and getRequestQueue makes this throw before init.
		if(bitmapImageLoader == null){
			synchronized (RequestManager.class) {
				if(bitmapImageLoader == null) {
					bitmapImageLoader = new ImageLoader(getRequestQueue(), new BitmapCache());
				}
			}
		}
		return bitmapImageLoader;
	}

}
