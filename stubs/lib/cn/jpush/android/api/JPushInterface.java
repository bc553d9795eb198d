// Stand-in for the JPush Android client's JPushInterface. The push service is not rebuilt: this
// keeps what the app told it (alias, stopped), readable through getAlias() and isPushStopped(),
// and answers setAliasAndTags as the service does. The ACTION_ and EXTRA_ names are the intent
// actions and extras the push client broadcasts to the app's receiver.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    private static String alias;
    private static boolean stopped;

    // Each start of the app begins with a fresh service: no alias, push not stopped.
    public static void init(Context context) {
        alias = null;
        stopped = false;
    }

    /**
     * The builder is dropped; the real client uses it for notifications that name this builder id.
     */
    public static void setPushNotificationBuilder(Integer builderId, CustomPushNotificationBuilder builder) {
    }

    public static void resumePush(Context context) {
        stopped = false;
    }

    public static void stopPush(Context context) {
        stopped = true;
    }

    public static boolean isPushStopped(Context context) {
        return stopped;
    }

    // The callback is answered at once, on the calling thread.
    public static void setAliasAndTags(Context context, String newAlias, Set<String> tags,
                                       TagAliasCallback callback) {
        alias = newAlias;
        if (callback != null) {
            // Always code 0 with the tags echoed back, whereas the real client can also answer
            // with failure codes.
            callback.gotResult(0, alias, tags);
        }
    }

    public static String getAlias() {
        return alias;
    }
}
