package d.d.b.c.i.a;

import android.os.RemoteException;

/**
 * Stand-in for the Google Mobile Ads SDK's banner ad manager (SDK not served): o pauses, D
 * resumes; a placeholder banner has nothing to pause.
 */
public class pj2 {
    public void o() throws RemoteException {
    }

    public void D() throws RemoteException {
    }
}
