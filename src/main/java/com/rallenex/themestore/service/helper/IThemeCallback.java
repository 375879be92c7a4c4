/*
 * Defines the Binder callback through which the theme engine tells a client that a package's theme
 * was applied or failed to apply. The client implements Stub and passes it as the callback
 * argument of IThemeApplyHelper.apply. The receiving side wraps the binder with asInterface.
 * Across processes the Proxy sends the package name to the client's onTransact, which calls the
 * matching method.
 */
package com.rallenex.themestore.service.helper;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IThemeCallback extends IInterface {

    /** Abstract Stub class */
    public static abstract class Stub extends Binder implements IThemeCallback {

        /**
         * Must match on both ends; enforceInterface checks it before each call is dispatched.
         */
        private static final String DESCRIPTOR = "com.rallenex.themestore.service.helper.IThemeCallback";

        /**
         * The success and failure reports use consecutive codes after FIRST_CALL_TRANSACTION; if
         * one side swapped them, a success would arrive as a failure.
         */
        static final int TRANSACTION_onThemeApplied = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onThemeApplyFailed = (IBinder.FIRST_CALL_TRANSACTION + 1);

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.rallenex.themestore.service.helper.IThemeCallback interface,
         * generating a proxy if needed.
         */
        public static IThemeCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A local interface means the reporter and the callback share a process, so the object
            // is returned and called directly.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IThemeCallback))) {
                return ((IThemeCallback) iin);
            }
            return new IThemeCallback.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onThemeApplied: {
                    data.enforceInterface(DESCRIPTOR);
                    // Each call carries only the package name, read in the order the Proxy wrote
                    // it.
                    String _packageName = data.readString();
                    this.onThemeApplied(_packageName);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onThemeApplyFailed: {
                    data.enforceInterface(DESCRIPTOR);
                    String _packageName = data.readString();
                    this.onThemeApplyFailed(_packageName);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Unknown codes fall through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /** Proxy class to access the methods of IThemeCallback, called from the client. */
        private static class Proxy implements IThemeCallback {

            /**
             * Constructor
             * @param remote
             */
            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            private IBinder mRemote;

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onThemeApplied(String packageName) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    // Flags 0 makes the call synchronous, so the reporting thread blocks until the
                    // client's method returns.
                    this.mRemote.transact(Stub.TRANSACTION_onThemeApplied, _data, _reply, 0);
                    // Rethrows any exception the client's side wrote into the reply.
                    _reply.readException();
                } finally {
                    // Both parcels return to the pool even when transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onThemeApplyFailed(String packageName) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    // Same layout as onThemeApplied; only the transaction code differs.
                    this.mRemote.transact(Stub.TRANSACTION_onThemeApplyFailed, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * This will be called once theme is applied.
     * @param packageName
     * @throws RemoteException
     */
    void onThemeApplied(String packageName) throws RemoteException;

    /**
     * This will be called once theme apply is failed.
     * @param packageName
     * @throws RemoteException
     */
    void onThemeApplyFailed(final String packageName) throws RemoteException;

}
