// Stand-in for the Elo peripheral service's listener interface (AIDL), which is not served:
// ELOPeripheralManager registers a Stub of it to receive the service's callbacks.
package android.elo.peripheral;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IELOPeripheralServiceListener extends IInterface {
    void onBCR_StateChange(int state, String data) throws RemoteException;

    void onButton_KeyAction(int keyType, int keyAction) throws RemoteException;

    void onGPIO_StateChange(int state, String data) throws RemoteException;

    abstract class Stub extends Binder implements IELOPeripheralServiceListener {
        private static final String DESCRIPTOR = "android.elo.peripheral.IELOPeripheralServiceListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
