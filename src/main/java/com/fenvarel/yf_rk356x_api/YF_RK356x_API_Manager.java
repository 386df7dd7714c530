/*
 * Wraps board-level queries and controls for an Android device behind one object built from a
 * Context. Getters read system properties, Build fields, /proc and /sys files, StatFs, display
 * metrics and network interfaces, and they find storage paths through reflective calls on
 * StorageManager's volume list. Control methods send broadcast intents, write Settings, drive
 * EthernetManager, or pipe a command into a "su" shell through systemShell. Silent install links
 * the static appinstalledflag, the mReceiver field and the inner receiver: yfslientinstallapk sets
 * them up, and the receiver launches an added package, clears the flag and unregisters itself.
 * Rotation writes a cache file and a setting, then sends the reboot broadcast.
 */
package com.fenvarel.yf_rk356x_api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.EthernetManager;
import android.net.IpConfiguration;
import android.net.LinkAddress;
import android.net.NetworkInfo;
import android.net.NetworkUtils;
import android.net.StaticIpConfiguration;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemProperties;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.system.Os;
import android.system.StructUtsname;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YF_RK356x_API_Manager {
    public static String LOG_TAG = "YF_RK356x_API_Manager";
    /**
     * Static, so it is shared by every instance; yfslientinstallapk sets it and AppInstallReceiver
     * clears it only after a launch succeeds.
     */
    private static boolean appinstalledflag = false;
    private static final String YF_RK356x_API_VERSION= "YF-RK356x-V1.0-20210603";
    private static final String FILENAME_PROC_VERSION = "/proc/version";
    /**
     * "#0" prints whole numbers only; with the default HALF_EVEN rounding, 1.5K is printed as
     * "2K".
     */
    private static DecimalFormat fileIntegerFormat = new DecimalFormat("#0");
    /**
     * "#0.#" keeps at most one decimal, so 1536 bytes is printed as "1.5K" and a whole value drops
     * the point.
     */
    private static DecimalFormat fileDecimalFormat = new DecimalFormat("#0.#");

    public Context mcontext;
    /**
     * Holds the receiver currently registered by yfslientinstallapk, or null; unlike the flag, it
     * belongs to one instance.
     */
    AppInstallReceiver mReceiver;

    public YF_RK356x_API_Manager(Context context) {
        mcontext = context;
    }

    /**
     * Picks the unit from 1024-based thresholds and divides as double, so 5,368,709,120 bytes
     * gives "5G". A size of 0 or a negative size fails the "> 0" test and falls into the K branch,
     * giving "0K" or a negative K value.
     */
    public static String formatFileSize(long size, boolean integer) {
        NumberFormat formater = integer ? fileIntegerFormat : fileDecimalFormat;
        if (size < 1024 && size > 0) {
            return formater.format((double) size) + "B";
        } else if (size < 1024 * 1024) {
            return formater.format((double) size / 1024) + "K";
        } else if (size < 1024 * 1024 * 1024) {
            return formater.format((double) size / (1024 * 1024)) + "M";
        } else {
            return formater.format((double) size / (1024 * 1024 * 1024)) + "G";
        }
    }

    /**
     * Returns null both for text that cannot be parsed and for an address that parses but is not
     * IPv4, because the cast then throws ClassCastException.
     */
    private Inet4Address getIPv4Address(String text) {
        try {
            return (Inet4Address) NetworkUtils.numericToInetAddress(text);
        } catch (IllegalArgumentException | ClassCastException e) {
            return null;
        }
    }

    /**
     * Goes through every volume and keeps those whose removable flag equals is_removale. With
     * isextsd, it returns the first kept path that contains "extsd". Without it, it joins every
     * kept path that lacks "extsd" with ':', so volumes A and B give "A:B". Returns null when
     * nothing matches or a reflective step throws.
     */
    private static String getStoragePath(Context mContext, boolean is_removale, boolean isextsd) {
        //使用getSystemService(String)检索一个StorageManager用于访问系统存储功能。
        StorageManager mStorageManager = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
        Class<?> storageVolumeClazz = null;
        String ret = null;
        try {
            // All members are looked up at runtime, so a platform without getVolumeList, getPath
            // or isRemovable throws NoSuchMethodException, which is caught below and leads to a
            // null result.
            storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
            Method getVolumeList = mStorageManager.getClass().getMethod("getVolumeList");
            Method getPath = storageVolumeClazz.getMethod("getPath");
            Method isRemovable = storageVolumeClazz.getMethod("isRemovable");
            Object result = getVolumeList.invoke(mStorageManager);//得到内置SD卡和外置SD卡的路径信息
            final int length = Array.getLength(result);//得到list的长度
            for (int i = 0; i < length; i++) {//遍历list
                Object storageVolumeElement = Array.get(result, i);
                String path = (String) getPath.invoke(storageVolumeElement);
                // The cast unboxes isRemovable's Boolean result for the comparison with
                // is_removale.
                boolean removable = (Boolean) isRemovable.invoke(storageVolumeElement);
                //将extsd作为内置处理，提供U盘路径识别
                if (is_removale == removable) {
                    if (isextsd) {
                        if (path.contains("extsd")) {
                            return path;//返回外置SD卡路径
                        }
                    } else {
                        if (!path.contains("extsd"))//如果路径不包含extsd,则是外置U盘;
                        {
                            if (ret != null) {
                                ret += ":" + path;
                            } else
                                ret = path;
                        }
                    }
                }
            }
            return ret;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return ret;
    }

    private boolean isIpAddress(String value) {
        int start = 0;
        int end = value.indexOf('.');
        int numBlocks = 0;

        while (start < value.length()) {
            if (end == -1) {
                end = value.length();
            }
            try {
                int block = Integer.parseInt(value.substring(start, end));
                if ((block > 255) || (block < 0)) {
                    return false;
                }
            } catch (NumberFormatException e) {
                return false;
            }

            numBlocks++;

            // Moves past the dot just used; once end was set to the string length, start passes
            // the end and the loop stops.
            start = end + 1;
            end = value.indexOf('.', start);
        }

        if (numBlocks == 4) {
            return true;
        }
        return false;
    }

    /**
     * An inner (non-static) class, so it can clear the outer instance's mReceiver after launching.
     * While the flag is set, any ADDED or CHANGED broadcast starts a launch, whichever package it
     * names.
     */
    public class AppInstallReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            PackageManager packageManager = context.getPackageManager();

            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED) || intent.getAction().equals(Intent.ACTION_PACKAGE_CHANGED)) {
                if (appinstalledflag == true) {
                    // The data URI has the form "package:<name>", and the scheme-specific part is
                    // the bare package name.
                    String packageName = intent.getData().getSchemeSpecificPart();
                    Log.i(LOG_TAG, "=========found new installed app:" + packageName);
                    try {
                        // getLaunchIntentForPackage returns null for a package with no launcher
                        // activity. The NullPointerException then lands in the catch below, so the
                        // flag stays set and the receiver stays registered for the next event.
                        Intent newapp = context.getPackageManager().getLaunchIntentForPackage(packageName);
                        // A receiver's Context is not an Activity, so startActivity needs
                        // FLAG_ACTIVITY_NEW_TASK here.
                        newapp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(newapp);
                        // The flag is cleared only after startActivity returns, so a failed launch
                        // leaves the receiver armed.
                        appinstalledflag = false;
                        if (mReceiver != null) {
                            context.unregisterReceiver(mReceiver);
                            mReceiver = null;
                        }

                    } catch (Exception ex) {
                        Log.i(LOG_TAG, "=========" + packageName + "start failed");
                    }
                }
            }
        }
    }

    /**
     * Reads the whole file in 1024-char chunks and appends each chunk until read returns -1.
     */
    private static String loadFileAsString(String fileName) throws IOException {
        StringBuffer file_buffer = new StringBuffer(1000);
        BufferedReader reader = new BufferedReader(new FileReader(fileName));
        char[] buf = new char[1024];
        int numRead = reader.read(buf);
        while (numRead != -1) {
            file_buffer.append(String.valueOf(buf, 0, numRead));
            numRead = reader.read(buf);
        }
        reader.close();
        return file_buffer.toString();
    }

    /**
     * Returns only the first line, or null for an empty file; the finally block closes the reader
     * even when reading throws.
     */
    private static String readLine(String filename) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(filename), 256);
        try {
            return reader.readLine();
        } finally {
            reader.close();
        }
    }

    /**
     * matches() needs the whole uname version to fit. It must start with "#" and digits followed
     * by a space; the lazy middle part drops flags such as SMP and PREEMPT, and group 2 runs from
     * the first weekday abbreviation to the end. The result is the release, a newline, then "#N"
     * and that date text. Returns null when uname is null or the pattern fails, and logs the
     * mismatch.
     */
    public String formatKernelVersion(Context context) {
        final String PROC_VERSION_REGEX =
                "(#\\d+) " +                /* group 1: "#1" */
                        "(?:.*?)?" +                /* ignore: optional SMP, PREEMPT, and any CONFIG_FLAGS */
                        "((Sun|Mon|Tue|Wed|Thu|Fri|Sat).+)"; /* group 2: "Thu Jun 28 11:02:39 PDT 2012" */

        final StructUtsname uname = Os.uname();
        if (uname == null) {
            return null;
        }
        final String kernelVersion = uname.version;
        Matcher m = Pattern.compile(PROC_VERSION_REGEX).matcher(kernelVersion);
        if (!m.matches()) {
            Log.e(LOG_TAG, "Regex did not match on uname version " + kernelVersion);
            return null;
        } else {
            return uname.release + "\n" + m.group(1) + " " + m.group(2);
        }
    }

    public String getFormattedKernelVersion() {
        return formatKernelVersion(mcontext);
    }

    /**
     * Maps index 0–3 to an orientation token written to /cache/hwrotation.txt through the root
     * shell, with unknown values falling back to ORIENTATION_0. The Settings value stores the raw
     * index, not degrees. yfsetRotation is the only caller here and it passes only 0 to 3.
     */
    private void saveHwRotation(int rotation_angle) {
        String command = "";
        File hwrotation = new File("/cache/", "hwrotation.txt");
        switch (rotation_angle) {
            case 0:
                command = "echo ORIENTATION_0 > /cache/hwrotation.txt";
                break;
            case 1:
                command = "echo ORIENTATION_90 > /cache/hwrotation.txt";
                break;
            case 2:
                command = "echo ORIENTATION_180 > /cache/hwrotation.txt";
                break;
            case 3:
                command = "echo ORIENTATION_270 > /cache/hwrotation.txt";
                break;
            default:
                command = "echo ORIENTATION_0 > /cache/hwrotation.txt";
                break;
        }
        // The setting is written whether or not the shell command later succeeds, and the boolean
        // from systemShell is ignored.
        Settings.System.putInt(mcontext.getContentResolver(), "screen_rotation", rotation_angle);
        systemShell(command);
    }

    // Returns 0 on success, 2 for an invalid address, 3 for an invalid mask, 4 for an invalid gateway, 5 for an invalid DNS server.
    private int validateIpConfigFields(
            StaticIpConfiguration staticIpConfiguration,
            String ipAddress, String networkPrefix, String gateway, String dns) {
        // Fills staticIpConfiguration in place while it checks, so an early return can leave it
        // partly set, for example with an address but no gateway.
        Inet4Address inetAddr = null;
        inetAddr = getIPv4Address(ipAddress);
        if (inetAddr == null) {
            return 2;
        }
        try {
            Inet4Address mask = getIPv4Address(networkPrefix);
            if (mask == null) {
                return 3;
            }
            int prefixLength = 0;
            for (byte b : mask.getAddress()) {
                // The "& 0xff" is needed because bytes are signed: 0xFF is -1, and
                // Integer.bitCount(-1) would count 32 bits instead of 8.
                prefixLength += Integer.bitCount(b & 0xff);
            }
            staticIpConfiguration.ipAddress = new LinkAddress(inetAddr, prefixLength);
        } catch (NumberFormatException e) {
        }

        inetAddr = getIPv4Address(gateway);
        if (inetAddr == null) {
            return 4;
        }
        staticIpConfiguration.gateway = inetAddr;

        inetAddr = getIPv4Address(dns);
        if (inetAddr == null) {
            return 5;
        }
        // Only the single dns argument is added, so the configuration holds one DNS server.
        staticIpConfiguration.dnsServers.add(inetAddr);

        return 0;

    }

    /**
     * Reads only the first line of /proc/meminfo, the MemTotal line, and takes field 1, the size
     * in kB. For 3,884,324 kB it divides by 1024*1024 to get about 3.70 and rounds up to "4GB".
     * Any failure leaves result null, and the method returns "0GB".
     */
    public String yfgetRAMSize() {
        FileReader fr = null;
        BufferedReader br = null;
        String result = null;
        try {
            fr = new FileReader("/proc/meminfo");//file对象
            br = new BufferedReader(fr, 8192);//字符缓冲流
            String[] memInfo = br.readLine().split("\\s+");
            result = memInfo[1];
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        int ramsize = 0;
        if (result != null) {
            ramsize = (int) Math.ceil((new Float(Float.valueOf(result) / (1024 * 1024)).doubleValue()));
        }
        return ramsize + "GB";
    }

    /**
     * Returns the primary external storage directory only when its state is MEDIA_MOUNTED,
     * otherwise null.
     */
    public String yfgetInternalSDPath() {
        String path = null;
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            File pathFile = Environment.getExternalStorageDirectory();
            path = pathFile.toString();
        }
        return path;
    }

    /**
     * Removable volumes whose path contains "extsd"; this is the first such path, or null.
     */
    public String yfgetSDPath() {
        String loc = getStoragePath(mcontext, true, true);
        return loc;
    }

    /**
     * Width in pixels from the Context's resource display metrics.
     */
    public int yfgetScreenWidth() {
        DisplayMetrics dm;
        Resources resources = mcontext.getResources();
        dm = resources.getDisplayMetrics();
        return dm.widthPixels;
    }

    /**
     * Height in pixels from the same display metrics as yfgetScreenWidth.
     */
    public int yfgetScreenHeight() {
        DisplayMetrics dm;
        Resources resources = mcontext.getResources();
        dm = resources.getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * Removable volumes whose path lacks "extsd", joined with ':' when there are several, or null
     * when there are none.
     */
    public String yfgetUSBPath() {
        String loc = getStoragePath(mcontext, true, false);
        return loc;
    }

    /**
     * Maps "uartN" to "/dev/ttySN". "uart1" and "uart2" return "" and log that they are taken by
     * debug, and any other id returns "" with a log line, so callers must check for an empty
     * string. A null id throws NullPointerException at the first equals.
     */
    public String yfgetUartPath(String deviceid) {
        String devPath = "";
        if (deviceid.equals("uart0")) {
            devPath = "/dev/ttyS0";
        } else if (deviceid.equals("uart1")) {
            devPath = "";
            Log.e(LOG_TAG, "=====uart1 is used by debug!=====");
        } else if (deviceid.equals("uart2")) {
            devPath = "";
            Log.e(LOG_TAG, "=====uart2 is used by debug!=====");
        } else if (deviceid.equals("uart3")) {
            devPath = "/dev/ttyS3";
        } else if (deviceid.equals("uart4")) {
            devPath = "/dev/ttyS4";
        } else if (deviceid.equals("uart5")) {
            devPath = "/dev/ttyS5";
        } else if (deviceid.equals("uart6")) {
            devPath = "/dev/ttyS6";
        } else if (deviceid.equals("uart7")) {
            devPath = "/dev/ttyS7";
        } else if (deviceid.equals("uart8")) {
            devPath = "/dev/ttyS8";
        } else if (deviceid.equals("uart9")) {
            devPath = "/dev/ttyS9";
        } else if (deviceid.equals("uart10")) {
            devPath = "/dev/ttyS10";
        } else {
            devPath = "";
            Log.e(LOG_TAG, "=====don't have device point for " + deviceid + "=====");
        }
        return devPath;
    }

    public String yfgetBuildDate() {
        // SystemProperties.get returns "" when the property is not set.
        return SystemProperties.get("ro.build.date");
    }

    /**
     * Goes through getFormattedKernelVersion, so it can return null when uname is missing or its
     * version text does not match the pattern.
     */
    public String yfgetKernelVersion() {
        return getFormattedKernelVersion();
    }

    public String yfgetFirmwareVersion() {
        return SystemProperties.get("ro.build.display.id");
    }

    public String yfgetSerialNumber() {
        return SystemProperties.get("ro.serialno");
    }

    public String yfgetAndroidDeviceModel() {
        return Build.MODEL;
    }

    public String yfgetAPIVersion() {
        return YF_RK356x_API_VERSION;
    }

    /**
     * Free bytes on the data partition are available blocks times block size. Both are long, so
     * the product does not overflow; 2,684,354,560 bytes formats as "2.5G".
     */
    public String yfgetAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return formatFileSize(availableBlocks * blockSize, false);
    }

    /**
     * Total size of the data partition is block count times block size, formatted with at most one
     * decimal.
     */
    public String yfgetInternalStorageMemory() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long allBlocks = stat.getBlockCount();
        return formatFileSize(allBlocks * blockSize, false);
    }

    public String yfgetEthMacAddress() {
        String address = null;
        final String relativeMacAdressPath = "/sys/class/net/eth0/address";
        try {
            // A MAC address is six two-digit hex octets joined by five colons, 17 characters in
            // all, so substring(0, 17) drops the file's trailing newline. The address is
            // upper-cased first.
            address = loadFileAsString(relativeMacAdressPath).toUpperCase().substring(0, 17);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return address;
    }

    /**
     * Returns "" when no network is active or it is not connected, and also for connected types
     * other than Wi-Fi, mobile and Ethernet.
     */
    public String yfgetCurrentNetType() {
        String type = "";
        ConnectivityManager cm = (ConnectivityManager) mcontext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            type = "";
        } else {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                type = "WIFI";
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                int subType = info.getSubtype();
                String subTypeName = info.getSubtypeName();
                switch (subType) {
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        type = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        type = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        type = "4G";
                        break;
                    // Unlisted mobile subtypes are matched by name against three 3G standards, and
                    // anything else returns the raw subtype name.
                    default:
                        // 中国移动 联通 电信 三种3G制式
                        if (subTypeName.equalsIgnoreCase("TD-SCDMA") || subTypeName.equalsIgnoreCase("WCDMA")
                                || subTypeName.equalsIgnoreCase("CDMA2000")) {
                            type = "3G";
                        } else {
                            type = subTypeName;
                        }
                        break;
                }
            } else if (info.getType() == ConnectivityManager.TYPE_ETHERNET) {
                type = "ETHERNET";
            }
        }
        return type;
    }

    /**
     * Only the interface whose display name is "eth0" is checked, and its first non-loopback IPv4
     * address is returned. The result is "" when there is no such address or a SocketException
     * occurs.
     */
    public String yfgetIpAddress() {
        String str = "";
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface nif = en.nextElement();// 得到每一个网络接口绑定的所有ip
                String name = nif.getDisplayName();
                Log.i("tag", "网络名字" + name);
                if (name.equals("eth0")) {
                    for (Enumeration<InetAddress> ips = nif.getInetAddresses(); ips.hasMoreElements(); ) {
                        InetAddress ip = ips.nextElement();
                        if (!ip.isLoopbackAddress() && ip instanceof Inet4Address) {
                            Log.i("tag", ip.getHostAddress() + "   ");
                            return ip.getHostAddress();
                        }
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Wraps the argument in single quotes and turns each embedded ' into '\'' (close, escaped
     * quote, reopen), so "it's" becomes 'it'\''s' and the shell reads it as one literal word.
     */
    private static String shellQuote(String arg) {
        return "'" + arg.replace("'", "'\\''") + "'";
    }

    /**
     * Feeds the command to a "su" process on stdin, waits for it to exit, then drains its stdout
     * into a buffer that is never returned. The true result means only that no exception was
     * thrown; the exit code from waitFor is not checked.
     */
    public boolean systemShell(String command) {
        String inputLine;
        try {
            Process ps2 = Runtime.getRuntime().exec("su");
            DataOutputStream os2 = new DataOutputStream(ps2.getOutputStream());
            os2.writeBytes(command + "\n");
            // Without "exit" the root shell would keep waiting for more input on the open stream,
            // and waitFor would block.
            os2.writeBytes("exit\n");
            os2.flush();
            ps2.waitFor();
            BufferedReader in2 = new BufferedReader(new InputStreamReader(ps2.getInputStream()));
            StringBuffer sb = new StringBuffer();
            while ((inputLine = in2.readLine()) != null) {
                sb.append(inputLine + " ");
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void yfReboot() {
        // Sends the broadcast and returns at once; this method does not report whether anything
        // acted on it.
        Intent it = new Intent("com.android.yf_reboot");
        mcontext.sendBroadcast(it);
    }

    public void yfShutDown() {
        Intent it = new Intent("com.android.yf_shutdown");
        mcontext.sendBroadcast(it);
    }

    public boolean yfTakeScreenshot(String screenshotspath, String filename) {
        boolean ret = false;
        // Only the path and file name are quoted as one word; the '>' stays unquoted so the shell
        // redirects screencap's PNG output into that file.
        String command1 = "screencap" + " -p " + ">" + shellQuote(screenshotspath + "/" + filename);
        ret = systemShell(command1);
        return ret;
    }

    /**
     * Sets the flag and replaces any earlier receiver before running "pm install", so the package
     * broadcast cannot arrive before a receiver is listening.
     */
    public boolean yfslientinstallapk(String intallpath) {
        appinstalledflag = true;
        IntentFilter appinstalledfilter = new IntentFilter();
        appinstalledfilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        appinstalledfilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        // ACTION_PACKAGE_ADDED and CHANGED carry a "package:" data URI, so the filter needs this
        // scheme to match them.
        appinstalledfilter.addDataScheme("package");
        if (mReceiver != null) {
            // Unregistering the previous receiver first keeps two receivers from both launching
            // the same package.
            mcontext.unregisterReceiver(mReceiver);
        }
        mReceiver = new AppInstallReceiver();
        mcontext.registerReceiver(mReceiver, appinstalledfilter);
        String command = "pm install -rf " + shellQuote(intallpath);
        boolean installed = systemShell(command);
        // On shell failure the receiver is removed, but appinstalledflag stays true.
        if (!installed && mReceiver != null) {
            mcontext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        return installed;
    }

    public String yfgetAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public void yfsetStatusBarDisplay(boolean sbflag) {
        try {
            // The values are inverted: showing the bar writes 0, and hiding it writes 1.
            if (sbflag == true)
                Settings.System.putIntForUser(mcontext.getContentResolver(), "statusbar_disp_f", 0, -2);
            else
                Settings.System.putIntForUser(mcontext.getContentResolver(), "statusbar_disp_f", 1, -2);
            // The 500 ms sleep blocks the calling thread. If it is interrupted, the error is only
            // logged and the interrupt status is not restored.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            Log.e(LOG_TAG, "===== yfsetStatusBarDisplay error =====");
        }
    }

    public void yfsetNavigationBarVisibility(boolean flag) {
        String strflag;
        if (flag == true)
            strflag = "com.fenvarel.show_nav_bar";
        else
            strflag = "com.fenvarel.hide_nav_bar";
        // Only the broadcast action differs between showing and hiding; no extras are attached.
        mcontext.sendBroadcast(new Intent(strflag));
    }

    /**
     * Accepts only "0", "90", "180" or "270", and any other value, including null, maps to index 0
     * without a NullPointerException. The reboot broadcast is sent every time, even for an
     * unrecognized value.
     */
    public void yfsetRotation(String strRotation) {
        if ("0".equals(strRotation)) {
            saveHwRotation(0);
        } else if ("90".equals(strRotation)) {
            saveHwRotation(1);
        } else if ("180".equals(strRotation)) {
            saveHwRotation(2);
        } else if ("270".equals(strRotation)) {
            saveHwRotation(3);
        } else {
            saveHwRotation(0);
        }
        yfReboot();
    }

    public boolean yfsetEthIPAddress(String ip, String mask, String gateway, String dns) {
        EthernetManager ethManager = (EthernetManager) mcontext.getSystemService(Context.ETHERNET_SERVICE);
        String ifaceName = null;
        // Only the first available interface is configured; with none, the method logs and returns
        // false.
        String interfaces[] = ethManager.getAvailableInterfaces();
        if (interfaces.length > 0) {
            ifaceName = interfaces[0];
        }
        if (ifaceName == null) {
            Log.e(LOG_TAG, "get ethernet ifaceName failed");
            return false;
        }
        IpConfiguration.IpAssignment ipAssignment = IpConfiguration.IpAssignment.DHCP;
        // All four strings must pass the dotted-quad check and then validateIpConfigFields, and
        // any failure returns false before the Ethernet configuration is touched.
        if (isIpAddress(ip) && isIpAddress(mask) && isIpAddress(gateway) && isIpAddress(dns)) {
            int req;
            StaticIpConfiguration staticIpConfiguration = new StaticIpConfiguration();
            req = validateIpConfigFields(staticIpConfiguration, ip, mask, gateway, dns);
            if (req != 0) {
                return false;
            }
            ipAssignment = IpConfiguration.IpAssignment.STATIC;
            // Applies a static configuration with no proxy. Returning true afterward means only
            // that setConfiguration returned, not that the link picked up the address.
            ethManager.setConfiguration(ifaceName, new IpConfiguration(ipAssignment, IpConfiguration.ProxySettings.NONE, staticIpConfiguration, null));
        } else {
            return false;
        }
        return true;
    }

    /**
     * Returns -1 when there is no interface and 1 otherwise, even if the reflective call below
     * failed, since that failure is only logged.
     */
    public int yfsetEthonoff(boolean onoff) {
        EthernetManager ethManager = (EthernetManager) mcontext.getSystemService(Context.ETHERNET_SERVICE);
        String ifaceName = null;
        String interfaces[] = ethManager.getAvailableInterfaces();
        if (interfaces.length > 0) {
            ifaceName = interfaces[0];
        }
        if (ifaceName == null) {
            Log.e(LOG_TAG, "get ethernet ifaceName failed");
            return -1;
        }
        if (onoff) {
            setEthernetEnabled(ethManager, ifaceName, true);
        } else {
            setEthernetEnabled(ethManager, ifaceName, false);
        }
        return 1;
    }

    /**
     * setEthernetEnabled(String, boolean) is in the board's own framework, not in the public SDK,
     * so it is reached by reflection.
     */
    private static void setEthernetEnabled(EthernetManager ethManager, String ifaceName, boolean enabled) {
        try {
            // getMethod finds public methods only. Exceptions thrown inside the target arrive
            // wrapped as InvocationTargetException, a ReflectiveOperationException, so they are
            // logged and never reach the caller.
            EthernetManager.class.getMethod("setEthernetEnabled", String.class, boolean.class).invoke(ethManager, ifaceName, enabled);
        } catch (ReflectiveOperationException e) {
            Log.e(LOG_TAG, "setEthernetEnabled failed", e);
        }
    }

    public void yfSetLCDOff() {
        // Fire-and-forget broadcast; yfSetLCDOn sends the matching "on" action.
        Intent it = new Intent("com.android.lcd_bl_off");
        mcontext.sendBroadcast(it);
    }

    public void yfSetLCDOn() {
        Intent it = new Intent("com.android.lcd_bl_on");
        mcontext.sendBroadcast(it);
    }

    /**
     * Both arrays are attached as int[] extras exactly as given, and their length and contents are
     * not checked here.
     */
    public void yfsetOnOffTime(int[] timeon, int[] timeoff, boolean enable) {
        Intent it = new Intent("android.56iq.intent.action.setpoweronoff");
        it.putExtra("timeon", timeon);
        it.putExtra("timeoff", timeoff);
        it.putExtra("enable", enable);
        mcontext.sendBroadcast(it);
    }

    public void yfsetHumanSensor(int stoptime) {

        Intent it = new Intent("com.android.yf_set_humansensor");
        // The stop time is sent as a String extra under "time", not as an int.
        it.putExtra("time", String.valueOf(stoptime));
        mcontext.sendBroadcast(it);
    }
}
