package app.services.base.common;

import android.util.Log;

/** Stand-in for an unidentified library's error log (only TextBuilders names it): writes to the log. */
public class ErrorLog {
    public static void logError(String message, Throwable throwable) {
        Log.e("ErrorLog", message, throwable);
    }
}
