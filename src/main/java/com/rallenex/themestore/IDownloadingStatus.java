/*
 * Cross-process callback contract for download progress, written as a hand-rolled Binder
 * interface. The caller holds a Proxy, which packs each call into a Parcel: the interface token
 * first, then the arguments in a fixed order. It then makes a blocking transact with a method
 * code. In the receiving process, Stub.onTransact checks the token, reads the arguments back in
 * the same order, calls the concrete implementation and writes a no-exception marker. asInterface
 * picks between the local Stub in the same process and a Proxy for a remote binder. Method codes,
 * argument order and descriptor must stay identical in both processes.
 */
package com.rallenex.themestore;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Download callbacks from the theme installer app; the descriptor must match on both sides.
 */
public interface IDownloadingStatus extends IInterface {

    /** Abstract Stub class */
    public static abstract class Stub extends Binder implements IDownloadingStatus {

        /**
         * Written as the interface token by every Proxy call and checked by enforceInterface. If
         * the strings differ, the receiving side throws SecurityException instead of running the
         * method.
         */
        private static final String DESCRIPTOR = "com.rallenex.themestore.IDownloadingStatus";

        /**
         * Codes are consecutive offsets from FIRST_CALL_TRANSACTION. Inserting or reordering a
         * method shifts the later codes, so a peer built with the old numbering would run the
         * wrong method; new methods belong at the end.
         */
        static final int TRANSACTION_downloadInitiated = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onDownloadCompleted = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onDownloadError = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_onDownloadFailed = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_publishDownloadStatus = (IBinder.FIRST_CALL_TRANSACTION + 4);

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            // Registers this object under the descriptor, so queryLocalInterface in the same
            // process returns it directly.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.rallenex.themestore.IDownloadingStatus interface,
         * generating a proxy if needed.
         */
        public static IDownloadingStatus asInterface(IBinder obj) {
            // A null binder gives a null interface, so callers must check the result before use.
            if ((obj == null)) {
                return null;
            }
            // Inside the same process this finds the Stub registered in the constructor, and calls
            // skip parceling altogether. Otherwise the binder belongs to another process and is
            // wrapped in a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IDownloadingStatus))) {
                return ((IDownloadingStatus) iin);
            }
            return new IDownloadingStatus.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // Answers the framework's descriptor query, so the other side can check which
                // interface this binder implements.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_downloadInitiated: {
                    // Consumes the token the Proxy wrote first; every read after it must follow
                    // the Proxy's write order exactly.
                    data.enforceInterface(DESCRIPTOR);
                    String _url = data.readString();
                    this.downloadInitiated(_url);
                    // Marks success so that readException on the calling side returns normally.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onDownloadCompleted: {
                    data.enforceInterface(DESCRIPTOR);
                    String _packageName = data.readString();
                    this.onDownloadCompleted(_packageName);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onDownloadError: {
                    data.enforceInterface(DESCRIPTOR);
                    String _packageName = data.readString();
                    String _errorMsg = data.readString();
                    this.onDownloadError(_packageName, _errorMsg);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onDownloadFailed: {
                    data.enforceInterface(DESCRIPTOR);
                    String _packageName = data.readString();
                    // Reads in the order string, string, int, matching the Proxy's
                    // onDownloadFailed: packageName, reason, errorCode.
                    String _reason = data.readString();
                    int _errorCode = data.readInt();
                    this.onDownloadFailed(_packageName, _reason, _errorCode);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_publishDownloadStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    String _packageName = data.readString();
                    // The percentage is passed on exactly as received; nothing here checks that it
                    // lies between 0 and 100.
                    int _percentage = data.readInt();
                    this.publishDownloadStatus(_packageName, _percentage);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Codes not listed fall back to Binder.onTransact, which handles the
                    // framework's own codes and returns false for unknown ones.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /** Proxy class to access the methods of IDownloadingStatus, called from the installer. */
        private static class Proxy implements IDownloadingStatus {

            Proxy(IBinder remote) {
                // The remote object that every call of this Proxy is sent through, and what
                // asBinder returns.
                this.mRemote = remote;
            }

            private IBinder mRemote;

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void downloadInitiated(String url) throws android.os.RemoteException {
                // Both parcels come from Parcel's pool and are recycled in the finally block, even
                // when transact or readException throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(url);
                    // Flags 0 makes this a two-way call: the calling thread blocks until the other
                    // side's onTransact has returned.
                    this.mRemote.transact(Stub.TRANSACTION_downloadInitiated, _data, _reply, 0);
                    // Rethrows any exception the remote side wrote into the reply; on the success
                    // marker it just returns.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onDownloadCompleted(String packageName) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    this.mRemote.transact(Stub.TRANSACTION_onDownloadCompleted, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onDownloadError(String packageName, String errorMsg) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeString(errorMsg);
                    this.mRemote.transact(Stub.TRANSACTION_onDownloadError, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onDownloadFailed(String packageName, String reason, int errorCode) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeString(reason);
                    // errorCode goes last, after both strings, because the Stub reads it in that
                    // position.
                    _data.writeInt(errorCode);
                    this.mRemote.transact(Stub.TRANSACTION_onDownloadFailed, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void publishDownloadStatus(String packageName, int downloadPercentage) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    // The int follows the string, as the Stub reads them.
                    _data.writeInt(downloadPercentage);
                    this.mRemote.transact(Stub.TRANSACTION_publishDownloadStatus, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Called when the installer starts downloading the given url.
     */
    void downloadInitiated(String url) throws RemoteException;

    /**
     * Called once the theme package is downloaded.
     */
    void onDownloadCompleted(String packageName) throws RemoteException;

    /**
     * Both strings travel through writeString and readString, which also carry null, so an
     * implementation may receive a null packageName or errorMsg.
     */
    void onDownloadError(String packageName, String errorMsg) throws RemoteException;

    /**
     * The contract does not fix what errorCode means; it is carried as a plain int next to the
     * reason text.
     */
    void onDownloadFailed(String packageName, String reason, int errorCode) throws RemoteException;

    /**
     * Download progress in percent.
     */
    void publishDownloadStatus(String packageName, int downloadPercentage) throws RemoteException;

}
