/*
 * Keeps one process-wide Universal Image Loader subclass and configures it through init2. init2
 * sets the default display options, a 5 MB in-memory LRU cache, a disk cache under the app cache
 * path and a context-aware downloader. init2 must run before images are loaded. After release
 * clears the singleton, the next getInstance builds a fresh loader that needs init2 again.
 */
package com.lorvelix.image;

import com.lorvelix.campus.QDApplication;
import com.lorvelix.util.StorageUtils;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.io.File;

/**
 * 图片管理类，可管理多种统一的图片情况
 */
public class AppImageLoader extends ImageLoader {

    /**
     * Uses double-checked locking on the volatile instance field, so only the first concurrent
     * callers take the class lock.
     */
    public static AppImageLoader getInstance() {
        if (instance == null) {
            synchronized (AppImageLoader.class) {
                if (instance == null) {
                    instance = new AppImageLoader();
                }
            }
        }
        return instance;
    }

    private int threadPoolSize = 10;
    private int threadPriority = 12;
    private static volatile AppImageLoader instance;

    protected AppImageLoader() {
        super();
    }

    public synchronized void init2(DisplayImageOptions defaultOptions, BitmapProcessor bitmapProcessor) {
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration
                .Builder(QDApplication.getAppContext())
                .defaultDisplayImageOptions(defaultOptions)
                .memoryCache(new LruMemoryCache(5 * 1024 * 1024))
                .memoryCacheSize(5 * 1024 * 1024)
                .diskCacheExtraOptions(1920, 1920, bitmapProcessor)
                .imageDownloader(new ContextImageDownloader(QDApplication.getAppContext()));
        try {
            // The name is appended by plain string concatenation, so the cache path must end with
            // a separator for uil-images to be a subdirectory.
            File cacheDir = new File(StorageUtils.getCachePath() + "uil-images");
            // Uses a 50 MB, 300-file LRU limit, with the cache root itself as the reserve
            // directory. If the constructor throws, the builder is left without an explicit disk
            // cache.
            builder.diskCache(new LruDiskCache(cacheDir,
                    new File(StorageUtils.getCachePath()),
                    DefaultConfigurationFactory.createFileNameGenerator(),
                    50 * 1024 * 1024, 300));
        } catch (Exception e) {
            e.printStackTrace();
        }
        init(builder.build());
    }

    public void release() {
        instance = null;
    }
}
