/*
 * Defines the Binder interface through which a client asks for a theme to be applied and asks for
 * a package's apply status, along with its Stub and Proxy. A client turns a received IBinder into
 * an IThemeApplyHelper with Stub.asInterface. Across processes the Proxy writes each call into a
 * Parcel, and the remote Stub's onTransact reads it back in the same order and calls the
 * implementation. Both sides must agree on the descriptor, the transaction codes and the field
 * order of every call.
 */
package com.rallenex.themestore.service.helper;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.rallenex.themestore.service.model.ThemeInfo;

public interface IThemeApplyHelper extends IInterface {

    /** Abstract Stub class */
    public static abstract class Stub extends Binder implements IThemeApplyHelper {

        /**
         * The Proxy writes this string as the interface token and onTransact checks it with
         * enforceInterface, so both ends must use exactly this value.
         */
        private static final java.lang.String DESCRIPTOR = "com.rallenex.themestore.service.helper.IThemeApplyHelper";

        /**
         * Codes start at FIRST_CALL_TRANSACTION, the lowest code left for user calls, and must map
         * to the same methods on both ends.
         */
        static final int TRANSACTION_apply = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_getStatus = (IBinder.FIRST_CALL_TRANSACTION + 1);

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.rallenex.themestore.service.helper.IThemeApplyHelper interface,
         * generating a proxy if needed.
         */
        public static IThemeApplyHelper asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A non-null local interface means the binder lives in this process, so calls reach
            // the object directly without parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IThemeApplyHelper))) {
                return ((IThemeApplyHelper) iin);
            }
            return new IThemeApplyHelper.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // INTERFACE_TRANSACTION is the system's request for the descriptor.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_apply: {
                    data.enforceInterface(DESCRIPTOR);
                    ThemeInfo info;
                    // A leading int of 0 marks a null ThemeInfo; any other value means the
                    // ThemeInfo fields follow, matching the flag the Proxy writes.
                    if ((0 != data.readInt())) {
                        info = ThemeInfo.CREATOR.createFromParcel(data);
                    } else {
                        info = null;
                    }

                    // The callback arrives as a binder and is wrapped so the implementation can
                    // call back into the client; a null binder becomes a null callback.
                    com.rallenex.themestore.service.helper.IThemeCallback callback = com.rallenex.themestore.service.helper.IThemeCallback.Stub.asInterface(data.readStrongBinder());
                    this.apply(info, callback);
                    // Writing no exception lets the Proxy's readException return normally.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    String _packageName = data.readString();
                    // The status is written after the no-exception marker, in the order the Proxy
                    // reads it.
                    int _status = this.getStatus(_packageName);
                    reply.writeNoException();
                    reply.writeInt(_status);
                    return true;
                }
                default: {
                    // Unknown codes fall through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /** Proxy class to access the methods of IThemeApplyHelper, called from the client. */
        private static class Proxy implements IThemeApplyHelper {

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
            public void apply(com.rallenex.themestore.service.model.ThemeInfo themeInfo, com.rallenex.themestore.service.helper.IThemeCallback callback) throws android.os.RemoteException {
                // Parcels come from a pool and go back to it through recycle in the finally block,
                // even when transact throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((themeInfo != null)) {
                        _data.writeInt(1);
                        themeInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // A null callback is sent as a null binder, which the Stub turns back into
                    // null.
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    // Flags 0 makes the call synchronous: the thread waits until the remote
                    // onTransact has finished.
                    mRemote.transact(Stub.TRANSACTION_apply, _data, _reply, 0);
                    // Rethrows any exception the remote side wrote into the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getStatus(String packageId) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageId);
                    mRemote.transact(Stub.TRANSACTION_getStatus, _data, _reply, 0);
                    _reply.readException();
                    // The int is read only after readException, mirroring the Stub's write order.
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

        }

    }

    /**
     * apply ThemeInfo.
     * @param themeInfo
     * @param callback
     * @throws RemoteException
     */
    void apply(ThemeInfo themeInfo, IThemeCallback callback) throws RemoteException;

    /**
     * Get apply status for package mentioned
     *
     * @param packageId
     * @return status
     * @throws RemoteException
     */
    int getStatus(String packageId) throws RemoteException;
}
