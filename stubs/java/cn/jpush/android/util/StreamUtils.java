// Stand-in for the push SDK's stream helper (cn.jpush.android.util.StreamUtils).
package cn.jpush.android.util;

import java.io.IOException;
import java.io.InputStream;

public final class StreamUtils {

    private StreamUtils() {
    }

    /** Reads the stream to its end. */
    public static byte[] toByteArray(InputStream in) throws IOException {
        return in.readAllBytes();
    }
}
