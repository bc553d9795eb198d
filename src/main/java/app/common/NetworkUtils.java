/*
 * Sorts the active network into Wi-Fi, other, or none, and builds an availability check on top of
 * that code.
 */
package app.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 监测网络类型
 */
public class NetworkUtils {
    /**
     * Returns 1 for Wi-Fi, 2 for any other connected type such as mobile, and -1 when there is no
     * connectivity service or no network that is both available and connected.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm == null) { return -1; }
        NetworkInfo network = cm.getActiveNetworkInfo();

        if (network != null && network.isAvailable() && network.isConnected()) {
            int type = network.getType();
            if (type == ConnectivityManager.TYPE_WIFI) {
                return 1;
            } else {
                return 2;
            }
        }
        return -1;
    }

    /**
     * 监测网络可用性
     */
    public static boolean isNetworkAvailable(Context context) {
        return getNetworkType(context) != -1;
    }
}
