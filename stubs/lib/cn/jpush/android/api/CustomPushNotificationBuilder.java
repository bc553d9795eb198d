// Stand-in for the JPush Android client's CustomPushNotificationBuilder: a notification layout
// (layout, icon, title and text view ids) and the settings the app gives it. No push service
// runs here, so no notification is built from it.
package cn.jpush.android.api;

import android.content.Context;

public class CustomPushNotificationBuilder {

    public int layoutIconDrawable;
    public int notificationFlags;
    public int notificationDefaults;
    public String developerArg0;

    /**
     * Drops every argument, which the real builder keeps to lay out its notifications.
     */
    public CustomPushNotificationBuilder(Context context, int layoutId, int iconViewId, int titleViewId,
                                        int textViewId) {
    }
}
