// Stand-in for the Elo device's system service interface (AIDL), which is not served: the "oem_misc" system service that OemmiscManager binds.
// Only the members the callers use; Stub.asInterface hands back the local service a host registered.
package android.elo.oemmisc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.os.ResultReceiver;

public interface IOemmiscManager extends IInterface {
    void runCmd(String request, ResultReceiver cb) throws RemoteException;
    int runSyncCmd(String request) throws RemoteException;
    boolean oemSensorCalibration(int type) throws RemoteException;
    String readSysfs(String sysfsPath) throws RemoteException;

    abstract class Stub extends Binder implements IOemmiscManager {
        private static final String DESCRIPTOR = "android.elo.oemmisc.IOemmiscManager";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IOemmiscManager asInterface(IBinder obj) {
            return obj == null ? null : (IOemmiscManager) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
