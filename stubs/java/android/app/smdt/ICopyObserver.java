// Stand-in for the SMDT system service's file copy callback interface (AIDL), which is not served:
// SmdtManagerNew's CopyCallback extends its Stub; no members are called.
package android.app.smdt;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface ICopyObserver extends IInterface {
    abstract class Stub extends Binder implements ICopyObserver {
        private static final String DESCRIPTOR = "android.app.smdt.ICopyObserver";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
