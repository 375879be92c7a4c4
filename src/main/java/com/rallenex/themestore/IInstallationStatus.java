/*
 * Cross-process callback contract for install results, with the same Stub and Proxy scheme as the
 * download callbacks. A Proxy call writes the interface token and the string arguments, then
 * transacts and waits. The Stub checks the token, reads the strings in the same order and calls
 * onInstallationCompleted or onInstallationFailed on the local implementation. Either side fails
 * if the descriptor or the method codes differ between the two processes.
 */
package com.rallenex.themestore;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Installation callbacks from the theme installer app; the descriptor must match on both sides.
 */
public interface IInstallationStatus extends IInterface {

    /** Abstract Stub class */
    public static abstract class Stub extends Binder implements IInstallationStatus {

        /**
         * Checked by enforceInterface on every incoming call; a different string on either side
         * makes each call throw SecurityException.
         */
        private static final String DESCRIPTOR = "com.rallenex.themestore.IInstallationStatus";

        /**
         * Consecutive codes from FIRST_CALL_TRANSACTION; the numbering must match in both
         * processes, so a new method has to be added after these two.
         */
        static final int TRANSACTION_onInstallationCompleted = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onInstallationFailed = (IBinder.FIRST_CALL_TRANSACTION + 1);

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            // Makes queryLocalInterface return this object for callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.rallenex.themestore.IInstallationStatus interface,
         * generating a proxy if needed.
         */
        public static IInstallationStatus asInterface(IBinder obj) {
            // With no binder there is nothing to call, so null comes back.
            if ((obj == null)) {
                return null;
            }
            // Same-process callers get the Stub itself; any other binder is wrapped in a Proxy
            // that marshals each call.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IInstallationStatus))) {
                return ((IInstallationStatus) iin);
            }
            return new IInstallationStatus.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // Reply for the framework's descriptor query.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onInstallationCompleted: {
                    // The token check must come before any read, because the token is the first
                    // thing in the parcel.
                    data.enforceInterface(DESCRIPTOR);
                    String _packageName = data.readString();
                    this.onInstallationCompleted(_packageName);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onInstallationFailed: {
                    data.enforceInterface(DESCRIPTOR);
                    String _packageName = data.readString();
                    // errorMsg comes second, matching the Proxy's write order.
                    String _errorMsg = data.readString();
                    this.onInstallationFailed(_packageName, _errorMsg);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Unknown codes fall through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /** Proxy class to access the methods of IInstallationStatus, called from the installer. */
        private static class Proxy implements IInstallationStatus {

            Proxy(IBinder remote) {
                // All calls from this Proxy go through this binder.
                this.mRemote = remote;
            }

            private IBinder mRemote;

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void onInstallationCompleted(String packageName) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    // Two-way call: the thread waits until the implementation in the other process
                    // returns.
                    this.mRemote.transact(Stub.TRANSACTION_onInstallationCompleted, _data, _reply, 0);
                    // Turns a remote failure written into the reply back into an exception here.
                    _reply.readException();
                } finally {
                    // Recycled in finally, so both parcels return to the pool on every path.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onInstallationFailed(String packageName, String errorMsg) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    // Written after packageName; the Stub reads the two strings in this order.
                    _data.writeString(errorMsg);
                    this.mRemote.transact(Stub.TRANSACTION_onInstallationFailed, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Called once the theme package is installed.
     */
    void onInstallationCompleted(String packageName) throws RemoteException;

    /**
     * Called when the theme package could not be installed.
     */
    void onInstallationFailed(String packageName, String errorMsg) throws RemoteException;

}
