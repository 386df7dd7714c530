// Stand-in for the SMDT system service's logcat callback interface (AIDL), which is not served:
// SmdtManagerNew's LogCallback extends its Stub; no members are called.
package android.app.smdt;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface ILogObserver extends IInterface {
    abstract class Stub extends Binder implements ILogObserver {
        private static final String DESCRIPTOR = "android.app.smdt.ILogObserver";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
