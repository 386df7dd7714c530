// Stand-in for the Elo device's system service interface (AIDL), which is not served: the "elo_partition" system service that ELOPartitionManager binds.
// Only the members the callers use; Stub.asInterface hands back the local service a host registered.
package android.elo.partition;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IELOPartitionService extends IInterface {
    void registerListener(IELOPartitionServiceListener listener) throws RemoteException;
    void unregisterListener(IELOPartitionServiceListener listener) throws RemoteException;
    boolean partitionRead(int partition, int size) throws RemoteException;
    boolean partitionWrite(byte[] buffer, int partition, int size) throws RemoteException;
    String eloRead(String name) throws RemoteException;
    boolean eloWrite(String name, String value) throws RemoteException;
    boolean deleteFile(String name) throws RemoteException;

    abstract class Stub extends Binder implements IELOPartitionService {
        private static final String DESCRIPTOR = "android.elo.partition.IELOPartitionService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IELOPartitionService asInterface(IBinder obj) {
            return obj == null ? null : (IELOPartitionService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
