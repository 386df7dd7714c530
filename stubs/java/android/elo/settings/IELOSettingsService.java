// Stand-in for the Elo device's system service interface (AIDL), which is not served: the "elo_settings" system service that ELOSettingsManager binds.
// Only the members the callers use; Stub.asInterface hands back the local service a host registered.
package android.elo.settings;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IELOSettingsService extends IInterface {
    boolean setScreenTimeout(String value) throws RemoteException;
    String getScreenTimeout() throws RemoteException;
    boolean setFontSize(String value) throws RemoteException;
    String getFontSize() throws RemoteException;
    void disableHardwareOverlay(boolean enable) throws RemoteException;
    boolean getHardwareOverlay() throws RemoteException;
    int getSmallestWidth() throws RemoteException;
    boolean setSmallestWidth(int sw) throws RemoteException;
    void clearSmallestWidth() throws RemoteException;
    boolean setAutoTimeFormat(boolean enable) throws RemoteException;
    boolean getAutoTimeFormat() throws RemoteException;
    void setMultiClientImeEnabled(boolean enable) throws RemoteException;
    boolean isMultiClientImeEnabled() throws RemoteException;
    boolean setPaymentRebootTime(int hour, int minutes) throws RemoteException;
    String getPaymentRebootTime() throws RemoteException;
    void setMediaVolumeWithPercent(int percent) throws RemoteException;
    void disableUSBC(boolean disable) throws RemoteException;
    boolean isUSBCEnable() throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, which overrides onTransact to unpack each call, this one
     * keeps Binder's default, so a transaction from another process reaches none of the methods
     * above.
     */
    abstract class Stub extends Binder implements IELOSettingsService {
        private static final String DESCRIPTOR = "android.elo.settings.IELOSettingsService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Gives only an object in this process that attached this descriptor; generated AIDL code
         * would wrap any other binder in a Proxy, but here a remote binder gives null, as a null
         * one does.
         */
        public static IELOSettingsService asInterface(IBinder obj) {
            return obj == null ? null : (IELOSettingsService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
