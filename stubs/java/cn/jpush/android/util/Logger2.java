// Stand-in for the push SDK's logger (cn.jpush.android.util.Logger2). The calls it is given carry no
// message, so each one logs, at its level, where it was called from (class.method:line).
package cn.jpush.android.util;

import android.util.Log;

public final class Logger2 {

    private static final String TAG = "PushSDK";

    private Logger2() {
    }

    private static void log(int priority) {
        if (Log.isLoggable(TAG, priority)) {
            StackTraceElement at = new Throwable().getStackTrace()[2];
            Log.println(priority, TAG, at.getClassName() + "." + at.getMethodName() + ":" + at.getLineNumber());
        }
    }

    public static void trace() {
        log(Log.VERBOSE);
    }

    public static void verbose() {
        log(Log.VERBOSE);
    }

    public static void debug() {
        log(Log.DEBUG);
    }

    public static void info() {
        log(Log.INFO);
    }

    public static void warn() {
        log(Log.WARN);
    }

    public static void error() {
        log(Log.ERROR);
    }

    public static void severe() {
        log(Log.ERROR);
    }

    public static void fatal() {
        log(Log.ASSERT);
    }
}
