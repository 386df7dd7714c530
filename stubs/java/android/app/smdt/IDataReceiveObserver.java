// Stand-in for the SMDT system service's UART data callback interface (AIDL), which is not served:
// SmdtManagerNew's DataCallback extends its Stub; no members are called.
package android.app.smdt;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IDataReceiveObserver extends IInterface {
    abstract class Stub extends Binder implements IDataReceiveObserver {
        private static final String DESCRIPTOR = "android.app.smdt.IDataReceiveObserver";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
