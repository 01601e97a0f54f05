// Stand-in for the lazylist image loader (not served): loads image URLs off the main thread, keeps
// them in a memory cache and hands them to the view on the main thread.
package com.android.lazylist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ImageLoader {

    private static ImageLoader instance;

    private final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
    /** The URL each view waits for; a later request for the view replaces an earlier one. */
    private final Map<ImageView, String> requests = new WeakHashMap<ImageView, String>();
    private final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ImageLoader");
            thread.setDaemon(true);
            return thread;
        }
    });
    private Handler mainHandler;

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public void init(Context context) {
        mainHandler = new Handler(context.getMainLooper());
    }

    public void displayImage(final String url, final ImageView view) {
        if (mainHandler == null) {
            throw new IllegalStateException("ImageLoader must be initialized with init(Context)");
        }
        if (view instanceof ImageProcessingCallback) {
            ((ImageProcessingCallback) view).onImagePreProcessing();
        }
        requests.put(view, url);
        Bitmap cached = cache.get(url);
        if (cached != null) {
            deliver(view, cached);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url);
                if (bitmap == null) {
                    return;
                }
                cache.put(url, bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(requests.get(view))) {
                            deliver(view, bitmap);
                        }
                    }
                });
            }
        });
    }

    public void clearCache() {
        cache.clear();
    }

    private void deliver(ImageView view, Bitmap bitmap) {
        requests.remove(view);
        if (view instanceof ImageProcessingCallback) {
            ((ImageProcessingCallback) view).onImageProcessing(bitmap);
        } else {
            view.setImageBitmap(bitmap);
        }
    }

    private static Bitmap load(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
