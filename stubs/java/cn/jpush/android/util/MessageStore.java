// Stand-in for the push SDK's message store (cn.jpush.android.util.MessageStore): only its quiet close.
package cn.jpush.android.util;

import java.io.Closeable;
import java.io.IOException;

public final class MessageStore {

    private MessageStore() {
    }

    /** Closes the stream if there is one, ignoring a failure to close. */
    public static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
