/*
 * Reads this app's own version name from the PackageManager, using the Context given at
 * construction.
 */
package app.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 获取应用信息的类
 */
public class CacheHelper {
    private Context context;

    public CacheHelper(Context context) {
        this.context = context;
    }

    /**
     * 获取当前版本名称
     */
    public String getVersionName() {
        String versionName = "";
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
