// Stand-in for the Elo device's system service interface (AIDL), which is not served: the callback that the "wifi_extension" service calls back.
// Only the members the callers use; Stub.asInterface hands back the local service a host registered.
package android.elo.wifi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IWifiExtenderListener extends IInterface {
    void onWifiDfsChanged(boolean enabled) throws RemoteException;
    void onWifiBandChanged(int newBand) throws RemoteException;
    void onWifiCountryChanged(String settingCountryCode, String driverCode) throws RemoteException;

    abstract class Stub extends Binder implements IWifiExtenderListener {
        private static final String DESCRIPTOR = "android.elo.wifi.IWifiExtenderListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IWifiExtenderListener asInterface(IBinder obj) {
            return obj == null ? null : (IWifiExtenderListener) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
