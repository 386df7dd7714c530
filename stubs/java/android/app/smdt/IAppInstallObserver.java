// Stand-in for the SMDT system service's app install callback interface (AIDL), which is not served:
// SmdtManagerNew's InstallCallback extends its Stub; no members are called.
package android.app.smdt;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IAppInstallObserver extends IInterface {
    abstract class Stub extends Binder implements IAppInstallObserver {
        private static final String DESCRIPTOR = "android.app.smdt.IAppInstallObserver";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
