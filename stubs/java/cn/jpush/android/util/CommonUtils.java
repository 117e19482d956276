// Stand-in for the push SDK's common helpers (cn.jpush.android.util.CommonUtils): device id, app key
// (manifest meta-data PUSH_APPKEY), package name, MD5 hash, network state.
package cn.jpush.android.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public final class CommonUtils {

    private CommonUtils() {
    }

    /** The given id if set, else the device's ANDROID_ID, else a UUID made once and kept. */
    public static String getDeviceId(Context context, String given) {
        if (!StringUtils.isEmpty(given)) {
            return given;
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (StringUtils.isEmpty(id)) {
            android.content.SharedPreferences p = context.getSharedPreferences("push_sdk_state", Context.MODE_PRIVATE);
            id = p.getString("device_id", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                p.edit().putString("device_id", id).apply();
            }
        }
        return id;
    }

    /** The given key if set, else the manifest's meta-data PUSH_APPKEY, else "". */
    public static String getAppKey(Context context, String given) {
        if (!StringUtils.isEmpty(given)) {
            return given;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object v = info.metaData == null ? null : info.metaData.get("PUSH_APPKEY");
            return v == null ? "" : v.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The given name if set, else the app's package name. */
    public static String getApkName(Context context, String given) {
        return !StringUtils.isEmpty(given) ? given : context.getPackageName();
    }

    /** MD5 of the UTF-8 bytes, lower-case hex. */
    public static String hash(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : d) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
