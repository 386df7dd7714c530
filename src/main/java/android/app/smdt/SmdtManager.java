package android.app.smdt;

import android.app.smdt.util.ErrorCode;
import android.app.smdt.util.MethodUtil;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.List;

import unnamed.StringUtil;
import unnamed.TextJoiner;

public class SmdtManager {
    private static volatile SmdtManager instance = null;
    private Context mContext = null;
    private ISmdtManagerNew mService;
    private boolean isSystemApp = false;
    public static final String LED_WHITE = "LED_WHITE";
    public static final String LED_RED = "LED_RED";
    public static final String LED_GREEN = "LED_GREEN";

    private IBinder.DeathRecipient mDeathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            //client process dead callback
            if (mService != null) {
                Log.e("SMDTAPI", "Binder Died!");
                mService.asBinder().unlinkToDeath(mDeathRecipient, 0);
                mService = null;
            }
        }
    };
    static {
        System.loadLibrary("smdtmanager_old-lib");
    }

    private SmdtManager(Context context) {
        mContext = context.getApplicationContext();
        getService();
        int UID = Binder.getCallingUid();
        if (UID == 1000) {
            isSystemApp = true;
        }
    }
    private void DEBUG(int level,String str){
        if(!getService()){
            return;
        }
        try {
            mService.sys_printApiDebug(level,str);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    public static SmdtManager create(Context context) {
        if (instance == null) {
            synchronized (SmdtManager.class) {
                if (instance == null) {
                    instance = new SmdtManager(context);
                }
            }
        }
        return instance;
    }

    private boolean getService(){
        if (mService == null || !mService.asBinder().isBinderAlive()){
            IBinder binder = ServiceManager.getService(MethodUtil.SERVICENAME);
            mService = ISmdtManagerNew.Stub.asInterface(binder);
            Log.d("SMDTAPI", "get service binder :" + mService);
            try{
                if(mService !=null){
                    //Bind Death recipient, convenient to get client process dead callback
                    binder.linkToDeath(mDeathRecipient, 0);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        if(mService==null || !mService.asBinder().isBinderAlive()){
            return false;
        } else {
            return true;
        }
    }
    // Reads a private partition block; returns "" when missing or all zero bytes
    private String readSmdt(int size,int offset) {
        try {
            byte[] data = this.smdtPrivateReadInfo(size,offset);
            if (data != null) {
                int zeroCount = 0;

                for(int index = 0; index < size; ++index) {
                    if (data[index] == 0) {
                        ++zeroCount;
                    }
                }

                if (zeroCount != size) {
                    String text = new String(data, "UTF-8");
                    return text.replaceAll("[\\s\\u0000]", "");
                }
            }

            return "";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }
    public String GetWeType() {
        return this.readSmdt(32,28704);
    }

    public String GetWeVersion() {
        return this.readSmdt(32,28672);
    }
    public void addInstallWhiteList(String packageName) {
        if (!getService()) {
            return;
        }
        try {
            mService.sys_addBlackWhiteList(packageName, 1,1);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
    }

    public void execSuCmd(String command) {
        if (!getService()) {
            return;
        }
        try {
            mService.sys_doSuCmd(command);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
    }

    public String getAndroidBoardType() {
        if (!getService()) {
            return "";
        }
        try {
            return mService.info_getBoardType();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }

        return "";
    }

    public String getAndroidDisplay() {
        if (!getService()) {
            return "";
        }
        try {
            return mService.info_getSoftwareVersion();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
        return null;
    }

    public String getAndroidModel() {
        if (!getService()) {
            return "";
        }
        try {
            return mService.info_getModel();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
        return null;
    }

    public String getAndroidVersion() {
        if (!getService()) {
            return "";
        }
        try {
            return mService.info_getAndroidVersion();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
        return null;
    }

    public String getApiplatformVersion() {
        if (!getService()) {
            return "";
        }
        try {
            return mService.info_getApiVersion();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
        return null;
    }

    public double getAppMemory(int pid) {
        double flag = ErrorCode.RET_API_ERR_EXCEPTION;
        if (!getService()) {
            return flag;
        }
        try {
            String memory = mService.info_getAppUsedMemory(pid);
            return Double.parseDouble(memory);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
        return flag;
    }

    public String getCpuFreq() {
        if (!getService()) {
            return "";
        }
        try {
            return mService.info_getCpuFrequency();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
        return null;
    }

    public String getCurrentNetType() {
        if (!getService()) {
            return "";
        }
        try {
            return mService.net_getCurrentNetType();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
        return null;
    }

    public int getEncryptionResult(int i) {
        int flag = ErrorCode.RET_API_ERR_EXCEPTION;
        if (!getService()) {
            return flag;
        }
        try {
            flag = mService.custom_getEncryptionResult(i);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
        return flag;
    }

    public int getExtendScreenHeight() {
        int flag = ErrorCode.RET_API_ERR_EXCEPTION;
        if (!getService()) {
            return flag;
        }
        try {
            flag = mService.disp_getScreenHeight(1);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
        return flag;
    }

    public int getExtendScreenWidth() {
        int flag = ErrorCode.RET_API_ERR_EXCEPTION;
        if (!getService()) {
            return flag;
        }
        try {
            flag = mService.disp_getScreenWidth(1);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
        return flag;
    }

    public String getFirmwareVersion() {
        if (!getService()) {
            return "";
        }
        try {
            return mService.info_getHardwareVersion();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
        return null;
    }

    public String getFormattedKernelVersion() {
        if (!getService()) {
            return "";
        }
        try {
            return mService.info_getKernelVersion();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
        return null;
    }

    public boolean getGestureBar() {
        if (!getService()) {
            return false;
        }
        int flag_result = 0;
        try {
            flag_result = mService.disp_getGestureBar();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
            return false;
        }
        return flag_result == 1;
    }

    public int getHdmiinStatus() {
        int flag = ErrorCode.RET_API_ERR_EXCEPTION;
        if (!getService()) {
            return flag;
        }
        try {
            flag = mService.disp_getHdmiInStatus();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
        return flag;
    }

    public List<String> getInstallWhiteList() {
        if (!getService()) {
            return null;
        }
        try {
            return mService.sys_getBlackWhiteList(1, 1);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
        return null;
    }

    public String getInternalStorageMemory() {
        if (!getService()) {
            return "";
        }
        try {
            return mService.info_getTotalStorage();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
        return null;
    }

    public LogcatFileManager getLogcatInterface() {
        return LogcatFileManager.getInstance();
    }
    /*
        get MCU version
     */
    public String getMCUVersion() {
        if (!getService()) {
            return "";
        }
        try {
            return mService.info_getMCUVersion();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
        return null;
    }

    public String getNtpServer() {
        if (!getService()) {
            return "";
        }
        try {
            return mService.sys_getNtpServer();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
        return null;
    }

    /*
        get PreviewDegree
     */
    public int getPreviewDegree(Context context) {
        int flag = ErrorCode.RET_API_ERR_EXCEPTION;
        if (!getService()) {
            return flag;
        }
        try {
            flag = mService.sys_getPreviewDegree();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
        return flag;
    }

    public String getRunningMemory() {
        if (!getService()) {
            return "";
        }
        try {
            return mService.info_getTotalMemory();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
        return null;
    }

    /*
        get SD card path
     */
    public String getSDpath(){
        if (!getService()) {
            return "";
        }
        try {
            return mService.dev_getSDcardPath();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
        return "";
    }
    /*
        get screen brightness
     */
    public int getScreenBrightness(Context context) {
        int flag = ErrorCode.RET_API_ERR_EXCEPTION;
        if (!getService()) {
            return flag;
        }
        try {
            flag = mService.disp_getLcdBackLight(0);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
        return flag;
    }

    public int getScreenNumber() {
        int flag = ErrorCode.RET_API_ERR_EXCEPTION;
        if (!getService()) {
            return flag;
        }
        try {
            flag = mService.disp_getScreenModel();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
        return flag;
    }

    public String getSystemAvailableMemory() {
        if (!getService()) {
            return null;
        }
        try {
            return mService.info_getAvailMemory();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
        return null;
    }

    public double getSystemCpuUsed() {
        double flag = ErrorCode.RET_API_ERR_EXCEPTION;
        if (!getService()) {
            return flag;
        }
        try {
            String cpu = mService.info_getCpuUsage();
            return Double.parseDouble(cpu);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
        return flag;
    }

    /*
        get USB path
     */
    public String getUSBpath(int num) {
        if (!getService()) {
            return "";
        }
        try {
            List<String> USBpath_list = mService.dev_getUdiskPath();
            if(USBpath_list != null && USBpath_list.size() > num){
                return USBpath_list.get(num);
            }
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
        return "";
    }

    /*
        get Uart path
     */
    public String getUartPath(String serial){
        String UartPath = null;
        if (!getService()) {
            return "";
        }
        try {
            UartPath = mService.dev_getUartPath(serial);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
        return UartPath;
    }

    public WifiUtils getWifiInterface(Context context) {
        return new WifiUtils(context);
    }

    public void hideSoftKeyboard(boolean flag) {
        if (!getService()) {
            return;
        }
        try {
            mService.sys_setSoftKeyboard(!flag);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
    }

    public void installApp(String str, InstallCallback appInstallObserver) {
        if (!getService()) {
            return;
        }
        try {
            mService.sys_doSilentInstallApp(str, appInstallObserver);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
    }

    public boolean isAllowUninstall() {
        if (!getService()) {
            return false;
        }
        int flag = 0;
        try {
            flag = mService.getAllowInstallOrUnInstall(1);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
            return false;
        }
        return flag == 1;
    }

    public boolean isAllowinstall() {
        if (!getService()) {
            return false;
        }
        int flag = 0;
        try {
            flag = mService.getAllowInstallOrUnInstall(0);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
            return false;
        }
        return (true && flag == 1);
    }

    public Bitmap onPreview(byte[] bArr, Camera camera) {
        Camera.Size previewSize = camera.getParameters().getPreviewSize();
        int i = previewSize.width;
        int i2 = previewSize.height;
        YuvImage yuvImage = new YuvImage(bArr, 17, i, i2, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream(bArr.length);
        Bitmap bitmap = null;
        if (yuvImage.compressToJpeg(new Rect(0, 0, i, i2), 100, out)) {
            byte[] toByteArray = out.toByteArray();
            bitmap = BitmapFactory.decodeByteArray(toByteArray, 0, toByteArray.length);
        }
        return bitmap;
    }

    public void removeInstallWhiteList(String str) {
        if (!getService()) {
            return;
        }
        try {
            mService.sys_delBlackWhiteList(str, 1,1);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
    }

    public void setAllowUninstall(boolean flag) {
        if (!getService()) {
            return;
        }
        try {
            mService.setAllowInstallOrUnInstall(1, flag);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
    }

    public void setAllowinstall(boolean flag) {
        if (!getService()) {
            return;
        }
        try {
            mService.setAllowInstallOrUnInstall(0, flag);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
    }

    public void setBrightness(ContentResolver contentResolver, int i) {
        if (!getService()) {
            return;
        }
        try {
            mService.disp_setLcdBackLight(0, i, 0, true);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
    }

    public void setGestureBar(boolean flag) {
        if (!getService()) {
            return;
        }
        try {
            mService.disp_setGestureBar(flag);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
    }

    public boolean setHdmiInAudioEnable(Context context, boolean flag) {
        if (!getService()) {
            return false;
        }
        int flag_result = 0;
        try {
            flag_result = mService.disp_setHdmiInAudio(flag);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
            return false;
        }
        return (true && flag_result == 1);
    }

    public int setHeadsetMicOnOff(int i) {
        int flag = ErrorCode.RET_API_ERR_EXCEPTION;
        if (!getService()) {
            return flag;
        }
        try {
            flag = mService.sys_setInVolume(0, i == 1);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
        return flag;
    }

    public void setKeyReject(boolean flag) {
        if (!getService()) {
            return;
        }
        try {
            mService.sys_setKeyReport(!flag);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
    }

    public int setLedLighted(String ledColor, boolean lighted) {
        int flag = ErrorCode.RET_API_ERR_EXCEPTION;
        if (!getService()) {
            return flag;
        }
        DEBUG(MethodUtil.DEBUG_LEVEL2,"ledColor:" + ledColor + ",lighted:" + lighted);
        try {
            if (LED_WHITE.equals(ledColor)) {
                flag = mService.sys_setControl(25, lighted);
            } else if (LED_RED.equals(ledColor)) {
                flag = mService.sys_setControl(24, lighted);
            } else if (LED_GREEN.equals(ledColor)) {
                flag = mService.sys_setControl(23, lighted);
            }else{
                DEBUG(MethodUtil.DEBUG_LEVEL2,"failed, error, unsupport led Color.");
                return -1;
            }
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
        return flag;
    }
    public native static int getLedState(int led);
    public native static int setLedState(int led, int onOff);
    public native static int getRelayIoMode();
    public native static int getRelayIoValue();
    public native static int setRelayIoMode(int gpio,int initState);
    public native static int setRelayIoValue(int relayReg);
    public void setNetworkDebug(boolean flag) {
        if (!getService()) {
            return;
        }
        try {
            mService.sys_setAdbDebug(0, flag);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
    }

    public void setNtpServer(String str) {
        if (!getService()) {
            return;
        }
        try {
            mService.sys_setNtpServer(str);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
    }

    public void setOnKeyListener(OnClickListener onClickListener) {
        if (!getService()) {
            return;
        }
        try {
            mService.sys_setOnKeyListener(onClickListener);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
    }

    public void setPowerOffOnAlarm(String onTime, String offTime) {
        if (!getService()) {
            return;
        }
        try {
            mService.sys_setPowerOffOnAlarm(onTime, offTime, "1");
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
    }

    public void setRotation(String str) {
        if (!getService()) {
            return;
        }
        try {
            mService.disp_setDisplayRotation(0, Integer.parseInt(str));
            mService.disp_setDisplayRotation(1, Integer.parseInt(str));
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
    }

    public int setTime(Context context, int year, int month, int day, int hour, int minute) {
        int flag = ErrorCode.RET_API_ERR_EXCEPTION;
        if (!getService()) {
            return flag;
        }
        if (month == 2 && day == 30) {
            return -1;
        }
        Calendar instance = Calendar.getInstance();
        instance.set(1, year);
        instance.set(2, month - 1);
        instance.set(5, day);
        instance.set(11, hour);
        instance.set(12, minute);
        instance.set(13, 0);
        instance.set(14, 0);
        try {
            flag = mService.sys_setTime(instance.getTimeInMillis());
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
        return flag;
    }

    public boolean setTimeFromNetwork(boolean flag, Context context) {
        int flag_result = 0;
        if (!getService()) {
            return false;
        }
        try {
            flag_result = mService.sys_setNetworkTimeSync(flag);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
            return false;
        }
        return (true && flag_result == ErrorCode.RET_API_OK);
    }

    public void setTouchReject(boolean flag) {
        if (!getService()) {
            return;
        }
        try {
            mService.sys_setTouchReport(!flag);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
    }

    public void setUSBDebug(boolean flag) {
        if (!getService()) {
            return;
        }
        try {
            mService.sys_setAdbDebug(1, flag);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
    }

    public int setUsbMode(int i, int i2) {
        int flag = ErrorCode.RET_API_ERR_EXCEPTION;
        if (!getService()) {
            return flag;
        }
        try {
            flag = mService.sys_setOTGMode(i2);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
        return flag;
    }

    public void setVolumeStates(int i) {
        if (!getService()) {
            return;
        }
        try {
            mService.sys_setVolumeStates(i);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
    }

    public void shutDown() {
        if (!getService()) {
            return;
        }
        try {
            mService.sys_setPowerOff();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
    }

    public byte[] smdtCustomerReadInfo(int len, int addr) {
        byte[] bArr = null;
        if (!getService()) {
            return bArr;
        }
        try {
            bArr = mService.dev_readPublicPartition(0, 0, 0, addr, len);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
        return bArr;
    }

    public int smdtCustomerWriteInfo(byte[] buffer, int blockID, int addr) {
        int result = ErrorCode.RET_API_ERR_EXCEPTION;
        if (!getService()) {
            return result;
        }
        try {
            result = mService.dev_writePublicPartition(0, 0, 0, addr, blockID, buffer);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
            result = -1;
        }
        return result;
    }

    public String smdtGetAPIVersion() {
        if (!getService()) {
            return "";
        }
        try {
            return mService.info_getApiVersion();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
        return null;
    }

    public int smdtGetControlStatus(int type) {
        int flag = ErrorCode.RET_API_ERR_EXCEPTION;
        if (!getService()) {
            return flag;
        }
        if (type != 5 && !isSystemApp) {
            DEBUG(MethodUtil.DEBUG_LEVEL2,"Prohibited use method (sys_getControl) , only support system app!");
            return ErrorCode.RET_API_ERR_NG;
        }
        try {
            flag = mService.sys_getControl(type);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
        return flag;
    }

    public String smdtGetDispParams(String key) {
        return "";
    }

    public int smdtGetEDPBackLight() {
        int flag = ErrorCode.RET_API_ERR_EXCEPTION;
        if (!getService()) {
            return flag;
        }
        try {
            flag = mService.disp_getLcdBackLightEnable(1);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
        return flag;
    }

    public String smdtGetEthIPAddress() {
        if (!getService()) {
            return "";
        }
        try {
            NetworkInfoData networkInfoData = mService.net_getNetWorkInf("eth0");
            return networkInfoData != null ? networkInfoData.getIp() : "";
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
        return "";
    }

    public String smdtGetEthMacAddress() {
        if (!getService()) {
            return "";
        }
        try {
            return mService.net_getMacAddress("eth0");
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
        return "";
    }

    public boolean smdtGetEthernetState() {
        if (!getService()) {
            return false;
        }
        int flag = 0;
        try {
            flag = mService.net_getNetWork("eth0");
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
            return false;
        }
        return (true && flag == 1);
    }

    public int smdtGetGpioDirection(int gpioNum) {
        int flag = ErrorCode.RET_API_ERR_EXCEPTION;
        if (!getService()) {
            return flag;
        }
        try {
            flag = mService.sys_getGpioDirection(gpioNum);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
        return flag;
    }
    public int smdtGetLcdLightStatus() {
        int flag = ErrorCode.RET_API_ERR_EXCEPTION;
        if (!getService()) {
            return flag;
        }
        try {
            flag = mService.disp_getLcdBackLightEnable(0);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
        return flag;
    }

    public int smdtGetPwmRate() {
        int flag = ErrorCode.RET_API_ERR_EXCEPTION;
        if (!getService()) {
            return flag;
        }
        try {
            flag = mService.disp_getLcdPwmFrequency(1);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
        return flag;
    }

    public int smdtGetPwmRatio() {
        int flag = ErrorCode.RET_API_ERR_EXCEPTION;
        if (!getService()) {
            return flag;
        }
        try {
            flag = mService.disp_getLcdBackLight(1);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
        return flag;
    }

    public String smdtGetSDcardPath(Context context) {
        if (!getService()) {
            return "";
        }
        try {
            return mService.dev_getSDcardPath();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
        return null;
    }

    public int smdtGetScreenHeight(Context context) {
        int flag = ErrorCode.RET_API_ERR_EXCEPTION;
        if (!getService()) {
            return flag;
        }
        try {
            flag = mService.disp_getScreenHeight(0);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
        return flag;
    }

    public int smdtGetScreenWidth(Context context) {
        int flag = ErrorCode.RET_API_ERR_EXCEPTION;
        if (!getService()) {
            return flag;
        }
        try {
            flag = mService.disp_getScreenWidth(0);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
        return flag;
    }

    public String[] smdtGetSerialPorts() {
        if (!getService()) {
            return (String[]) null;
        }
        try {
            return mService.dev_getSerialPorts();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
        return (String[]) null;
    }

    public int smdtGetStatusBar(Context context) {
        int flag = ErrorCode.RET_API_ERR_EXCEPTION;
        if (!getService()) {
            return flag;
        }
        try {
            return mService.disp_getStatusBar() == 1 && mService.disp_getNavigationBar() == 1 ? 1 : 0;
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
        return flag;
    }

    public void smdtGetSystemLogcat(String str) {
        DEBUG(MethodUtil.DEBUG_LEVEL2,TextJoiner.concat("smdtGetSystemLogcat, path:", str));
        new SystemLogcat().setupTimer(str);
    }

    public String smdtGetUSBPath(Context context, int num) {
        if (!getService()) {
            return "";
        }
        try {
            List<String> USBpath_list = mService.dev_getUdiskPath();
            return num < USBpath_list.size() ? USBpath_list.get(num).toString() : "null";
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
        return null;
    }

    public int smdtGetVolume(Context context) {
        int flag = ErrorCode.RET_API_ERR_EXCEPTION;
        if (!getService()) {
            return flag;
        }
        try {
            flag = mService.sys_getVolume();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
        return flag;
    }

    public int smdtGetXrm117xGpioDirection(int gpioNum) {
        int flag = ErrorCode.RET_API_ERR_EXCEPTION;
        if (!getService()) {
            return flag;
        }
        try {
            flag = mService.sys_getExGpioDirection(gpioNum);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
        return flag;
    }

    public int smdtGetXrm117xGpioValue(int gpioNum) {
        int flag = ErrorCode.RET_API_ERR_EXCEPTION;
        if (!getService()) {
            return flag;
        }
        try {
            flag = mService.sys_getExGpioValue(gpioNum);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
        return flag;
    }

    public void smdtInstallPackage(Context context, File file) throws IOException {
        if (!getService()) {
            return;
        }
        try {
            mService.sys_doUpdatePackage(0, file.getCanonicalPath());
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
    }
    public byte[] smdtPrivateReadInfo(int size, int offset) {
        byte[] bArr = null;
        if (!getService()) {
            return bArr;
        }
        if(!isSystemApp){
            DEBUG(MethodUtil.DEBUG_LEVEL2,"Prohibited use method (dev_readPrivatePartition) , only support system app!");
            return bArr;
        }
        try {
            bArr = mService.dev_readPrivatePartition(0, 0, 0, offset, size);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
        return bArr;
    }

    public int smdtPrivateWriteInfo(byte[] buffer, int blockID, int addr) {
        int result = ErrorCode.RET_API_ERR_EXCEPTION;
        if (!getService()) {
            return result;
        }
        if(!isSystemApp){
            DEBUG(MethodUtil.DEBUG_LEVEL2,"Prohibited use method (dev_writePrivatePartition) , only support system app!");
            return ErrorCode.RET_API_ERR_NG;
        }
        try {
            result = mService.dev_writePrivatePartition(0, 0, 0, addr, blockID, buffer);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
            result = -1;
        }
        return result;
    }

    public byte[] smdtPublicReadInfo(int len, int addr) {
        byte[] bArr = null;
        if (!getService()) {
            return bArr;
        }
        try {
            bArr = mService.dev_readMipsPartition(0, 0, 0, addr, len);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
        return bArr;
    }

    public int smdtPublicWriteInfo(byte[] buffer, int blockID, int addr) {
        int result = ErrorCode.RET_API_ERR_EXCEPTION;
        if (!getService()) {
            return result;
        }
        try {
            result = mService.dev_writeMipsPartition(0, 0, 0, addr, blockID, buffer);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
            result = -1;
        }
        return result;
    }

    public byte[] smdtReadExtROM(int partition, int block, int addr, int len) {
        byte[] data = null;
        if (!this.getService()) {
            return data;
        } else {
            try {
                data = this.mService.dev_readPublicPartition(1, partition, block, addr, len);
            } catch (RemoteException e) {
                DEBUG(MethodUtil.DEBUG_LEVEL3, StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
            }

            return data;
        }
    }
    public int smdtReadExtrnalGpioValue(int gpioNum) {
        int flag = ErrorCode.RET_API_ERR_EXCEPTION;
        if (!getService()) {
            return flag;
        }
        try {
            flag = mService.sys_getGpioValue(gpioNum);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
        return flag;
    }

    public int smdtReadGpioValue(int gpioNum) {
        int flag = ErrorCode.RET_API_ERR_EXCEPTION;
        if (!getService()) {
            return flag;
        }
        try {
            flag = mService.sys_getGpioValue(gpioNum);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
        return flag;
    }

    public String smdtReadWiegandData() {
        if (!getService()) {
            return null;
        }
        String wgKey = null;
        try {
            wgKey = mService.custom_readWiegandDataStr();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
        return wgKey;
    }

    public void smdtReboot(String runtime) {
        if (!getService()) {
            return;
        }
        try {
            mService.sys_setReboot();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
    }

    public void smdtRebootRecovery() {
        if (!getService()) {
            return;
        }
        try {
            mService.sys_rebootRecovery();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
    }

    public Bitmap smdtScreenShot(Context context) {
        if (!getService()) {
            return null;
        }
        try {
           return mService.disp_getScreenShotBitmap();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
        return null;
    }

    public int smdtSendCard(String UID, String cardFormat, int flag) {
        int result = ErrorCode.RET_API_ERR_EXCEPTION;
        if (!getService()) {
            return result;
        }
        try {
            result = mService.custom_sendWiegandCardHIDPID(UID, cardFormat, flag);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
            result = -1;
        }
        return result;
    }

    public int smdtSetControl(int type, int val) {
        int flag = ErrorCode.RET_API_ERR_EXCEPTION;
        if (!getService()) {
            return flag;
        }
        try {
            flag = mService.sys_setControl(type, val == 1);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
        return flag;
    }

    public int smdtSetDispParams(byte[] params, byte[] values) {
        return ErrorCode.RET_API_ERR_NG;
    }
    public int smdtSetEDPBackLight(int flag) {
        int status = ErrorCode.RET_API_ERR_EXCEPTION;
        if (!getService()) {
            return status;
        }
        try {
            status = mService.disp_setLcdBackLightEnable(1, flag == 1);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
        return status;
    }

    public void smdtSetEthIPAddress(String ipaddr, String mask, String gateway, String dns1) {
        if (!getService()) {
            return;
        }
        try {
            mService.net_setNetWorkModel("eth0", 1, ipaddr, gateway, mask, dns1, "");
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
    }

    public void smdtSetEthernetState(boolean flag) {
        if (!getService()) {
            return;
        }
        try {
            mService.net_setNetWork("eth0", flag);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
    }
    public int smdtSetExtrnalGpioValue(int gpioNum, boolean flag) {
        int result = ErrorCode.RET_API_ERR_EXCEPTION;
        if (!getService()) {
            return result;
        }
        try {
            result = mService.sys_setGpioDirection(gpioNum, 1, flag ? 1 : 0);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
        return result;
    }

    public int smdtSetGpioDirection(int gpioNum, int direction, int flag) {
        int result = ErrorCode.RET_API_ERR_EXCEPTION;
        if (!getService()) {
            return result;
        }
        try {
            result = mService.sys_setGpioDirection(gpioNum, direction, flag);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
        return result;
    }

    public int smdtSetGpioValue(int gpioNum, boolean flag) {
        int config = ErrorCode.RET_API_ERR_EXCEPTION;
        if (!getService()) {
            return config;
        }
        try {
            config = mService.sys_setGpioDirection(gpioNum, 1, flag ? 1 : 0);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
        return config;
    }

    public int smdtSetLcdBackLight(int flag) {
        int status = ErrorCode.RET_API_ERR_EXCEPTION;
        if (!getService()) {
            return status;
        }
        try {
            status = mService.disp_setLcdBackLightEnable(0, flag == 1);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
        return status;
    }

    public boolean smdtSetMobileDataEnabled(Context context, boolean flag) {
        int flag_status = 0;
        if (!getService()) {
            return false;
        }
        try {
            flag_status = mService.net_setNetWork("mobile", flag);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
            return false;
        }
        return true && flag_status == ErrorCode.RET_API_OK;
    }

    public int smdtSetPowerOnOff(char onHour, char onMinute, char offHour, char offMinute, char bEnable) {
        int result = ErrorCode.RET_API_ERR_NG;
        if (!getService()) {
            return result;
        }
        try {
            result = mService.sys_setAutoPowerOnOffOld(onHour, onMinute, offHour, offMinute, bEnable);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
            result = ErrorCode.RET_API_ERR_NG;
        }
        return result;
    }

    public int smdtSetPwmReg(int bFrequency, char bRatio) {
        int result = ErrorCode.RET_API_ERR_EXCEPTION;
        if (!getService()) {
            return result;
        }
        try {
            result = mService.disp_setLcdBackLight(1, bRatio, bFrequency, true);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
        return result;
    }

    public int smdtSetStatusBar(Context context, boolean flag) {
        int flag_result = ErrorCode.RET_API_ERR_EXCEPTION;
        if (!getService()) {
            return flag_result;
        }
        try {
            int i = mService.disp_setStatusBar(flag);
            int j = ErrorCode.RET_API_OK;
            if ((i == j) && (mService.disp_setNavigationBar(flag) == j)) {
                return j;
            }
            return ErrorCode.RET_API_ERR_NG;
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
        return flag_result;
    }

    public void smdtSetTimingSwitchMachine(String onTime, String offTime, String str3) {
        if (!getService()) {
            return;
        }
        try {
            mService.sys_setPowerOffOnAlarm(onTime, offTime, str3);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
    }

    public int smdtSetUSBEnable(int i) {
        int result = ErrorCode.RET_API_ERR_EXCEPTION;
        if (!getService()) {
            return result;
        }
        try {
            result = mService.dev_setUSBEnable(i == 1);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
        return result;
    }

    public int smdtSetUsbPower(int versionNum, int timeInSeconds, int flag) {
        int result = ErrorCode.RET_API_ERR_EXCEPTION;
        if (!getService()) {
            return result;
        }
        try {
            result = mService.dev_setUsbPower(versionNum, timeInSeconds, flag == 1);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
        return result;
    }

    public boolean smdtSetVolume(Context context, int val) {
        if (!getService()) {
            return false;
        }
        try {
            return mService.sys_setVolume(val) == ErrorCode.RET_API_OK;
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
        return false;
    }

    public int smdtSetXrm117xGpioDirection(int gpioNum, int direction, int flag) {
        int result = ErrorCode.RET_API_ERR_EXCEPTION;
        if (!getService()) {
            return result;
        }
        try {
            result = mService.sys_setExGpioDirection(gpioNum, direction, flag);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
        return result;
    }

    public int smdtSetXrm117xGpioValue(int gpioNum, int value) {
        int result = ErrorCode.RET_API_ERR_EXCEPTION;
        if (!getService()) {
            return result;
        }
        try {
            result = mService.sys_setExGpioDirection(gpioNum, 1, value);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
        return result;
    }

    public void smdtSilentInstall(String path, Context context) {
        if (!getService()) {
            return;
        }
        try {
            mService.sys_doSilentInstallApp(path, null);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
    }

    public void smdtTakeScreenshot(String path, String fileName, Context context) {
        if (!getService()) {
            return;
        }
        String realPath = StringUtil.concat(path, fileName);
        DEBUG(MethodUtil.DEBUG_LEVEL2,"smdtTakeScreenshot realPath".concat(realPath));
        try {
            mService.disp_getScreenShot(realPath);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
    }

    public int smdtWatchDogEnable(char byte1) {
        int result = ErrorCode.RET_API_ERR_EXCEPTION;
        if (!getService()) {
            return result;
        }
        try {
            boolean enable = false;
            if(byte1 == 0x01){
                enable = true;
            }
            result = mService.sys_setWatchDog(enable, 0);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
        return result;
    }

    public int smdtWatchDogFeed() {
        int result = ErrorCode.RET_API_ERR_EXCEPTION;
        if (!getService()) {
            return result;
        }
        try {
            result = mService.sys_setWatchDogFeed();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
        return result;
    }

    public int smdtWriteExtROM(int partition, int block, int addr, int len, byte[] buffer) {
        int result = ErrorCode.RET_API_ERR_EXCEPTION;
        if (!this.getService()) {
            return result;
        } else {
            try {
                result = this.mService.dev_writePublicPartition(1, partition, block, addr, len, buffer);
            } catch (RemoteException e) {
                DEBUG(MethodUtil.DEBUG_LEVEL3, StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
            }

            return result;
        }
    }
    public void uninstallApp(String appPackage, DeleteCallback appDeleteObserver) {
        if (!getService()) {
            return;
        }
        try {
            mService.sys_doSilentUninstallApp(appPackage, appDeleteObserver);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
    }

    public void unmountVolume(String path, boolean force, boolean removeEncryption) {
        if (!this.getService()) {
            return;
        } else {
            try {
                this.mService.dev_unmountExternalStorage(path, force, removeEncryption);
            } catch (RemoteException e) {
                DEBUG(MethodUtil.DEBUG_LEVEL3, StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
            }

        }
    }

    public void smdtReboot() {
        if (!getService()) {
            return;
        }
        try {
             mService.sys_setReboot();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
        }
    }

    public int smdtSendCard(String UID, int flag) {
        int result = ErrorCode.RET_API_ERR_EXCEPTION;
        if (!this.getService()) {
            return result;
        } else {
            try {
                result = this.mService.custom_sendWiegandCard(UID, flag);
            } catch (RemoteException e) {
                DEBUG(MethodUtil.DEBUG_LEVEL3, StringUtil.appendToString(e, new StringBuilder("Remote Exception e:")));
                result = -1;
            }

            return result;
        }
    }

    public abstract static class InstallCallback extends IAppInstallObserver.Stub {}

    public abstract static class OnClickListener extends IOnclickListener.Stub {}

    public abstract static class DeleteCallback extends IAppDeleteObserver.Stub {}
}
