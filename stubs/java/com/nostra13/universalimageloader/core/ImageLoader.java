// Stand-in for Universal Image Loader, old API (served versions differ): shows the stub image at
// once, downloads the URL on a worker thread, keeps a memory cache (URL -> Bitmap) and sets the
// bitmap on the main thread if the ImageView still wants that URL. No disc cache.
package com.nostra13.universalimageloader.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

    private static final String TAG = ImageLoader.class.getSimpleName();
    private static ImageLoader instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * This map only grows and never evicts, unlike the library's memory cache, which is limited in
     * size and drops entries when it is full.
     */
    private final Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<>());
    /** The URL each ImageView waits for; touched on the main thread only. */
    private final Map<ImageView, String> wantedUrls = new WeakHashMap<>();
    private ImageLoaderConfiguration configuration;
    private ExecutorService executor;

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /** The first configuration stays; later ones are ignored. */
    public synchronized void init(ImageLoaderConfiguration config) {
        if (configuration != null) {
            Log.w(TAG, "already initialized, configuration ignored");
            return;
        }
        configuration = config;
        executor = Executors.newFixedThreadPool(config.threadPoolSize, runnable -> {
            Thread thread = new Thread(runnable, "ImageLoader");
            thread.setDaemon(true);
            thread.setPriority(config.threadPriority);
            return thread;
        });
    }

    /** Call on the main thread. */
    public void displayImage(String url, ImageView imageView, DisplayImageOptions options,
            ImageLoadingListener listener) {
        if (configuration == null) {
            throw new IllegalStateException("ImageLoader must be init with configuration before using");
        }
        DisplayImageOptions shown = options != null ? options : configuration.defaultDisplayImageOptions;
        listener.onLoadingStarted();

        if (url == null || url.isEmpty()) {
            wantedUrls.remove(imageView);
            if (shown.imageForEmptyUrl != 0) {
                imageView.setImageResource(shown.imageForEmptyUrl);
            }
            listener.onLoadingComplete();
            return;
        }

        wantedUrls.put(imageView, url);
        Bitmap cached = memoryCache.get(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            listener.onLoadingComplete();
            return;
        }
        if (shown.stubImage != 0) {
            imageView.setImageResource(shown.stubImage);
        }
        executor.execute(() -> {
            Bitmap bitmap = download(url);
            if (bitmap != null && shown.cacheInMemory) {
                memoryCache.put(url, bitmap);
            }
            mainHandler.post(() -> {
                if (bitmap == null) {
                    listener.onLoadingFailed();
                    return;
                }
                if (url.equals(wantedUrls.get(imageView))) {
                    wantedUrls.remove(imageView);
                    imageView.setImageBitmap(bitmap);
                }
                listener.onLoadingComplete();
            });
        });
    }

    /** Null when the download or the decoding fails. */
    private Bitmap download(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(configuration.httpConnectTimeout);
            connection.setReadTimeout(configuration.httpReadTimeout);
            byte[] data;
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                data = out.toByteArray();
            } finally {
                connection.disconnect();
            }
            return decode(data);
        } catch (IOException e) {
            Log.w(TAG, "loading " + url + " failed: " + e);
            return null;
        }
    }

    /** Halves the size while it stays at least the configured maximum width and height. */
    private Bitmap decode(byte[] data) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        // The target size comes only from the configuration and ignores the ImageView, unlike the
        // library, which scales to the view's own size and uses these maxima only as a fallback.
        int maxWidth = configuration.maxImageWidthForMemoryCache;
        int maxHeight = configuration.maxImageHeightForMemoryCache;
        int sampleSize = 1;
        if (maxWidth > 0 && maxHeight > 0) {
            while (bounds.outWidth / (sampleSize * 2) >= maxWidth
                    && bounds.outHeight / (sampleSize * 2) >= maxHeight) {
                sampleSize *= 2;
            }
        }
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = sampleSize;
        return BitmapFactory.decodeByteArray(data, 0, data.length, decode);
    }
}
