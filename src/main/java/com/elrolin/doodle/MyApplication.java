/*
 * Keeps a static handle to the application and configures the global ImageLoader singleton once,
 * when the process starts, so later callers such as the gallery adapter can use
 * ImageLoader.getInstance(). The defaults set here cover every display: a placeholder shown while
 * loading and on failure, memory and disk caching, and RGB_565 bitmaps.
 */
package com.elrolin.doodle;

import android.app.Application;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

public class MyApplication extends Application {

	private static MyApplication app;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the loader setup; getApplication() returns null until this runs.
		app = this;
		initImageLoader();
	}

	public static MyApplication getApplication(){
		return app;
	}

	private void initImageLoader(){
		// RGB_565 uses 2 bytes per pixel, so a 400x400 image takes 320,000 bytes instead of
		// 640,000 with ARGB_8888.
		DisplayImageOptions defaultOption = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loding)
				.showImageOnFail(R.drawable.loding)
                .cacheInMemory(true)
				.cacheOnDisk(true)
                .resetViewBeforeLoading(true)
				.considerExifParams(false)
				.bitmapConfig(Bitmap.Config.RGB_565)  
				.build();
		// Decoded images are capped at 400x400 for caching. The memory cache is an LRU of 2 * 1024
		// * 1024 = 2,097,152 bytes. LIFO loads the most recently requested image first. Only one
		// size per URI is kept in memory, and disk file names come from the URI's hash code.
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this)
				.memoryCacheExtraOptions(400, 400) // default = device screen dimensions
				.diskCacheExtraOptions(400, 400, null)
				.threadPoolSize(5)
				.threadPriority(5)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024)
				.memoryCacheSizePercentage(13)
				.diskCache(new UnlimitedDiscCache(StorageUtils.getCacheDirectory(this, true)))
				.diskCacheSize(50 * 1024 * 1024)
				.diskCacheFileCount(100)
				.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
	            .defaultDisplayImageOptions(defaultOption)
				.build();
		// This must run before any displayImage call.
		ImageLoader.getInstance().init(configuration);
	}
}
