package d.d.b.c.i.a;

import android.content.Context;

import com.google.android.gms.internal.ads.zzvi;

/** Stand-in for the Google Mobile Ads SDK's ad-request parcel factory (SDK not served). */
public class gi2 {
    public static zzvi a(Context context, fl2 request) {
        return new zzvi();
    }
}
