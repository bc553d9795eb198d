/*
 * Answers whether a package is installed by listing every installed package through the
 * PackageManager and comparing each package name exactly with the one asked for.
 */
package app.common;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.List;

/**
 * 检测应用是否安装
 */
public class AppInstallChecker {

    public static boolean isAppInstalled(Context context, String packageName) {
        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
        if (packageInfos != null) {
            for (PackageInfo packageInfo : packageInfos) {
                if (packageInfo.packageName.equals(packageName)) {
                    return true;
                }
            }
        }
        // A null package list counts as not installed.
        return false;
    }
}
