// Stand-in for the Elo device's system service interface (AIDL), which is not served: the callback that the "oem_zbcr" barcode reader service calls back.
// Only the members the callers use; Stub.asInterface hands back the local listener a host registered.
package android.elo.zbcr;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IZebraBCRServiceListener extends IInterface {
    void onDecodeComplete(int longLength, int shortLength, byte[] data) throws RemoteException;
    void onError(int errorCode) throws RemoteException;
    void onEvent(int type, int extraInfo, byte[] data) throws RemoteException;

    abstract class Stub extends Binder implements IZebraBCRServiceListener {
        private static final String DESCRIPTOR = "android.elo.zbcr.IZebraBCRServiceListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IZebraBCRServiceListener asInterface(IBinder obj) {
            return obj == null ? null : (IZebraBCRServiceListener) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
