// Stand-in for Universal Image Loader, old API (served versions differ): told about one load.
package com.nostra13.universalimageloader.core;

public interface ImageLoadingListener {

    void onLoadingStarted();

    void onLoadingFailed();

    void onLoadingComplete();
}
