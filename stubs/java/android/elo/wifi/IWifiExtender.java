// Stand-in for the Elo device's system service interface (AIDL), which is not served: the "wifi_extension" system service that WifiExtender binds.
// Only the members the callers use; Stub.asInterface hands back the local service a host registered.
package android.elo.wifi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Message;
import android.os.RemoteException;

public interface IWifiExtender extends IInterface {
    void registerListener(IWifiExtenderListener listener, int key) throws RemoteException;
    void unregisterListener(int key) throws RemoteException;
    String getDriverCountry() throws RemoteException;
    String getCountry() throws RemoteException;
    boolean setCountry(String country, Message resultMsg) throws RemoteException;
    boolean setWifiDfsEnabled(boolean enabled) throws RemoteException;
    boolean isWifiDfsEnabled() throws RemoteException;
    boolean setWifiFrequencyBand(int band) throws RemoteException;
    int getWifiFrequencyBand() throws RemoteException;
    boolean setWifiEnabled(boolean enable) throws RemoteException;
    int[] getAvailableChannels(int band, boolean isDfsEnabled, String countryCode) throws RemoteException;
    int[] getEnabledChannels(int band) throws RemoteException;
    boolean setEnabledChannels(int band, int[] channels) throws RemoteException;
    void setWifiRoamRssiDiff(int rssiDiff) throws RemoteException;
    int getWifiRoamRssiDiff() throws RemoteException;
    boolean set80211kEnabled(boolean enabled) throws RemoteException;
    boolean is80211kEnabled() throws RemoteException;
    void setWifiRoamThreshold(int roamThreshold) throws RemoteException;
    int getWifiRoamThreshold() throws RemoteException;
    void enableWifiLog(boolean enabled) throws RemoteException;
    boolean isWifiLogEnabled() throws RemoteException;
    void enableHotspot(boolean enable) throws RemoteException;
    boolean isHotspotEanbled() throws RemoteException;
    boolean set6GhzChannels(String channelList) throws RemoteException;
    String get6GhzSupportChannels() throws RemoteException;
    String get6GhzDisableChannels() throws RemoteException;
    boolean setPhyMode(int phyMode) throws RemoteException;
    int getPhyMode() throws RemoteException;
    boolean setPowerSaveMode(int powerSaveMode) throws RemoteException;
    int getPowerSaveMode() throws RemoteException;

    abstract class Stub extends Binder implements IWifiExtender {
        private static final String DESCRIPTOR = "android.elo.wifi.IWifiExtender";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local object only when one in this process attached this descriptor; where
         * AIDL-generated code would build a Proxy around a remote binder, this stub gives null,
         * the same as for a null argument.
         */
        public static IWifiExtender asInterface(IBinder obj) {
            return obj == null ? null : (IWifiExtender) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
