/*
 * Holds the settings for an in-memory bitmap cache keyed by string, with a byte limit set to a
 * tenth of the maximum heap.
 */
package app.common;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class MemoryCache {
    /**
     * The third constructor argument, true, orders entries by access, so iteration starts from the
     * least recently used bitmap. The map is synchronized for use across threads.
     */
    private Map<String, Bitmap> bitmaps = Collections
            .synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true));
    private long size = 0;// current allocated size
    private long maxSize = 1000000;// max memory cache folder used to cache
    // images 1MB as default

    public MemoryCache() {
        // use 10% of the maximum heap size
        setMaxSize(Runtime.getRuntime().maxMemory() / 10);
    }

    public void setMaxSize(long maxSize) {
        this.maxSize = maxSize;
        Log.i("MemoryCache", "MemoryCache will use up to " + this.maxSize
                / 1024.0 / 1024.0 + "MB");
    }
}
