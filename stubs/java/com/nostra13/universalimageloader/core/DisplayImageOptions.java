// Stand-in for Universal Image Loader, old API (served versions differ): how one image is shown.
package com.nostra13.universalimageloader.core;

public final class DisplayImageOptions {

    final int stubImage;
    final int imageForEmptyUrl;
    final boolean cacheInMemory;

    private DisplayImageOptions(Builder builder) {
        stubImage = builder.stubImage;
        imageForEmptyUrl = builder.imageForEmptyUrl;
        cacheInMemory = builder.cacheInMemory;
    }

    /** No stub images, no caching. */
    public static DisplayImageOptions createSimple() {
        return new Builder().build();
    }

    public static class Builder {
        private int stubImage;
        private int imageForEmptyUrl;
        private boolean cacheInMemory;

        /** Drawable shown while the image loads. */
        public Builder showStubImage(int drawableId) {
            stubImage = drawableId;
            return this;
        }

        /** Drawable shown for a null or empty URL. */
        public Builder showImageForEmptyUrl(int drawableId) {
            imageForEmptyUrl = drawableId;
            return this;
        }

        public Builder cacheInMemory() {
            cacheInMemory = true;
            return this;
        }

        /** Accepted; the stand-in keeps no disc cache. */
        public Builder cacheOnDisc() {
            return this;
        }

        public DisplayImageOptions build() {
            return new DisplayImageOptions(this);
        }
    }
}
