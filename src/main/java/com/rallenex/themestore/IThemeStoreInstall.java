/*
 * Request side of the theme installer contract, which starts a download-and-install and queries a
 * package's status across processes. startDownload sends an optional DownloadModel behind a
 * presence flag, followed by two callback binders. The receiving Stub turns those binders back
 * into IDownloadingStatus and IInstallationStatus proxies, so progress and results are later
 * pushed back into the caller's process through those interfaces. getPackageStatus is a plain
 * request and reply: the Stub writes the no-exception marker and then the status string, and the
 * Proxy reads them in that order. Descriptor, codes and argument order must be identical in both
 * processes.
 */
package com.rallenex.themestore;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.rallenex.themestore.model.DownloadModel;

/**
 * Binder contract of the theme installer app's download-and-install service; the descriptor must
 * match on both sides.
 */
public interface IThemeStoreInstall extends IInterface {

    /** Abstract Stub class */
    public static abstract class Stub extends Binder implements IThemeStoreInstall {

        /**
         * Sent as the token with each call and enforced by the Stub; a mismatch makes the call
         * throw SecurityException.
         */
        private static final String DESCRIPTOR = "com.rallenex.themestore.IThemeStoreInstall";

        static final int TRANSACTION_startDownload = (IBinder.FIRST_CALL_TRANSACTION + 0);
        /**
         * The code numbering must match the peer's, so new methods belong after this one.
         */
        static final int TRANSACTION_getPackageStatus = (IBinder.FIRST_CALL_TRANSACTION + 1);

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            // Lets same-process callers get this object back from queryLocalInterface.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.rallenex.themestore.IThemeStoreInstall interface,
         * generating a proxy if needed.
         */
        public static IThemeStoreInstall asInterface(IBinder obj) {
            // A null binder yields a null interface.
            if ((obj == null)) {
                return null;
            }
            // The local Stub is returned without marshalling; a remote binder is wrapped in a
            // Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IThemeStoreInstall))) {
                return ((IThemeStoreInstall) iin);
            }
            return new IThemeStoreInstall.Stub.Proxy(obj);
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
                case TRANSACTION_startDownload: {
                    data.enforceInterface(DESCRIPTOR);
                    DownloadModel _model;
                    // The Proxy writes 1 before a model and 0 for null, so the model is only
                    // unparcelled when the flag is set; otherwise startDownload receives null.
                    if ((0 != data.readInt())) {
                        // CREATOR reads the model's fields from the current parcel position, and
                        // the callback binders follow directly after them.
                        _model = DownloadModel.CREATOR.createFromParcel(data);
                    } else {
                        _model = null;
                    }
                    // Each binder passed by the caller is wrapped as a proxy back to the caller's
                    // process. If the caller sent null, asInterface gives null, so an
                    // implementation must check before calling back.
                    IDownloadingStatus _downloadingStatus = IDownloadingStatus.Stub.asInterface(data.readStrongBinder());
                    IInstallationStatus _installationStatus = IInstallationStatus.Stub.asInterface(data.readStrongBinder());
                    this.startDownload(_model, _downloadingStatus, _installationStatus);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getPackageStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    String _packageName = data.readString();
                    // The status is whatever the implementation returns; this side does not check
                    // its value.
                    String _status = this.getPackageStatus(_packageName);
                    // The marker must precede the result, because the Proxy calls readException
                    // before it reads the string.
                    reply.writeNoException();
                    reply.writeString(_status);
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /** Proxy class to access the methods of IThemeStoreInstall, called from the theme store. */
        private static class Proxy implements IThemeStoreInstall {

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            private IBinder mRemote;

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void startDownload(DownloadModel downloadModel, IDownloadingStatus downloadingStatus, IInstallationStatus installationStatus) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Presence flag: 1 followed by the model's fields, or 0 alone for a null
                    // model.
                    if ((downloadModel != null)) {
                        _data.writeInt(1);
                        downloadModel.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // The callbacks travel as binders, so the installer's later calls run the
                    // caller's IDownloadingStatus and IInstallationStatus implementations in the
                    // caller's process.
                    _data.writeStrongBinder((((downloadingStatus != null)) ? (downloadingStatus.asBinder()) : (null)));
                    _data.writeStrongBinder((((installationStatus != null)) ? (installationStatus.asBinder()) : (null)));
                    // Blocks until the installer's startDownload returns; the download itself then
                    // reports back through the callbacks.
                    this.mRemote.transact(Stub.TRANSACTION_startDownload, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getPackageStatus(String packageName) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    this.mRemote.transact(Stub.TRANSACTION_getPackageStatus, _data, _reply, 0);
                    _reply.readException();
                    // Read only after readException has confirmed that no exception was written,
                    // matching the Stub's order.
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                // Returned after the finally block has recycled both parcels, so the string is
                // read out before recycling.
                return _result;
            }
        }
    }

    /**
     * Asks the installer to download the package at the model's url and install it; progress and
     * results come back through the two callbacks.
     */
    void startDownload(DownloadModel downloadModel, IDownloadingStatus downloadingStatus, IInstallationStatus installationStatus) throws RemoteException;

    /**
     * Status of the package at the installer, e.g. "1" downloading, "4" installed, "5" install
     * failed.
     */
    String getPackageStatus(String packageName) throws RemoteException;

}
