// Stand-in for the SMDT system service's Wiegand data callback interface (AIDL), which is not served:
// SmdtManagerNew's WiegandCallback extends its Stub; no members are called.
package android.app.smdt;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IWiegandObserver extends IInterface {
    abstract class Stub extends Binder implements IWiegandObserver {
        private static final String DESCRIPTOR = "android.app.smdt.IWiegandObserver";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
