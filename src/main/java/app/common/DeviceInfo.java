/*
 * Reads the phone's device identifier through the platform telephony service, using the Context
 * passed at construction.
 */
package app.common;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 获取系统信息的类
 */
public class DeviceInfo {
    TelephonyManager telephonyManager = null;
    private Context context;

    public DeviceInfo(Context context) {
        this.context = context;
    }

    public String getDeviceId() {
        // The service is looked up again on every call, and the field keeps the latest result.
        telephonyManager = (TelephonyManager) context
                .getSystemService(context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }

}
