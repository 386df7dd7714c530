// Stand-in for the YF API server's service interface (AIDL), which is not served: the service
// YfAndroid10Helper binds. Only the members it calls; Stub.asInterface hands back the local
// service a host registered.
package com.yf.apiserver;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IYFAPIserver extends IInterface {
    void enableAdb(boolean enable) throws RemoteException;
    String getEthIpAdressInfo() throws RemoteException;
    String getNtpTimeServer() throws RemoteException;
    String getOsVersion() throws RemoteException;
    String getSerialNumber() throws RemoteException;
    String getWifiIpAdressInfo() throws RemoteException;
    void setEthDhcp() throws RemoteException;
    void setMeetLedColor(int color) throws RemoteException;
    boolean setNetworkEnable(int flag, boolean enable) throws RemoteException;
    boolean setNtpTimeServer(String server) throws RemoteException;
    boolean setWifiDhcpConect(String ssid, int security, String password) throws RemoteException;
    boolean setWifiStaticConect(String ssid, int security, String password, String ip, String mask, String gateway, String dns1, String dns2) throws RemoteException;
    void ShellRootCommand(String content) throws RemoteException;
    void startForegroundMonitor(boolean enable, String packageName, int timeout) throws RemoteException;
    void updateSystemOs(String filePath) throws RemoteException;
    void yfReboot() throws RemoteException;
    void yfSetLCDOff() throws RemoteException;
    void yfSetLCDOn() throws RemoteException;
    void yfShutDown() throws RemoteException;
    void yfTakeScreenshot(String folderPath, String fileName) throws RemoteException;
    String yfgetAndroidDeviceModel() throws RemoteException;
    String yfgetAndroidVersion() throws RemoteException;
    String yfgetAvailableInternalMemorySize() throws RemoteException;
    String yfgetBuildDate() throws RemoteException;
    String yfgetCurrentNetType() throws RemoteException;
    String yfgetEthMacAddress() throws RemoteException;
    String yfgetFirmwareVersion() throws RemoteException;
    String yfgetInternalSDPath() throws RemoteException;
    String yfgetInternalStorageMemory() throws RemoteException;
    String yfgetIpAddress() throws RemoteException;
    String yfgetKernelVersion() throws RemoteException;
    String yfgetRAMSize() throws RemoteException;
    String yfgetSDPath() throws RemoteException;
    int yfgetScreenHeight() throws RemoteException;
    int yfgetScreenWidth() throws RemoteException;
    String yfgetUartPath(String portNum) throws RemoteException;
    String yfgetUSBPath() throws RemoteException;
    boolean yfsetEthIPAddress(String ip, String mask, String gateway, String dns1, String dns2) throws RemoteException;
    boolean yfsetEthonoff(boolean enable) throws RemoteException;
    void yfsetHdmiOutOnOff(boolean enable) throws RemoteException;
    void yfsetHumanSensor(int type) throws RemoteException;
    void yfsetNavigationBarCanSwap(boolean canSwap) throws RemoteException;
    void yfsetNavigationBarVisibility(boolean visible) throws RemoteException;
    void yfsetStatusBarVisibility(boolean visible) throws RemoteException;
    void yfslientinstallapk(String filePath, boolean open) throws RemoteException;

    /**
     * Unlike a Stub generated from AIDL, this one does not override onTransact, so calls that
     * arrive through the binder from another process are never dispatched to these methods; only a
     * host in the same process reaches them.
     */
    abstract class Stub extends Binder implements IYFAPIserver {
        private static final String DESCRIPTOR = "com.yf.apiserver.IYFAPIserver";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder whose local interface is not registered in this process gives null here. A Stub
         * generated from AIDL wraps such a binder in a proxy instead.
         */
        public static IYFAPIserver asInterface(IBinder obj) {
            return obj == null ? null : (IYFAPIserver) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
