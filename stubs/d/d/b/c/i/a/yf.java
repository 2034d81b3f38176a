package d.d.b.c.i.a;

import android.os.RemoteException;

import com.google.android.gms.internal.ads.zzaue;

/** Stand-in for the Google Mobile Ads SDK's rewarded-video service (SDK not served): d5 loads. */
public interface yf {
    void d5(zzaue request) throws RemoteException;
}
