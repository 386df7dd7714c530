// Stand-in for the Yuxian device management service's install listener interface (AIDL), which is
// not served: YxDeviceManager passes it to the service; no members are called.
package android.os.yx;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IYxInstallListener extends IInterface {
    abstract class Stub extends Binder implements IYxInstallListener {
        private static final String DESCRIPTOR = "android.os.yx.IYxInstallListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
