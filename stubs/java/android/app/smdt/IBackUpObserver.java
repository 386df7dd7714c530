// Stand-in for the SMDT system service's app backup callback interface (AIDL), which is not served:
// SmdtManagerNew's BackUpCallback extends its Stub; no members are called.
package android.app.smdt;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IBackUpObserver extends IInterface {
    abstract class Stub extends Binder implements IBackUpObserver {
        private static final String DESCRIPTOR = "android.app.smdt.IBackUpObserver";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
