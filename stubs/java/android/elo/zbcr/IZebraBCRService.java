// Stand-in for the Elo device's system service interface (AIDL), which is not served: the "oem_zbcr" Zebra barcode reader service that ZebraBCRManager binds.
// Only the members the callers use; Stub.asInterface hands back the local service a host registered.
package android.elo.zbcr;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IZebraBCRService extends IInterface {
    boolean open() throws RemoteException;
    void release() throws RemoteException;
    int startDecode(int timeout) throws RemoteException;
    void stopDecode() throws RemoteException;
    byte[] getLastDecImage() throws RemoteException;
    int updateFW(String file) throws RemoteException;
    int setParameter(int key, int value) throws RemoteException;
    int getParameter(int key) throws RemoteException;
    void setInputMode(int mode) throws RemoteException;
    int getInputMode() throws RemoteException;
    int addNewScanProfile(String profile) throws RemoteException;
    int copyScanProfile(String oldProfileName, String newProfileName) throws RemoteException;
    void deleteScanProfile(String profile) throws RemoteException;
    void enableScanButton(String profile, int button, boolean enable) throws RemoteException;
    int rename(String newProfileName, String oldProfileName) throws RemoteException;
    void enableProfile(String profileName, boolean enabled) throws RemoteException;
    Bundle getProfileByName(String profileName) throws RemoteException;
    String[] getAllScanProfiles() throws RemoteException;
    void enableDecoder(String profileName, boolean enable) throws RemoteException;
    void enableCodeFormat(String profileName, String format, boolean enable) throws RemoteException;
    void enableOutputMode(String profileName, int mode, boolean enable) throws RemoteException;
    void setScannerParam(String profileName, int paramNumber, int value) throws RemoteException;
    void removeScannerParam(String profileName, int paramNumber) throws RemoteException;
    void resetCodeFormatToDefault(String profileName) throws RemoteException;
    void setOutputFormat(String profileName, int codeFormatId, String format, boolean enable) throws RemoteException;
    int exportScanProfile(String profileName, String pathName) throws RemoteException;
    int importScanProfile(String fileName) throws RemoteException;
    boolean isProfileAppliedToApp(String packageName, String scanProfile) throws RemoteException;
    void applyProfileToApp(String profileName, String packageName, boolean enabled) throws RemoteException;
    boolean isLeftTriggerButtonEnabled(String scanProfileName) throws RemoteException;
    boolean isRightTriggerButtonEnabled(String scanProfileName) throws RemoteException;
    void registerListener(IZebraBCRServiceListener listener) throws RemoteException;
    void unregisterListener(IZebraBCRServiceListener listener) throws RemoteException;

    /**
     * Binder's default onTransact is kept here, not the dispatching one an AIDL-generated Stub
     * has, so calls sent from another process never get to these methods.
     */
    abstract class Stub extends Binder implements IZebraBCRService {
        private static final String DESCRIPTOR = "android.elo.zbcr.IZebraBCRService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder from another process yields null here, because only queryLocalInterface is
         * tried; generated AIDL code would instead hand back a Proxy that forwards each call
         * across processes.
         */
        public static IZebraBCRService asInterface(IBinder obj) {
            return obj == null ? null : (IZebraBCRService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
