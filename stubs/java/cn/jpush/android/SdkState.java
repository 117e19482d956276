// Stand-in for the push SDK's internal state holder (cn.jpush.android.SdkState): server hosts,
// the app's secret, the saved registration token, the report flag. Only what PushTokenFetcher calls.
// Hosts come from the setting -Dpush.hosts (comma separated), by default a server on this machine.
package cn.jpush.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class SdkState {

    private static final String PREFS = "push_sdk_state";
    private static volatile String token;
    /** The app context last handed in; encrypt(), which gets none, reads the secret through it. */
    private static volatile Context app;

    private SdkState() {
    }

    private static SharedPreferences prefs(Context context) {
        app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The index-th push server (0, 1, 2) from -Dpush.hosts, or null past the list. */
    public static String getHost(Context context, int index) {
        String[] hosts = System.getProperty("push.hosts", "http://127.0.0.1:8687,http://localhost:8687").split(",");
        return index >= 0 && index < hosts.length ? hosts[index].trim() : null;
    }

    /** The app's push secret: -Dpush.secret, else one made on first use and kept in the app's settings. */
    public static String getSecretKey(Context context) {
        String s = System.getProperty("push.secret");
        SharedPreferences p = prefs(context);
        if (s == null) {
            s = p.getString("secret", null);
            if (s == null) {
                s = UUID.randomUUID().toString().replace("-", "");
                p.edit().putString("secret", s).apply();
            }
        }
        return s;
    }

    /** The channel named in the manifest's meta-data PUSH_CHANNEL, or "". */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object v = info.metaData == null ? null : info.metaData.get("PUSH_CHANNEL");
            return v == null ? "" : v.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The app's version name, or "". */
    public static String getVersion(Context context) {
        try {
            String v = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return v == null ? "" : v;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static void saveToken(Context context, String value) {
        token = value;
        prefs(context).edit().putString("token", value).apply();
    }

    public static String getSavedToken(Context context) {
        String t = token;
        return t != null ? t : prefs(context).getString("token", null);
    }

    /** Forgets the token held in memory (the saved one stays until saveToken). */
    public static void clearRegistration() {
        token = null;
    }

    /** AES/CBC (key and IV: the first 16 characters of the app's secret), Base64. */
    public static String encrypt(String text) throws Exception {
        if (app == null) {
            throw new IllegalStateException("no context handed in yet");
        }
        byte[] key = getSecretKey(app).substring(0, 16).getBytes(StandardCharsets.UTF_8);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
        return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** Seconds since the epoch. */
    public static long getTimestamp() {
        return System.currentTimeMillis() / 1000L;
    }

    public static void setNeedReport(Context context, boolean need) {
        prefs(context).edit().putBoolean("need_report", need).apply();
    }
}
