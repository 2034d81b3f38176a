package d.d.b.c.b;

import android.content.Context;

/** Stand-in for Google Analytics' GoogleAnalytics (analytics-impl not served): one instance per app, no reporting. */
public class c_2 {
    private static c_2 instance;

    public static synchronized c_2 a(Context context) {
        if (instance == null) {
            instance = new c_2();
        }
        return instance;
    }
}
