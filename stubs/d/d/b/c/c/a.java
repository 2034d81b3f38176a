package d.d.b.c.c;

import android.util.Log;

/** Stand-in for the Google Mobile Ads SDK's logging helpers (SDK not served): they write to the log under "Ads". */
public class a {
    private static final String TAG = "Ads";

    public static void k3(String message, Throwable throwable) {
        Log.w(TAG, message, throwable);
    }

    public static void c3(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }

    public static void S2(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }

    public static void p3(String message) {
        Log.i(TAG, message);
    }

    public static void q3(String message) {
        Log.d(TAG, message);
    }

    /** Runs the task on a thread of this name. */
    public static void B1(Runnable task, String name) {
        new Thread(task, name).start();
    }

    /** Whether this log level is on. */
    public static boolean H(int level) {
        return Log.isLoggable(TAG, level);
    }
}
