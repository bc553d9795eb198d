/*
 * Holds the shared state for loading images into ImageViews: a memory cache, a file cache
 * directory, a map from each view to the URL it should show, a five-thread pool for background
 * work, and a Handler for posting results back.
 */
package app.common;

import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;

import com.evrebex.R;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
    // 图片缓存
    MemoryCache memoryCache = new MemoryCache();
    FileCache fileCache;
    /**
     * The weak keys let a map entry go away once its ImageView is garbage collected. The
     * synchronized wrapper allows access from the worker threads.
     */
    private Map<ImageView, String> imageViews = Collections
            .synchronizedMap(new WeakHashMap<ImageView, String>());

    // 线程池
    ExecutorService executorService;

    // 用以在UI线程中更新界面
    Handler handler = new Handler();

    /**
     * Handler() binds to the Looper of the thread that builds this object, so the loader must be
     * created on the UI thread for its posts to reach the UI.
     */
    final int placeholderResId = R.mipmap.noimg;

    public ImageLoader(Context context) {
        fileCache = new FileCache(context);
        executorService = Executors.newFixedThreadPool(5);
    }
}
