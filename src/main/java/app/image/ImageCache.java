/*
 * Keeps decoded bitmaps in memory under string keys, capped at a twelfth of the process's maximum
 * heap in kilobytes, and decodes a placeholder bitmap from resources at construction. Every entry
 * leaving the cache by eviction, removal or evictAll has its bitmap recycled, so callers must stop
 * using a bitmap once removed. releaseAll empties the cache and recycles the placeholder.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.LruCache;

import com.yodesoft.android.game.yopuzzleGeographic.R;

public class ImageCache {
    private final LruCache<String, Bitmap> cache;

    public Bitmap placeholder;

    public ImageCache(Context context) {
        // return maximum memory in kilobyte for the process
        int max = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // use 1/12 of max memory for images
        cache = new LruCache<String, Bitmap>(max / 12) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // customize size in kilobyte
                // Kilobytes to match maxSize; a bitmap under 1024 bytes counts as zero.
                return value.getByteCount() / 1024;
            }

            @Override
            protected void entryRemoved(boolean evicted, String key,
                                        Bitmap oldValue, Bitmap newValue) {
                Log.d("ImageCache", "Remove " + key);
                oldValue.recycle();
                logUsage();
            }
        };

        placeholder = BitmapFactory.decodeResource(context.getResources(), R.drawable.ico_image_placeholder);
    }

    private void logUsage() {
        Log.d("ImageCache",
                "Image Cache Usages: " + cache.size() + "K/" + cache.maxSize()
                        + "K");
    }

    public void putBitmap(String key, Bitmap bitmap) {
        Log.d("ImageCache", "Add " + key);
        // A key already present keeps its bitmap and the new one is neither stored nor recycled;
        // the lookup also refreshes that key's recency.
        if (getBitmap(key) == null) {
            cache.put(key, bitmap);
        }
        logUsage();
    }

    public void releaseAll() {
        cache.evictAll();
        if (placeholder != null && !placeholder.isRecycled()) {
            placeholder.recycle();
            placeholder = null;
        }
    }

    public void removeBitmap(String key) {
        cache.remove(key);
    }

    public Bitmap getBitmap(String key) {
        return cache.get(key);
    }
}
