/*
 * Defines a Binder interface for reading and driving per-index browsing state across processes.
 * Stub unpacks each incoming transaction, checks the interface token, calls the matching method or
 * reads MainService's static data, and writes the result or an exception into the reply. Proxy
 * does the reverse: it packs the arguments under the same token and transaction code and unpacks
 * the reply. The codes pair as 2 getUrl, 3 getHtml, 5 syncCookie, 6 notifyBrowsing and 7
 * getBrowseMode, while the Stub alone answers codes 1 and 4 from MainService.orderCounts and
 * MainService.siteList. Both sides must keep codes, argument order and the descriptor string
 * identical.
 */
package app.shopkeeper.support;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.ixrodex.shopkeeper.MainService;

public interface ICalc extends IInterface
{
    int getBrowseMode(int index) throws RemoteException;

    void notifyBrowsing(boolean alarmable, int index, String message, String title) throws RemoteException;

    String getHtml(int index) throws RemoteException;

    void syncCookie(int index) throws RemoteException;

    String getUrl(int index) throws RemoteException;

    /**
     * Concrete services subclass Stub and supply the five interface methods, which onTransact
     * calls for the codes it forwards.
     */
    abstract class Stub extends Binder implements ICalc {

        /**
         * Zero means an ordinary two-way call, in which the caller blocks until the reply parcel
         * is filled.
         */
        public static final int DEFAULT_FLAGS = 0;

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1: {
                    // enforceInterface throws SecurityException if the caller's token differs from
                    // this descriptor, so Proxy and Stub must use the same string.
                    data.enforceInterface("com.ixrodex.shopkeeper.ICalc");
                    int _arg0 = data.readInt();
                    // Code 1 is answered straight from MainService.orderCounts rather than through
                    // getBrowseMode. A bad index goes back to the caller as an exception in the
                    // reply.
                    if (_arg0 < 0 || _arg0 >= MainService.orderCounts.length) {
                        reply.writeException(new IllegalArgumentException("index out of range: " + _arg0));
                        return true;
                    }
                    int _result = MainService.orderCounts[_arg0];
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case 2: {
                    data.enforceInterface("com.ixrodex.shopkeeper.ICalc");
                    int _arg0 = data.readInt();
                    // Whatever getUrl returns, including null, is written as the reply string.
                    String _result = getUrl(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case 3: {
                    data.enforceInterface("com.ixrodex.shopkeeper.ICalc");
                    int _arg0 = data.readInt();
                    String _result = getHtml(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case 4: {
                    data.enforceInterface("com.ixrodex.shopkeeper.ICalc");
                    int _arg0 = data.readInt();
                    // Example: with three sites in siteList, index 3 fails here, and the caller's
                    // readException throws this IllegalArgumentException instead of reading a
                    // string.
                    if (_arg0 < 0 || _arg0 >= MainService.siteList.size()) {
                        reply.writeException(new IllegalArgumentException("index out of range: " + _arg0));
                        return true;
                    }
                    // The value stored under domain_name is cast to String, so a value of any
                    // other type throws ClassCastException on this side.
                    String _result = (String) MainService.siteList.get(_arg0).get("domain_name");
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case 5: {
                    data.enforceInterface("com.ixrodex.shopkeeper.ICalc");
                    int _arg0 = data.readInt();
                    syncCookie(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case 6: {
                    data.enforceInterface("com.ixrodex.shopkeeper.ICalc");
                    // The boolean travels as an int, 1 for true and 0 for false, so any nonzero
                    // value reads as true.
                    boolean _arg0 = data.readInt() != 0;
                    int _arg1 = data.readInt();
                    // Read order must match the Proxy's writes: flag, index, message, title.
                    String _arg2 = data.readString();
                    String _arg3 = data.readString();
                    notifyBrowsing(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    return true;
                }
                case 7: {
                    data.enforceInterface("com.ixrodex.shopkeeper.ICalc");
                    int _arg0 = data.readInt();
                    int _result = getBrowseMode(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                // Answers the standard descriptor query so a client can learn which interface this
                // binder implements.
                case IBinder.INTERFACE_TRANSACTION: {
                    reply.writeString("com.ixrodex.shopkeeper.ICalc");
                    return true;
                }
            }
            // Codes not listed above go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        public Stub() {
            // Registering the descriptor lets queryLocalInterface on this binder return the Stub
            // itself to callers in the same process.
            this.attachInterface(this, "com.ixrodex.shopkeeper.ICalc");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static class Proxy implements ICalc {

            /**
             * Binder of the Stub on the other side; every call goes through its transact.
             */
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public void syncCookie(int index) throws RemoteException {
                // Both parcels come from Parcel's pool and are recycled in the finally block, even
                // when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ixrodex.shopkeeper.ICalc");
                    data.writeInt(index);
                    int flags = DEFAULT_FLAGS;
                    if (!this.remote.transact(5, data, reply, flags)) {
                        flags = Stub.DEFAULT_FLAGS;
                    }
                    // readException rethrows any exception the Stub side wrote into the reply;
                    // otherwise the call returns normally.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getBrowseMode(int index) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ixrodex.shopkeeper.ICalc");
                    data.writeInt(index);
                    int flags = DEFAULT_FLAGS;
                    // getBrowseMode uses code 7 on the Stub side, not code 1.
                    if(!this.remote.transact(7, data, reply, flags)) {
                        flags = Stub.DEFAULT_FLAGS;
                    }
                    reply.readException();
                    // The int is read only after readException, which matches the Stub's order of
                    // writeNoException and then writeInt.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void notifyBrowsing(boolean alarmable, int index, String message, String title) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ixrodex.shopkeeper.ICalc");
                    // Writes follow the order the Stub reads them in case 6: flag as int, index,
                    // message, title.
                    data.writeInt(alarmable ? 1 : 0);
                    data.writeInt(index);
                    data.writeString(message);
                    data.writeString(title);
                    int flags = DEFAULT_FLAGS;
                    if (!this.remote.transact(6, data, reply, flags)) {
                        flags = Stub.DEFAULT_FLAGS;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder, not this Proxy, so asBinder hands back the
                // reference to the Stub on the other side.
                return this.remote;
            }

            @Override
            public String getHtml(int index) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ixrodex.shopkeeper.ICalc");
                    data.writeInt(index);
                    int flags = DEFAULT_FLAGS;
                    if (!this.remote.transact(3, data, reply, flags)) {
                        flags = Stub.DEFAULT_FLAGS;
                    }
                    reply.readException();
                    // A null string written by the Stub comes back here as null.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getUrl(int index) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ixrodex.shopkeeper.ICalc");
                    data.writeInt(index);
                    int flags = DEFAULT_FLAGS;
                    if (!this.remote.transact(2, data, reply, flags)) {
                        flags = Stub.DEFAULT_FLAGS;
                    }
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
