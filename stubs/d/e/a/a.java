package d.e.a;

import android.app.Activity;

/**
 * Stand-in for an unidentified library that the main screen's setup task calls once with the
 * activity; what it did is not known, so it does nothing.
 */
public class a {
    public static void a(Activity activity) {
    }
}
