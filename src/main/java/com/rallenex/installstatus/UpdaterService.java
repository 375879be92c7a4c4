/*
 * Binder interface with two calls: listItems returns a string array and getVersion returns a
 * string. The service side subclasses UpdaterStub and implements both. A client passes the IBinder
 * it received to asInterface and calls the same methods, which the proxy marshals as transactions
 * 1 and 2 and onTransact unmarshals. Each request starts with the interface token and each reply
 * with an exception header, so the write and read order in the proxy and in onTransact must stay
 * paired.
 */
package com.rallenex.installstatus;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract of the CoreUpdater app's service: the device's IMEIs and a version string that
 * starts with MCC and MNC ("<mcc><mnc>:..."). The descriptor must match on both sides or
 * enforceInterface rejects the call.
 */
public interface UpdaterService extends IInterface {

    public static abstract class UpdaterStub extends Binder implements UpdaterService {

        /**
         * Must equal the descriptor the remote service uses; a mismatch makes enforceInterface and
         * queryLocalInterface fail.
         */
        private static final String DESCRIPTOR = "com.rallenex.coreupdater.IUpdaterService";

        public UpdaterStub() {
            // Lets asInterface hand a same-process caller this object itself.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. A same-process binder yields the local object directly;
         * otherwise calls go through a proxy.
         */
        public static UpdaterService asInterface(IBinder b) {
            UpdaterService updaterService = null;
            if (b != null) {
                IInterface iin = b.queryLocalInterface(DESCRIPTOR);
                // The instanceof check also covers a local object registered under this descriptor
                // that does not implement UpdaterService.
                if (iin == null || !(iin instanceof UpdaterService)) {
                    updaterService = new UpdaterServiceProxy(b);
                } else {
                    updaterService = (UpdaterService) iin;
                }
            }
            return updaterService;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean r_val = true;
            switch (code) {
                case INTERFACE_TRANSACTION /*1598968902*/:
                    // Answers the framework's descriptor query, which a client's
                    // getInterfaceDescriptor call uses.
                    reply.writeString(DESCRIPTOR);
                    break;
                // Codes 1 and 2 must match the proxy's transact codes.
                case 1:
                    // Throws SecurityException when the caller's token is not DESCRIPTOR, before
                    // any work is done.
                    data.enforceInterface(DESCRIPTOR);
                    String[] items = listItems();
                    // writeNoException comes first so the proxy's readException sees a success
                    // header before the payload.
                    reply.writeNoException();
                    reply.writeStringArray(items);
                    break;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    String version = getVersion();
                    reply.writeNoException();
                    reply.writeString(version);
                    break;
                default:
                    // Unknown codes go to Binder's default handling, which returns false for codes
                    // it does not know.
                    r_val = super.onTransact(code, data, reply, flags);
                    break;
            }
            return r_val;
        }

        private static class UpdaterServiceProxy implements UpdaterService {
            /**
             * The remote binder; every call is a synchronous transact on it.
             */
            private IBinder remote;

            UpdaterServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public String[] listItems() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes this a blocking two-way call. It throws RemoteException if the
                    // remote process has died.
                    this.remote.transact(1, _data, _reply, 0);
                    // Rethrows any exception the service side wrote, before the result is read.
                    _reply.readException();
                    // createStringArray returns null when the service wrote a null array.
                    return _reply.createStringArray();
                } finally {
                    // Parcels come from a pool and go back in finally, even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getVersion() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    String[] listItems() throws RemoteException;

    String getVersion() throws RemoteException;
}
