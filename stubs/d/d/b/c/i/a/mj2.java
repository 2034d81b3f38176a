package d.d.b.c.i.a;

import android.os.RemoteException;

import com.google.android.gms.internal.ads.zzadz;

/**
 * Stand-in for the Google Mobile Ads SDK's ad-loader builder (SDK not served): it keeps the two
 * listeners, and u6 builds the loader, which the stand-in AdLoader reads.
 */
public class mj2 {
    public e5 nativeAdListener;
    public zh2 adListener;

    /** For unified native ads. */
    public void i6(e5 listener) throws RemoteException {
        nativeAdListener = listener;
    }

    /** With an ad listener. */
    public void z5(zh2 listener) throws RemoteException {
        adListener = listener;
    }

    /** With native ad options. */
    public void n3(zzadz options) throws RemoteException {
    }

    /** Builds the loader. */
    public mj2 u6() throws RemoteException {
        return this;
    }
}
