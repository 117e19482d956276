// Stand-in for the push SDK's string helper (cn.jpush.android.util.StringUtils).
package cn.jpush.android.util;

public final class StringUtils {

    private StringUtils() {
    }

    /** null, "" or only blanks. */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
