/*
 * Keeps a static reference to the running Application and sets up the global Universal Image
 * Loader once, when the process starts and before any activity uses it.
 */
package com.galvetor.jfr;

import android.app.Application;
import android.content.Intent;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

public class MyApplication extends Application {

	/**
	 * Null until onCreate has run; getInstance returns it as is.
	 */
	private static MyApplication instance;
	@Override
	public void onCreate() {
		super.onCreate();
		
		instance = this;
		iniImageLoader();
	}
	
	public static MyApplication getInstance(){
		return instance;
	}

	/**
	 * Broadcasts the action_finish_activity action; OrderDetailActivity calls this after it shows
	 * an order.
	 */
	public void removePhotoActivity(){
		sendBroadcast(new Intent("action_finish_activity"));
	}
	
	private void iniImageLoader(){
		StorageUtils.getCacheDirectory(this);
		// The memory cache is 2*1024*1024*5 = 10,485,760 bytes (10 MiB) and the disk cache 50 MiB.
		// Downloads use a 10 s connect timeout and a 30 s read timeout, five threads at priority
		// NORM_PRIORITY - 2 = 3, and LIFO order, so the newest requests load first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
		.memoryCacheExtraOptions(800, 800)
		.threadPoolSize(5)
		.threadPriority(Thread.NORM_PRIORITY - 2)
		.denyCacheImageMultipleSizesInMemory()
		.diskCacheFileNameGenerator(new Md5FileNameGenerator())
		.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024 * 5))
		.memoryCacheSize(2 * 1024 * 1024 * 5)
		.diskCacheSize(50 * 1024 * 1024)
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.imageDownloader(new BaseImageDownloader(this, 10 * 1000, 30 * 1000))
		.writeDebugLogs()
		.build();

		
		ImageLoader.getInstance().init(config);
	} 
}
