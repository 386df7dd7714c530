/*
 * Wraps a bound AIDL service in a process-wide singleton that forwards each call to it. The first
 * getInstance call builds the helper from the app context, and the constructor immediately
 * requests the binding. The typed proxy arrives later through the ServiceConnection on the main
 * thread, so calls made before then are skipped without any error. Every delegate checks isReady,
 * catches RemoteException, and falls back to null, false, 0 or doing nothing. destroy clears the
 * singleton slot and unbinds, after which getInstance builds and binds a fresh helper.
 */
package rs.brivirio.tiger.Helpers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.yf.apiserver.IYFAPIserver;

import rs.brivirio.tiger.App;

/**
 * An AIDL-based helper for interacting with YF hardware features.
 * Manages the binding to the system service and provides access to its methods.
 */
public class YfAndroid10Helper {

    private static final String TAG = "YfAndroid10Helper";

    /**
     * Holds the application context, so the long-lived singleton does not keep an Activity alive.
     */
    private final Context context;
    /**
     * Stays null until onServiceConnected runs, and becomes null again after a disconnect or
     * destroy.
     */
    private IYFAPIserver apiServer;
    /**
     * Taken from the bindService return value, so true means the bind request was accepted, not
     * that the proxy exists yet. isReady checks both this flag and the proxy.
     */
    private boolean isBound = false;

    /**
     * Declared volatile so that the unlocked first check in getInstance sees a fully constructed
     * helper.
     */
    private static volatile YfAndroid10Helper instance;

    private YfAndroid10Helper(Context context) {
        this.context = context.getApplicationContext();
        // Binding begins here, so constructing the singleton is what triggers the connection.
        initService();
    }

    public static YfAndroid10Helper getInstance() {
        if (instance == null) {
            synchronized (YfAndroid10Helper.class) {
                if (instance == null) {
                    // If App.getContext() returned null, the constructor's getApplicationContext
                    // call would throw here.
                    instance = new YfAndroid10Helper(App.getContext());
                }
            }
        }
        return instance;
    }

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface turns the raw binder into the typed proxy that every delegate calls
            // through.
            apiServer = IYFAPIserver.Stub.asInterface(service);
            isBound = true;
            Log.d(TAG, "YF API Service connected!");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // isBound stays true because the binding itself is still held. destroy will therefore
            // still unbind, and onServiceConnected can supply a new proxy if the system
            // reconnects.
            apiServer = null;
            Log.d(TAG, "YF API Service disconnected!");
        }
    };

    private void initService() {
        Intent intent = new Intent("com.fenvarel.YFAPIServer");
        // Setting a package makes the service intent non-implicit, which bindService requires on
        // current Android versions.
        intent.setPackage("com.android.settings"); // Package target
        // BIND_AUTO_CREATE starts the service if it is not already running. A false result means
        // no service matched, and every delegate then stays inert.
        isBound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    private boolean isReady() {
        // Both conditions are needed, since the bind can be accepted before the proxy arrives or
        // after it has been lost.
        return isBound && apiServer != null;
    }

    public void destroy() {
        synchronized (YfAndroid10Helper.class) {
            // The slot is cleared only if it still points at this helper, so destroying an older
            // instance cannot drop a newer one.
            if (instance == this) instance = null;
        }
        if (isBound) {
            context.unbindService(connection);
            isBound = false;
            // The proxy is cleared by hand because unbindService does not call
            // onServiceDisconnected.
            apiServer = null;
        }
    }

    // --- Delegate Methods ---

    public void enableAdb(boolean enable) {
        try {
            // Void delegates silently do nothing when the service is unavailable, and remote
            // failures are swallowed. The caller gets no signal either way.
            if (isReady()) apiServer.enableAdb(enable);
        } catch (RemoteException ignored) {}
    }

    public String getEthIpAdressInfo() {
        try {
            // A null result can mean either not connected or a RemoteException, and the caller
            // cannot tell which.
            if (isReady()) return apiServer.getEthIpAdressInfo();
        } catch (RemoteException ignored) {}
        return null;
    }

    public String getNtpTimeServer() {
        try {
            if (isReady()) return apiServer.getNtpTimeServer();
        } catch (RemoteException ignored) {}
        return null;
    }

    public String getOsVersion() {
        try {
            if (isReady()) return apiServer.getOsVersion();
        } catch (RemoteException ignored) {}
        return null;
    }

    public String getSerialNumber() {
        try {
            if (isReady()) return apiServer.getSerialNumber();
        } catch (RemoteException ignored) {}
        return null;
    }

    public String getWifiIpAdressInfo() {
        try {
            if (isReady()) return apiServer.getWifiIpAdressInfo();
        } catch (RemoteException ignored) {}
        return null;
    }

    public void setEthDhcp() {
        try {
            if (isReady()) apiServer.setEthDhcp();
        } catch (RemoteException ignored) {}
    }

    public void setMeetLedColor(int color) {
        try {
            if (isReady()) apiServer.setMeetLedColor(color);
        } catch (RemoteException ignored) {}
    }

    public boolean setNetworkEnable(int flag, boolean enable) {
        try {
            // A false result covers a failure reported by the service, an unavailable service and
            // a failed remote call alike.
            if (isReady()) return apiServer.setNetworkEnable(flag, enable);
        } catch (RemoteException ignored) {}
        return false;
    }

    public boolean setNtpTimeServer(String server) {
        try {
            if (isReady()) return apiServer.setNtpTimeServer(server);
        } catch (RemoteException ignored) {}
        return false;
    }

    public boolean setWifiDhcpConect(String ssid, int security, String password) {
        try {
            if (isReady()) return apiServer.setWifiDhcpConect(ssid, security, password);
        } catch (RemoteException ignored) {}
        return false;
    }

    public boolean setWifiStaticConect(String ssid, int security, String password, String ip, String mask, String gateway, String dns1, String dns2) {
        try {
            if (isReady()) return apiServer.setWifiStaticConect(ssid, security, password, ip, mask, gateway, dns1, dns2);
        } catch (RemoteException ignored) {}
        return false;
    }

    public void shellRootCommand(String content) {
        try {
            // Forwards to the service method ShellRootCommand, whose capitalisation differs from
            // this wrapper's name.
            if (isReady()) apiServer.ShellRootCommand(content);
        } catch (RemoteException ignored) {}
    }

    public void startForegroundMonitor(boolean enable, String packageName, int timeout) {
        try {
            if (isReady()) apiServer.startForegroundMonitor(enable, packageName, timeout);
        } catch (RemoteException ignored) {}
    }

    public void updateSystemOs(String filePath) {
        try {
            if (isReady()) apiServer.updateSystemOs(filePath);
        } catch (RemoteException ignored) {}
    }

    public void yfReboot() {
        try {
            if (isReady()) apiServer.yfReboot();
        } catch (RemoteException ignored) {}
    }

    public void yfSetLcdOff() {
        try {
            // Forwards to yfSetLCDOff on the service, with different casing than this method's
            // name.
            if (isReady()) apiServer.yfSetLCDOff();
        } catch (RemoteException ignored) {}
    }

    public void yfSetLcdOn() {
        try {
            if (isReady()) apiServer.yfSetLCDOn();
        } catch (RemoteException ignored) {}
    }

    public void yfShutDown() {
        try {
            if (isReady()) apiServer.yfShutDown();
        } catch (RemoteException ignored) {}
    }

    public void yfTakeScreenshot(String folderPath, String fileName) {
        try {
            if (isReady()) apiServer.yfTakeScreenshot(folderPath, fileName);
        } catch (RemoteException ignored) {}
    }

    public String yfgetAndroidDeviceModel() {
        try {
            if (isReady()) return apiServer.yfgetAndroidDeviceModel();
        } catch (RemoteException ignored) {}
        return null;
    }

    public String yfgetAndroidVersion() {
        try {
            if (isReady()) return apiServer.yfgetAndroidVersion();
        } catch (RemoteException ignored) {}
        return null;
    }

    public String yfgetAvailableInternalMemorySize() {
        try {
            if (isReady()) return apiServer.yfgetAvailableInternalMemorySize();
        } catch (RemoteException ignored) {}
        return null;
    }

    public String yfgetBuildDate() {
        try {
            if (isReady()) return apiServer.yfgetBuildDate();
        } catch (RemoteException ignored) {}
        return null;
    }

    public String yfgetCurrentNetType() {
        try {
            if (isReady()) return apiServer.yfgetCurrentNetType();
        } catch (RemoteException ignored) {}
        return null;
    }

    public String yfgetEthMacAddress() {
        try {
            if (isReady()) return apiServer.yfgetEthMacAddress();
        } catch (RemoteException ignored) {}
        return null;
    }

    public String yfgetFirmwareVersion() {
        try {
            if (isReady()) return apiServer.yfgetFirmwareVersion();
        } catch (RemoteException ignored) {}
        return null;
    }

    public String yfgetInternalSDPath() {
        try {
            if (isReady()) return apiServer.yfgetInternalSDPath();
        } catch (RemoteException ignored) {}
        return null;
    }

    public String yfgetInternalStorageMemory() {
        try {
            if (isReady()) return apiServer.yfgetInternalStorageMemory();
        } catch (RemoteException ignored) {}
        return null;
    }

    public String yfgetIpAddress() {
        try {
            if (isReady()) return apiServer.yfgetIpAddress();
        } catch (RemoteException ignored) {}
        return null;
    }

    public String yfgetKernelVersion() {
        try {
            if (isReady()) return apiServer.yfgetKernelVersion();
        } catch (RemoteException ignored) {}
        return null;
    }

    public String yfgetRAMSize() {
        try {
            if (isReady()) return apiServer.yfgetRAMSize();
        } catch (RemoteException ignored) {}
        return null;
    }

    public String yfgetSDPath() {
        try {
            if (isReady()) return apiServer.yfgetSDPath();
        } catch (RemoteException ignored) {}
        return null;
    }

    public int yfgetScreenHeight() {
        try {
            // Returns 0 when the service is not ready or the call fails, which cannot be told
            // apart from a genuine zero.
            if (isReady()) return apiServer.yfgetScreenHeight();
        } catch (RemoteException ignored) {}
        return 0;
    }

    public int yfgetScreenWidth() {
        try {
            if (isReady()) return apiServer.yfgetScreenWidth();
        } catch (RemoteException ignored) {}
        return 0;
    }

    public String yfgetUartPath(String portNum) {
        try {
            if (isReady()) return apiServer.yfgetUartPath(portNum);
        } catch (RemoteException ignored) {}
        return null;
    }

    public String yfgetUsbPath() {
        try {
            // Maps onto the service's yfgetUSBPath.
            if (isReady()) return apiServer.yfgetUSBPath();
        } catch (RemoteException ignored) {}
        return null;
    }

    public boolean yfsetEthIpAddress(String ip, String mask, String gateway, String dns1, String dns2) {
        try {
            // Maps onto the service's yfsetEthIPAddress and passes all five address strings
            // unchanged. No validation happens on this side.
            if (isReady()) return apiServer.yfsetEthIPAddress(ip, mask, gateway, dns1, dns2);
        } catch (RemoteException ignored) {}
        return false;
    }

    public boolean yfsetEthOnOff(boolean enable) {
        try {
            // Maps onto the service's yfsetEthonoff.
            if (isReady()) return apiServer.yfsetEthonoff(enable);
        } catch (RemoteException ignored) {}
        return false;
    }

    public void yfsetHdmiOutOnOff(boolean enable) {
        try {
            if (isReady()) apiServer.yfsetHdmiOutOnOff(enable);
        } catch (RemoteException ignored) {}
    }

    public void yfsetHumanSensor(int type) {
        try {
            if (isReady()) apiServer.yfsetHumanSensor(type);
        } catch (RemoteException ignored) {}
    }

    public void yfsetNavigationBarCanSwap(boolean canSwap) {
        try {
            if (isReady()) apiServer.yfsetNavigationBarCanSwap(canSwap);
        } catch (RemoteException ignored) {}
    }

    public void yfsetNavigationBarVisibility(boolean visible) {
        try {
            if (isReady()) apiServer.yfsetNavigationBarVisibility(visible);
        } catch (RemoteException ignored) {}
    }

    public void yfsetStatusBarVisibility(boolean visible) {
        try {
            if (isReady()) apiServer.yfsetStatusBarVisibility(visible);
        } catch (RemoteException ignored) {}
    }

    public void yfslientinstallapk(String filePath, boolean open) {
        // This is fire-and-forget with no return value, so whether the install started cannot be
        // learned from here.
        try {
            if (isReady()) apiServer.yfslientinstallapk(filePath, open);
        } catch (RemoteException ignored) {}
    }
}
