package d.d.b.c.i.i;

import android.util.Log;

/** Stand-in for a Play services internal logger (not served): logs a warning. */
public class d1 {
    public static void d(String message, Object argument) {
        Log.w("GmsInternal", message + ": " + argument);
    }
}
