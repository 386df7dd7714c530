// Stand-in for the Yuxian device management system service interface (AIDL), which is not
// served: the "yx_device_management" service that YxDeviceManager binds through ServiceManager.
// Only the members it calls; Stub.asInterface hands back the local service a host registered.
package android.os.yx;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IYxDeviceManagementService extends IInterface {
    String getOtgMode() throws RemoteException;
    int setOtgMode(boolean arg0) throws RemoteException;
    void setEthernetDhcp() throws RemoteException;
    void setEthernetTetheringAddress(String arg0) throws RemoteException;
    void ethEnabled(boolean arg0) throws RemoteException;
    void startEthernetTethering() throws RemoteException;
    void stopEthernetTethering() throws RemoteException;
    int setMcuReboot() throws RemoteException;
    int shutDownNow() throws RemoteException;
    int rebootNow() throws RemoteException;
    int setSensorReport(int arg0) throws RemoteException;
    int getSensorReport() throws RemoteException;
    int setBugReport(boolean arg0) throws RemoteException;
    boolean getBugReport() throws RemoteException;
    int setBrightness(int arg0) throws RemoteException;
    int getBrightness() throws RemoteException;
    int getDcStatus() throws RemoteException;
    boolean getEthStatus() throws RemoteException;
    String getEthMode() throws RemoteException;
    String getIpAddress() throws RemoteException;
    String getGateway() throws RemoteException;
    String getNetMask() throws RemoteException;
    String getEthDns1() throws RemoteException;
    String getEthDns2() throws RemoteException;
    int setNavBar(boolean arg0) throws RemoteException;
    int setStaBar(boolean arg0) throws RemoteException;
    int setRelayStatus(boolean arg0) throws RemoteException;
    int getSystemBrightness() throws RemoteException;
    int getSystemBrightnessExtend() throws RemoteException;
    String getTelephonyImei() throws RemoteException;
    String getSerialno() throws RemoteException;
    String getSimSerialNumber() throws RemoteException;
    void registerinstall(IYxInstallListener arg0, String arg1, boolean arg2) throws RemoteException;
    void exportGpio(int arg0) throws RemoteException;
    String getGpioDirection(int arg0) throws RemoteException;
    boolean setGpioDirection(int arg0, int arg1) throws RemoteException;
    int setGpioValue(int arg0, int arg1) throws RemoteException;
    int getGpioValue(int arg0) throws RemoteException;
    void register(IYxGpioListener arg0, int arg1) throws RemoteException;
    void unregistListener(IYxGpioListener arg0, int arg1) throws RemoteException;
    int getLedStatus(int arg0) throws RemoteException;
    int setLedBlink(int arg0, int arg1) throws RemoteException;
    int setLedStatus(int arg0, boolean arg1) throws RemoteException;
    boolean isBacklightOn() throws RemoteException;
    void turnOnBacklight() throws RemoteException;
    void turnOffBacklight() throws RemoteException;
    void turnOnBacklightExtend() throws RemoteException;
    void turnOffBacklightExtend() throws RemoteException;
    boolean isBacklightOnExtend() throws RemoteException;
    void setBacklightBrightness(int arg0) throws RemoteException;
    String getCPUTemperature() throws RemoteException;
    String getDeviceMacaddress() throws RemoteException;
    int setDeviceMacaddress(String arg0) throws RemoteException;
    int setDeviceSerialno(String arg0) throws RemoteException;
    String getDeviceCustom(int arg0) throws RemoteException;
    int setDeviceCustom(int arg0, String arg1) throws RemoteException;
    int setIrLight(boolean arg0) throws RemoteException;
    int changeMobileCarrier(int arg0) throws RemoteException;
    int setScreenRotation(int arg0) throws RemoteException;
    int getScreenRotation() throws RemoteException;
    int getTempStatus() throws RemoteException;
    int getTempConf() throws RemoteException;
    void setTempConf(int arg0) throws RemoteException;
    int getTempOffset() throws RemoteException;
    void setTempOffset(int arg0) throws RemoteException;
    int getPwmDuty() throws RemoteException;
    void setPwmDuty(int arg0) throws RemoteException;
    void upgradeSystem(String arg0) throws RemoteException;
    byte[] takeScreenShot(int arg0, int arg1) throws RemoteException;
    void turnOnHDMI() throws RemoteException;
    void turnOffHDMI() throws RemoteException;
    int setVendingLoseTimer(int arg0) throws RemoteException;
    void addNewApn(String arg0, String arg1, String arg2, String arg3) throws RemoteException;
    void addAllApn(String arg0, String arg1, String arg2, String arg3, String arg4, String arg5, String arg6, String arg7, String arg8, String arg9, String arg10, String arg11, String arg12, String arg13, String arg14, String arg15, String arg16) throws RemoteException;
    void deleteApnByParams(String arg0, String arg1, String arg2, String arg3) throws RemoteException;
    void selfStart(String arg0) throws RemoteException;
    void setLanguage(String arg0, String arg1) throws RemoteException;
    void enableWatchdog() throws RemoteException;
    void disableWatchdog() throws RemoteException;
    void feedWatchdog() throws RemoteException;
    void setWifiStaticIP(String arg0, String arg1, String arg2, String arg3, String arg4) throws RemoteException;
    void setStaticEthIPAddress(String arg0, String arg1, String arg2, String arg3, String arg4) throws RemoteException;
    void updateWifiConfigStore(String arg0, String arg1) throws RemoteException;
    String getDefaultInputMethod() throws RemoteException;
    boolean isSetDefaultInputMethodSuccess(String arg0) throws RemoteException;
    void setOemFunc(String arg0) throws RemoteException;
    void setCompressStatus(int arg0) throws RemoteException;
    int getCompressStatus() throws RemoteException;
    int setModem(int arg0) throws RemoteException;
    void switchAutoTime(boolean arg0) throws RemoteException;
    boolean isAutoSyncTime() throws RemoteException;
    String getDpi() throws RemoteException;
    String getEthernetTetheringAddress() throws RemoteException;
    void startHotpot(String arg0, String arg1) throws RemoteException;
    void setUpdateSystemDelete(boolean arg0) throws RemoteException;
    void setUpdateSystemWithDialog(boolean arg0) throws RemoteException;

    /**
     * An AIDL-generated Stub overrides onTransact to unmarshal each incoming call and invoke the
     * matching method; this one does not, so Binder's default handling applies and a caller in
     * another process reaches none of the methods declared above.
     */
    abstract class Stub extends Binder implements IYxDeviceManagementService {
        private static final String DESCRIPTOR = "android.os.yx.IYxDeviceManagementService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The result is the object queryLocalInterface finds for this descriptor, which exists
         * only for a service registered in this same process; where AIDL-generated code would wrap
         * any other binder in a Proxy, this stub returns null for it, just as it does for a null
         * binder.
         */
        public static IYxDeviceManagementService asInterface(IBinder obj) {
            return obj == null ? null : (IYxDeviceManagementService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
