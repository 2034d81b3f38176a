package app.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface whose proxy marshals each call by hand. Transaction code and argument order
 * must match what the remote side reads.
 */
public interface IBillingService extends IInterface {
    int checkBillingSupport(int n, String first, String second) throws RemoteException;

    int consumeItem(int n, String first, String second) throws RemoteException;

    Bundle executeWithExtras(int n, String first, String second, Bundle bundle) throws RemoteException;

    Bundle getBuyIntent(int n, String first, String second, String third, String fourth) throws RemoteException;

    Bundle queryPurchases(int n, String first, String second, String third) throws RemoteException;

    public static abstract class Stub extends Binder implements IBillingService {
        // read by the proxy when a transaction is not handled
        public static final int fallbackCode;

        static {
            fallbackCode = 0;
        }

        /**
         * Forwards every call over remote and keeps no parcel after a call returns.
         */
        public static class Proxy implements IBillingService {
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public int checkBillingSupport(int n, String first, String second) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    // The token must be written before the arguments because the remote side
                    // checks it first.
                    parcel.writeInterfaceToken("com.android.vending.billing.IInAppBillingService");
                    parcel.writeInt(n);
                    parcel.writeString(first);
                    parcel.writeString(second);
                    // Code 5 selects this method on the remote side, and each method uses its own
                    // code from 1 to 5.
                    if (!this.remote.transact(5, parcel, parcel2, 0)) {
                        int fallback = Stub.fallbackCode;
                    }
                    // Rethrows any exception the remote wrote into the reply, so it must come
                    // before reading the result.
                    parcel2.readException();
                    int result = parcel2.readInt();
                    return result;
                }
                finally {
                    // Both parcels are recycled even when the call throws, so every result must be
                    // read out before this point.
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public int consumeItem(int n, String first, String second) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.android.vending.billing.IInAppBillingService");
                    parcel.writeInt(n);
                    parcel.writeString(first);
                    parcel.writeString(second);
                    if (!this.remote.transact(1, parcel, parcel2, 0)) {
                        int fallback = Stub.fallbackCode;
                    }
                    parcel2.readException();
                    n = parcel2.readInt();
                    return n;
                }
                finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public Bundle executeWithExtras(int n, String first, String second, Bundle bundle) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.android.vending.billing.IInAppBillingService");
                    parcel.writeInt(n);
                    parcel.writeString(first);
                    parcel.writeString(second);
                    // The 1 marks a present bundle, followed by its contents. bundle must be
                    // non-null because writeToParcel is always called.
                    parcel.writeInt(1);
                    bundle.writeToParcel(parcel, 0);
                    if (!this.remote.transact(2, parcel, parcel2, 0)) {
                        int fallback = Stub.fallbackCode;
                    }
                    parcel2.readException();
                    // A leading 0 in the reply means the remote returned null. Otherwise a Bundle
                    // follows.
                    bundle = parcel2.readInt() != 0 ? Bundle.CREATOR.createFromParcel(parcel2) : null;
                    return bundle;
                }
                finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public Bundle getBuyIntent(int n, String first, String second, String third, String fourth) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.android.vending.billing.IInAppBillingService");
                    parcel.writeInt(n);
                    parcel.writeString(first);
                    parcel.writeString(second);
                    parcel.writeString(third);
                    parcel.writeString(fourth);
                    if (!this.remote.transact(3, parcel, parcel2, 0)) {
                        int fallback = Stub.fallbackCode;
                    }
                    parcel2.readException();
                    return parcel2.readInt() != 0 ? Bundle.CREATOR.createFromParcel(parcel2) : null;
                }
                finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public Bundle queryPurchases(int n, String first, String second, String third) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.android.vending.billing.IInAppBillingService");
                    parcel.writeInt(n);
                    parcel.writeString(first);
                    parcel.writeString(second);
                    parcel.writeString(third);
                    if (!this.remote.transact(4, parcel, parcel2, 0)) {
                        int fallback = Stub.fallbackCode;
                    }
                    parcel2.readException();
                    return parcel2.readInt() != 0 ? Bundle.CREATOR.createFromParcel(parcel2) : null;
                }
                finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }
        }
    }

}
