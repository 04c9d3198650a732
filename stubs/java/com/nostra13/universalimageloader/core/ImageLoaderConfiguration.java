// Stand-in for Universal Image Loader, old API (served versions differ): the loader's settings.
package com.nostra13.universalimageloader.core;

import android.content.Context;

public final class ImageLoaderConfiguration {

    final int maxImageWidthForMemoryCache;
    final int maxImageHeightForMemoryCache;
    final int httpConnectTimeout;
    final int httpReadTimeout;
    final int threadPoolSize;
    final int threadPriority;
    final DisplayImageOptions defaultDisplayImageOptions;

    private ImageLoaderConfiguration(Builder builder) {
        maxImageWidthForMemoryCache = builder.maxImageWidthForMemoryCache;
        maxImageHeightForMemoryCache = builder.maxImageHeightForMemoryCache;
        httpConnectTimeout = builder.httpConnectTimeout;
        httpReadTimeout = builder.httpReadTimeout;
        threadPoolSize = builder.threadPoolSize;
        threadPriority = builder.threadPriority;
        defaultDisplayImageOptions = builder.defaultDisplayImageOptions;
    }

    public static class Builder {
        /**
         * Both maxima start at 0, which turns downscaling off in this stub, unlike the library,
         * which falls back to the device's screen size.
         */
        private int maxImageWidthForMemoryCache;
        private int maxImageHeightForMemoryCache;
        private int httpConnectTimeout = 5000;
        private int httpReadTimeout = 20000;
        private int threadPoolSize = 3;
        private int threadPriority = Thread.NORM_PRIORITY - 1;
        private DisplayImageOptions defaultDisplayImageOptions = DisplayImageOptions.createSimple();

        /**
         * The context is ignored here; the library uses it for defaults such as the screen size.
         */
        public Builder(Context context) {
        }

        /** Images are scaled down by powers of two to about this width; 0 keeps them whole. */
        public Builder maxImageWidthForMemoryCache(int width) {
            maxImageWidthForMemoryCache = width;
            return this;
        }

        public Builder maxImageHeightForMemoryCache(int height) {
            maxImageHeightForMemoryCache = height;
            return this;
        }

        /** Milliseconds. */
        public Builder httpConnectTimeout(int timeout) {
            httpConnectTimeout = timeout;
            return this;
        }

        /** Milliseconds. */
        public Builder httpReadTimeout(int timeout) {
            httpReadTimeout = timeout;
            return this;
        }

        public Builder threadPoolSize(int size) {
            threadPoolSize = size;
            return this;
        }

        /** A java.lang.Thread priority (1..10). */
        public Builder threadPriority(int priority) {
            threadPriority = priority;
            return this;
        }

        /** Accepted; the stand-in keeps one image per URL anyway. */
        public Builder denyCacheImageMultipleSizesInMemory() {
            return this;
        }

        public Builder defaultDisplayImageOptions(DisplayImageOptions options) {
            defaultDisplayImageOptions = options;
            return this;
        }

        public ImageLoaderConfiguration build() {
            return new ImageLoaderConfiguration(this);
        }
    }
}
