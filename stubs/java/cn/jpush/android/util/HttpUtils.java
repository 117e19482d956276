// Stand-in for the push SDK's connection helper (cn.jpush.android.util.HttpUtils).
package cn.jpush.android.util;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpUtils {

    private HttpUtils() {
    }

    /** Opens an HTTP(S) connection to the URL; other schemes are refused. */
    public static HttpURLConnection openConnection(Context context, String url) throws IOException {
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            throw new IOException("not an http url: " + url);
        }
        return (HttpURLConnection) new URL(url).openConnection();
    }
}
