// Stand-in for the SMDT system service's app uninstall callback interface (AIDL), which is not served:
// SmdtManagerNew's DeleteCallback extends its Stub; no members are called.
package android.app.smdt;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IAppDeleteObserver extends IInterface {
    abstract class Stub extends Binder implements IAppDeleteObserver {
        private static final String DESCRIPTOR = "android.app.smdt.IAppDeleteObserver";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
