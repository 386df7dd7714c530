// Stand-in for the Elo device's system service interface (AIDL), which is not served: the callback that the "elo_partition" service calls back.
// Only the members the callers use; Stub.asInterface hands back the local service a host registered.
package android.elo.partition;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IELOPartitionServiceListener extends IInterface {
    void onPartition_ReadDone(int result, byte[] data) throws RemoteException;
    void onPartition_WriteDone(int result) throws RemoteException;

    abstract class Stub extends Binder implements IELOPartitionServiceListener {
        private static final String DESCRIPTOR = "android.elo.partition.IELOPartitionServiceListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IELOPartitionServiceListener asInterface(IBinder obj) {
            return obj == null ? null : (IELOPartitionServiceListener) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
