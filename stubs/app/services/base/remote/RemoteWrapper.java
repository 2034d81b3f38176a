package app.services.base.remote;

import android.os.IBinder;
import android.os.IInterface;

/** Stand-in for an unidentified library's remote interface (only TextBuilders names it): a binder wrapper. */
public interface RemoteWrapper extends IInterface {
    abstract class Stub {
        public static RemoteWrapper asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            return new RemoteWrapper() {
                @Override
                public IBinder asBinder() {
                    return binder;
                }
            };
        }
    }
}
