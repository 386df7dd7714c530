// Stand-in for the SMDT system service's app recovery callback interface (AIDL), which is not served:
// SmdtManagerNew's RecoveryCallback extends its Stub; no members are called.
package android.app.smdt;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IRecoveryObserver extends IInterface {
    abstract class Stub extends Binder implements IRecoveryObserver {
        private static final String DESCRIPTOR = "android.app.smdt.IRecoveryObserver";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
