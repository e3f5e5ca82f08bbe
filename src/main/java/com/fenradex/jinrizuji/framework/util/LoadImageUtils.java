/*
 * Shows a network image in an ImageView through Universal Image Loader's singleton. One
 * placeholder resource covers loading, an empty address and failure.
 */
package com.fenradex.jinrizuji.framework.util;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 网络图片加载（Universal Image Loader，SApplication 中初始化）
 */
public class LoadImageUtils {

    private LoadImageUtils() {
        /* cannot be instantiated */
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static ImageLoader getImageLoader() {
        return ImageLoader.getInstance();
    }

    /**
     * 加载图片，加载中、地址为空和加载失败时都显示 resId
     */
    public static void downImage(String url, ImageView imageView, int resId) {
        // A new options object is built on each call. Images go into both the memory cache and the
        // disk cache, so a repeat of the same URL need not touch the network.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(resId)
                .showImageForEmptyUri(resId)
                .showImageOnFail(resId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }
}
