// Stand-in for the push SDK's device description (cn.jpush.android.util.SystemInfo).
package cn.jpush.android.util;

import android.os.Build;

public final class SystemInfo {

    private SystemInfo() {
    }

    /** manufacturer,model,release,sdk of this device. */
    public static String getDeviceInfo() {
        return Build.MANUFACTURER + "," + Build.MODEL + "," + Build.VERSION.RELEASE + "," + Build.VERSION.SDK_INT;
    }
}
