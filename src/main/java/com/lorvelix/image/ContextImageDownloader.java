package com.lorvelix.image;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

/**
 * The image loader's downloader, bound to the application context. The base class already
 * serves every scheme the app displays: http(s) storage urls (following their redirects),
 * file://, assets://, drawable:// and content://, the last three through this context.
 */
public class ContextImageDownloader extends BaseImageDownloader {

    public ContextImageDownloader(Context context) {
        super(context);
    }
}
