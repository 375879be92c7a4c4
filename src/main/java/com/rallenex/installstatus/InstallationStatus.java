/*
 * Defines a Binder IPC contract for reporting an installation status id, with or without a message
 * text. The stub side decodes incoming transactions and dispatches them to the two abstract report
 * methods. The proxy side packs each call into a parcel and sends it through a remote binder. Both
 * sides must agree on the transaction codes 1 and 2, on the interface token and on the order of
 * the arguments.
 */
package com.rallenex.installstatus;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface InstallationStatus extends IInterface {

    public static abstract class InstallationStatusStub extends Binder implements InstallationStatus {
        /**
         * If the binder gives back a local object that implements this interface, that object is
         * used directly; otherwise the binder is wrapped in a proxy.
         */
        public static InstallationStatus asInterface(IBinder b) {
            InstallationStatus installationStatus = null;
            if (b != null) {
                IInterface iin = b.queryLocalInterface("com.rallenex.coreupdater.IInstallationStatus");
                if (iin == null || !(iin instanceof InstallationStatus)) {
                    installationStatus = new InstallationStatusProxy(b);
                } else {
                    installationStatus = (InstallationStatus) iin;
                }
            }
            // A null binder yields null rather than a proxy.
            return installationStatus;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean r_val = true;
            switch (code) {
                // Answers descriptor queries with the same token the proxy writes, so token checks
                // on both sides match.
                case INTERFACE_TRANSACTION /*1598968902*/:
                    reply.writeString("com.rallenex.coreupdater.IInstallationStatus");
                    break;
                case 1:
                    // enforceInterface throws a SecurityException when the caller's token differs,
                    // before any argument is read.
                    data.enforceInterface("com.rallenex.coreupdater.IInstallationStatus");
                    reportStatus(data.readInt());
                    // Writing no exception lets the proxy's readException return normally.
                    reply.writeNoException();
                    break;
                case 2:
                    data.enforceInterface("com.rallenex.coreupdater.IInstallationStatus");
                    // Arguments are read in the order the proxy writes them: the int id first,
                    // then the message string, which may be null.
                    reportStatusMessage(data.readInt(), data.readString());
                    reply.writeNoException();
                    break;
                default:
                    // Unknown codes go to Binder's default handling instead of being reported as
                    // handled.
                    r_val = super.onTransact(code, data, reply, flags);
                    break;
            }
            return r_val;
        }

        private static class InstallationStatusProxy implements InstallationStatus {
            private IBinder remote;

            InstallationStatusProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void reportStatus(int id) throws RemoteException {
                // Parcels come from a shared pool and must be recycled after use.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.rallenex.coreupdater.IInstallationStatus");
                    _data.writeInt(id);
                    // Flag 0 makes the call synchronous, so it blocks until the remote side
                    // replies.
                    this.remote.transact(1, _data, _reply, 0);
                    // Rethrows any exception the remote side recorded in the reply.
                    _reply.readException();
                } finally {
                    // The finally block returns both parcels to the pool even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void reportStatusMessage(int id, String message) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.rallenex.coreupdater.IInstallationStatus");
                    _data.writeInt(id);
                    _data.writeString(message);
                    this.remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    void reportStatus(int i) throws RemoteException;

    void reportStatusMessage(int i, String str) throws RemoteException;
}
