/*
 * Keeps one Volley ImageLoader for the whole app. init builds it over the given request queue with
 * a bitmap cache sized in bytes, and loadImage hands every request to it. loadImage must not run
 * before init, because the loader field is null until then. getImageListener supplies a listener
 * that fills an ImageView from the loader's responses.
 */
package com.brilelia.client.data;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * Loads images through Volley's ImageLoader on the app's request queue, keeping decoded bitmaps
 * in a memory cache of an eighth of the heap.
 */
public class ImageCacheManager {
    private static ImageLoader mImageLoader;

    private ImageCacheManager() {
    }

    public static void init(RequestQueue queue) {
        // maxMemory is in bytes, so the budget is measured in bytes too. For example, a 64 MB heap
        // gives 67108864 / 8 = 8388608 bytes, checked against sizeOf below.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        mImageLoader = new ImageLoader(queue, new BitmapLruCache(cacheSize));
    }

    /**
     * Must be called on the main thread; the listener is answered there.
     */
    public static void loadImage(String url, ImageLoader.ImageListener listener, int maxWidth, int maxHeight) {
        mImageLoader.get(url, listener, maxWidth, maxHeight);
    }

    /**
     * Shows defaultImageDrawable while loading, the bitmap once loaded, errorImageDrawable on failure.
     */
    public static ImageLoader.ImageListener getImageListener(final ImageView view,
            final Drawable defaultImageDrawable, final Drawable errorImageDrawable) {
        return new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // On a cache miss, Volley first answers at once with a null bitmap, which shows
                // the placeholder. It answers again with the bitmap once the image has loaded.
                if (response.getBitmap() != null) {
                    view.setImageBitmap(response.getBitmap());
                } else if (defaultImageDrawable != null) {
                    view.setImageDrawable(defaultImageDrawable);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (errorImageDrawable != null) {
                    view.setImageDrawable(errorImageDrawable);
                }
            }
        };
    }

    private static class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
        BitmapLruCache(int maxSize) {
            super(maxSize);
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Counts bytes rather than entries, so the limit passed to the constructor is a byte
            // budget. A 100x100 ARGB_8888 bitmap has 400-byte rows, giving 40000 bytes in all.
            return value.getRowBytes() * value.getHeight();
        }

        @Override
        public Bitmap getBitmap(String url) {
            return get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            put(url, bitmap);
        }
    }
}
