/*
 * Robolectric tests that check ImageCache loading its placeholder, keeping the first bitmap stored
 * per key, recycling on removal, least-recently-used eviction and repeated full release. JUnit
 * builds a new test instance per method, so each test gets a fresh cache.
 */
package app.image;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {
    private final ImageCache cache = new ImageCache(RuntimeEnvironment.getApplication());

    /**
     * At 256 ARGB_8888 pixels per row, each row takes 1 KB, so the height equals the size in KB.
     */
    private static Bitmap bitmap(int height) {
        return Bitmap.createBitmap(256, height, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void createLoadsPlaceholder() {
        assertEquals(16, cache.placeholder.getWidth());
    }

    @Test
    public void putKeepsFirstBitmapAndGetFindsIt() {
        Bitmap a = bitmap(1), b = bitmap(1);
        cache.putBitmap("k", a);
        cache.putBitmap("k", b);
        assertSame(a, cache.getBitmap("k"));
        assertFalse(a.isRecycled() || b.isRecycled());
        assertNull(cache.getBitmap("x"));
        // A single one-row bitmap is reported as 1K used.
        assertTrue(ShadowLog.getLogsForTag("ImageCache").stream()
                .anyMatch(l -> l.msg.matches("Image Cache Usages: 1K/\\d+K")));
    }

    @Test
    public void removeRecyclesOnlyThatKey() {
        Bitmap a = bitmap(1), b = bitmap(1);
        cache.putBitmap("a", a);
        cache.putBitmap("b", b);
        cache.removeBitmap("a");
        cache.removeBitmap("x");
        assertNull(cache.getBitmap("a"));
        assertTrue(a.isRecycled());
        assertSame(b, cache.getBitmap("b"));
    }

    @Test
    public void evictsLeastRecentlyUsedPastTwelfthOfHeap() {
        // Each bitmap is two-fifths of a twelfth of the heap in KB: two fit (80%), a third reaches
        // 120% and forces an eviction.
        int height = (int) (Runtime.getRuntime().maxMemory() / 1024 / 12 * 2 / 5);
        Bitmap a = bitmap(height), b = bitmap(height), c = bitmap(height);
        cache.putBitmap("a", a);
        cache.putBitmap("b", b);
        // Reading "a" leaves "b" least recently used, so "b" is evicted.
        cache.getBitmap("a");
        cache.putBitmap("c", c);
        assertNull(cache.getBitmap("b"));
        assertTrue(b.isRecycled());
        assertSame(a, cache.getBitmap("a"));
        assertSame(c, cache.getBitmap("c"));
    }

    @Test
    public void releaseAllRecyclesEverythingTwice() {
        Bitmap a = bitmap(1), placeholder = cache.placeholder;
        cache.putBitmap("a", a);
        cache.releaseAll();
        // A second release checks that releasing an already released cache does not throw.
        cache.releaseAll();
        assertNull(cache.getBitmap("a"));
        assertTrue(a.isRecycled() && placeholder.isRecycled());
        assertNull(cache.placeholder);
    }
}
