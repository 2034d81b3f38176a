/*
 * Client side of a Binder billing interface: each call packs its arguments into a Parcel, sends it
 * to a remote IBinder under a fixed transaction code, and unpacks the reply. Stub.Proxy holds that
 * IBinder and implements every interface method this way. Codes 1 to 5 stand for
 * isBillingSupported, getSkuDetails, getBuyIntent, getPurchases and consumePurchase. A reply
 * starts with any exception the service wrote, then holds either an int result or a null-marker
 * int followed by a Bundle. Both Parcels are recycled in finally, so they are released even when
 * transact or the reply reads throw.
 */
package app.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The argument order of each method is the order its Proxy writes the fields into the request
 * Parcel, after the interface token.
 */
public interface IBillingService extends IInterface {
    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    int isBillingSupported(int apiVersion, String packageName, String itemType) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String itemType, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String itemType, String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String itemType, String continuationToken) throws RemoteException;

    /**
     * Stub declares no interface methods of its own; it only carries the Proxy and the
     * fallbackCode constant.
     */
    public static abstract class Stub extends Binder implements IBillingService {
        // read by the proxy when a transaction is not handled
        public static final int fallbackCode;

        static {
            fallbackCode = 0;
        }

        public static class Proxy implements IBillingService {
            /**
             * Every transaction is sent through this binder, which asBinder also returns.
             */
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    // The interface token goes first so the receiving Binder can check that the
                    // caller targets the same interface descriptor; the fields then follow in the
                    // order the service reads them.
                    parcel.writeInterfaceToken("com.android.vending.billing.IInAppBillingService");
                    parcel.writeInt(apiVersion);
                    parcel.writeString(packageName);
                    parcel.writeString(purchaseToken);
                    // Code 5 selects consumePurchase; flags 0 makes this a blocking two-way call
                    // that fills parcel2 with the reply.
                    if (!this.remote.transact(5, parcel, parcel2, 0)) {
                        int fallback = Stub.fallbackCode;
                    }
                    // readException rethrows any exception the service recorded, so the result int
                    // is read only from a successful reply.
                    parcel2.readException();
                    return parcel2.readInt();
                }
                finally {
                    // Recycling returns both Parcels to the pool; neither may be touched after
                    // this.
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public int isBillingSupported(int apiVersion, String packageName, String itemType) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.android.vending.billing.IInAppBillingService");
                    parcel.writeInt(apiVersion);
                    parcel.writeString(packageName);
                    parcel.writeString(itemType);
                    if (!this.remote.transact(1, parcel, parcel2, 0)) {
                        int fallback = Stub.fallbackCode;
                    }
                    parcel2.readException();
                    return parcel2.readInt();
                }
                finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String itemType, Bundle skusBundle) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.android.vending.billing.IInAppBillingService");
                    parcel.writeInt(apiVersion);
                    parcel.writeString(packageName);
                    parcel.writeString(itemType);
                    // The 1 marks a non-null Bundle ahead of its contents; skusBundle itself must
                    // not be null, because writeToParcel is called on it directly.
                    parcel.writeInt(1);
                    skusBundle.writeToParcel(parcel, 0);
                    if (!this.remote.transact(2, parcel, parcel2, 0)) {
                        int fallback = Stub.fallbackCode;
                    }
                    parcel2.readException();
                    // A leading 0 in the reply means the service returned no Bundle, so null is
                    // returned and nothing more is read.
                    return parcel2.readInt() != 0 ? Bundle.CREATOR.createFromParcel(parcel2) : null;
                }
                finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String itemType, String developerPayload) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.android.vending.billing.IInAppBillingService");
                    parcel.writeInt(apiVersion);
                    parcel.writeString(packageName);
                    parcel.writeString(sku);
                    parcel.writeString(itemType);
                    parcel.writeString(developerPayload);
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
            public Bundle getPurchases(int apiVersion, String packageName, String itemType, String continuationToken) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.android.vending.billing.IInAppBillingService");
                    parcel.writeInt(apiVersion);
                    parcel.writeString(packageName);
                    parcel.writeString(itemType);
                    parcel.writeString(continuationToken);
                    // Code 4 selects getPurchases; all arguments after the version are strings,
                    // and writeString accepts null, so a null continuationToken is sent rather
                    // than failing.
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
