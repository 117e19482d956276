// Stand-in for the push SDK's patterns (cn.jpush.android.util.Patterns): the form of a registration token.
package cn.jpush.android.util;

import java.util.regex.Pattern;

public final class Patterns {

    /** 8 to 64 letters, digits, '_' or '-'. */
    public static final Pattern TOKEN = Pattern.compile("[0-9A-Za-z_-]{8,64}");

    private Patterns() {
    }
}
