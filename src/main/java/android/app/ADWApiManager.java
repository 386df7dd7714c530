/*
 * Declares device-control calls (reboot, navigation bar, screen, network and memory info, GPIO,
 * clock, volume, install and power), plus a few wrapper methods that forward to them under other
 * names. Every body that is not a wrapper, the constructor included, throws RuntimeException with
 * the message Stub!, so each wrapper also throws once it reaches its target.
 */
package android.app;

import android.content.Context;
import android.os.IBinder;

public class ADWApiManager {
    /**
     * Because the constructor throws, no instance can be created from these bodies, and any
     * subclass constructor that chains to it fails the same way.
     */
    public ADWApiManager(Context context){throw new RuntimeException("Stub!");
    };
    /**
     * The names the app calls, joined to the calls below.
     */
    public void deviceReboot() {
        Reboot();
    }

    public void showNavigationBar() {
        // The boolean picks the direction: showNavigationBar passes true and hideNavigationBar
        // passes false to the same target.
        OpenOrCloseNav(true);
    }

    public void hideNavigationBar() {
        OpenOrCloseNav(false);
    }

    public void turnScreenOn() {
        // Same pattern as the navigation bar pair: true for turnScreenOn, false for turnScreenOff.
        OpenOrCloseLCD(true);
    }

    public void turnScreenOff() {
        OpenOrCloseLCD(false);
    }

    public String getDeviceInfo() {
        // Calls the five getters in the order written (IP, gateway, DNS, RAM, ROM) and joins them
        // as labelled lines split by a newline, so values a, b, c, d, e give IP: a, then Gateway:
        // b, and so on down to ROM: e. A null value prints as the text null, and if any getter
        // throws, no string is returned.
        return "IP: " + GetDeviceIpAddr() + "\nGateway: " + GetDeviceNetGate() + "\nDNS: " + GetDeviceDns()
                + "\nRAM: " + GetDeviceRamSize() + "\nROM: " + GetDeviceRomSize();
    }

    public void AudioOpenOrClose(boolean open, int mode){throw new RuntimeException("Stub!");
    };
    public String GetDeviceDns(){throw new RuntimeException("Stub!");
    };
    public String GetDeviceIpAddr(){throw new RuntimeException("Stub!");
    };
    public String GetDeviceNetGate(){throw new RuntimeException("Stub!");
    };
    public String GetDeviceRamSize(){throw new RuntimeException("Stub!");
    };
    public String GetDeviceRomSize(){throw new RuntimeException("Stub!");
    };
    public int GetGpioInputLevel(String gpio){throw new RuntimeException("Stub!");
    };
    public void InstallSlientApp(String apkPath){throw new RuntimeException("Stub!");
    };
    public void OpenOrCloseLCD(boolean open){throw new RuntimeException("Stub!");
    };
    public void OpenOrCloseNav(boolean open){throw new RuntimeException("Stub!");
    };
    public void Reboot(){throw new RuntimeException("Stub!");
    };
    public void ScreenShot(){throw new RuntimeException("Stub!");
    };
    public void SetDefaultInputMethod(IBinder token, String inputMethodId){throw new RuntimeException("Stub!");
    };
    public void SetDeviceBrightness(int brightness){throw new RuntimeException("Stub!");
    };
    public void SetDeviceDate(int year, int month, int day){throw new RuntimeException("Stub!");
    };
    public void SetDeviceEthernetMode(boolean staticIp, String ipAddress, String netmask, String gateway, String dns1, String dns2){throw new RuntimeException("Stub!");
    };
    public void SetDeviceOritation(int rotation){throw new RuntimeException("Stub!");
    };
    public void SetDeviceSleepTimeOut(int timeout){throw new RuntimeException("Stub!");
    };
    public void SetDeviceTime(int hour, int minute, int second){throw new RuntimeException("Stub!");
    };
    public void SetDeviceTimeZone(String timeZone){throw new RuntimeException("Stub!");
    };
    public void SetGpioOutLevel(String gpio, int level){throw new RuntimeException("Stub!");
    };
    public void SetHideKeyboard(IBinder token, boolean hide){throw new RuntimeException("Stub!");
    };
    public void SetMusicVolume(int volume){throw new RuntimeException("Stub!");
    };
    public void SetPowerOffOnTime(String offTime, String onTime, boolean enable){throw new RuntimeException("Stub!");
    };
    public void ShutDown(){throw new RuntimeException("Stub!");
    };
    public void SleepOrWakeup(boolean sleep){throw new RuntimeException("Stub!");
    };
}
