// Stand-in for the SMDT system service's key click callback interface (AIDL), which is not served:
// SmdtManager's OnClickListener extends its Stub; no members are called.
package android.app.smdt;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IOnclickListener extends IInterface {
    abstract class Stub extends Binder implements IOnclickListener {
        private static final String DESCRIPTOR = "android.app.smdt.IOnclickListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
