/*
 * Picks a directory for cached files and makes sure it exists. It uses a folder named by
 * ApiConfig.appDirName on external storage when that is mounted, and the app's internal cache
 * directory otherwise.
 */
package app.common;

import android.content.Context;
import android.os.Environment;

import com.evrebex.config.ApiConfig;

import java.io.File;

public class FileCache {
    private File cacheDir;

    public FileCache(Context context) {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED))
            this.cacheDir = new File(
                    Environment.getExternalStorageDirectory(),
                    ApiConfig.appDirName);
        else
            this.cacheDir = context.getCacheDir();
        // The boolean from mkdirs is ignored, so a directory that cannot be created goes
        // unreported here.
        if (!this.cacheDir.exists())
            this.cacheDir.mkdirs();
    }
}
