package com.cylelio.utils;

import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Universal Image Loader shortcuts. Server paths are relative to the image host; file:// and
 * http(s) addresses are used as they are. An empty address or a failed load shows defaultRes.
 */
public class UILUtils {
    private static final String IMAGE_HOST = "http://images.example";

    public static void loadImg(String uri, ImageView imageView, int defaultRes) {
        ImageLoader.getInstance().displayImage(getHoleUri(uri), imageView, options(defaultRes).build());
    }

    public static void loadRoundImg(String uri, ImageView imageView, int defaultRes, int radius) {
        DisplayImageOptions options = options(defaultRes).displayer(new RoundedBitmapDisplayer(radius)).build();
        ImageLoader.getInstance().displayImage(getHoleUri(uri), imageView, options);
    }

    /** Full address of an image path; "" for null or "". */
    public static String getHoleUri(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        if (path.startsWith("file://") || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return IMAGE_HOST + path;
    }

    private static DisplayImageOptions.Builder options(int defaultRes) {
        return new DisplayImageOptions.Builder().showImageOnLoading(defaultRes)
                .showImageForEmptyUri(defaultRes).showImageOnFail(defaultRes)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true);
    }
}
