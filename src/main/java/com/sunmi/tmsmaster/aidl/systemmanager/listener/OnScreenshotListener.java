/*
 * Defines a Binder callback that delivers a screenshot as a file descriptor, or an error message,
 * from one process to another. A sender turns an IBinder into this interface with
 * Stub.asInterface. In the same process it gets the Stub object directly; otherwise it gets a
 * Proxy that marshals each call into a Parcel and sends it with transact. The receiver subclasses
 * Stub, whose onTransact unmarshals by transaction code and calls the matching method, so both
 * ends must agree on the descriptor and on codes 1 and 2. Default does nothing, and setDefaultImpl
 * installs one fallback for calls the remote side does not handle.
 */
package com.sunmi.tmsmaster.aidl.systemmanager.listener;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import unnamed.Checks;

public interface OnScreenshotListener extends IInterface {
    void onError(String error) throws RemoteException;
    void onScreenshot(ParcelFileDescriptor parcelFileDescriptor) throws RemoteException;

    public static abstract class Stub extends Binder implements OnScreenshotListener {
        /**
         * Proxy writes this as the interface token and onTransact checks it with enforceInterface,
         * so a mismatch makes the receiving side reject the call.
         */
        private static final String DESCRIPTOR = "com.sunmi.tmsmaster.aidl.systemmanager.listener.OnScreenshotListener";
        /**
         * Proxy and onTransact use the literals 1 and 2 rather than these constants, so keep all
         * of them in step if a code changes.
         */
        static final int TRANSACTION_onError = 2;
        static final int TRANSACTION_onScreenshot = 1;

        private static class Proxy implements OnScreenshotListener {
            /**
             * Shared by every Proxy and set at most once through Stub.setDefaultImpl.
             */
            public static OnScreenshotListener sDefaultImpl;
            private IBinder mRemote;

            public Proxy(IBinder binder) {
                this.mRemote = binder;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onError(String error) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(error);
                    // Flags 0 make this a two-way call that waits for the reply. If the remote
                    // does not handle the code, transact returns false and the call goes to the
                    // default implementation when one is set. Otherwise readException rethrows any
                    // exception the remote wrote into the reply.
                    if (!this.mRemote.transact(2, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onError(error);
                    } else {
                        reply.readException();
                    }
                } finally {
                    // Both parcels came from the pool through obtain and are returned here whether
                    // or not the call threw.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onScreenshot(ParcelFileDescriptor parcelFileDescriptor) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // An int flag tells onTransact whether a descriptor follows: 1 then the
                    // descriptor, or 0 alone for null.
                    if (parcelFileDescriptor != null) {
                        data.writeInt(1);
                        parcelFileDescriptor.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!this.mRemote.transact(1, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onScreenshot(parcelFileDescriptor);
                    } else {
                        reply.readException();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * A null binder gives a null listener.
         */
        public static OnScreenshotListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            // queryLocalInterface returns the Stub itself only when the binder lives in this
            // process, which skips marshalling; a remote binder is wrapped in a Proxy instead.
            if (localInterface == null || !(localInterface instanceof OnScreenshotListener)) {
                return new Proxy(binder);
            }
            return (OnScreenshotListener) localInterface;
        }

        public static OnScreenshotListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Only the first non-null listener is accepted, returning true. A null argument returns
         * false and leaves it unset. A call after one is set goes to Checks.illegalState and then
         * returns false.
         */
        public static boolean setDefaultImpl(OnScreenshotListener onScreenshotListener) {
            if (Proxy.sDefaultImpl == null) {
                if (onScreenshotListener != null) {
                    Proxy.sDefaultImpl = onScreenshotListener;
                    return true;
                }
                return false;
            }
            Checks.illegalState("setDefaultImpl() called twice");
            return false;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Code 1 carries a screenshot and code 2 an error string. 1598968902 is answered by
            // writing back the descriptor, and any other code goes to Binder's own handling.
            if (code != 1) {
                if (code != 2) {
                    if (code != 1598968902) {
                        return super.onTransact(code, data, reply, flags);
                    }
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                // Reads and checks the token Proxy wrote first, leaving the error string at the
                // read position.
                data.enforceInterface(DESCRIPTOR);
                onError(data.readString());
                reply.writeNoException();
                return true;
            }
            data.enforceInterface(DESCRIPTOR);
            // Reads the flag Proxy wrote: nonzero means a descriptor follows and is rebuilt with
            // ParcelFileDescriptor.CREATOR, and zero gives null.
            ParcelFileDescriptor parcelFileDescriptor = data.readInt() != 0 ? ParcelFileDescriptor.CREATOR.createFromParcel(data) : null;
            onScreenshot(parcelFileDescriptor);
            // Lets the caller's readException find that no exception occurred.
            reply.writeNoException();
            return true;
        }

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // finds it for same-process callers.
            attachInterface(this, DESCRIPTOR);
        }
    }

    /**
     * Ignores both callbacks, and asBinder returns null since no Binder stands behind it.
     */
    public static class Default implements OnScreenshotListener {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onError(String error) {
        }

        @Override
        public void onScreenshot(ParcelFileDescriptor parcelFileDescriptor) {
        }
    }
}
