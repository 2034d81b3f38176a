package d.d.b.c.i.a;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.internal.ads.zzayt;

/** Stand-in for the Google Mobile Ads SDK's exception reporter (SDK not served): it logs. */
public class je {
    public static final Object f = new Object();
    public static je g;

    public je() {
    }

    public je(Context context, zzayt versionInfo) {
    }

    public void b(Throwable throwable, String tag) {
        Log.e("Ads", tag, throwable);
    }
}
