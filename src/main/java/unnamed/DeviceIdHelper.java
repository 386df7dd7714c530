/*
 * Derives the device's network identity from the active network. The first IPv4 link address gives
 * both the device's own address and, through its prefix length, the subnet broadcast address. The
 * address also finds the network interface whose MAC becomes the device id, with the Android id as
 * the fallback. Any missing service, network or address yields null instead of an exception.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.List;

import rs.brivirio.tiger.App;

/**
 * Network identity of this device: the IPv4 address and subnet broadcast address of the active
 * network as Android reports them, the MAC address of its interface, and the device id built from
 * it.
 */
public final class DeviceIdHelper {

    private DeviceIdHelper() {
    }

    public static Context getAppContext() {
        return App.getContext();
    }

    /**
     * Only the first IPv4 entry is used and IPv6 entries are skipped; null is returned when there
     * is no connectivity service, no active network, no link properties or no IPv4 address.
     */
    private static LinkAddress getIpv4LinkAddress() {
        ConnectivityManager cm = (ConnectivityManager) getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm == null ? null : cm.getActiveNetwork();
        LinkProperties properties = network == null ? null : cm.getLinkProperties(network);
        if (properties == null) {
            return null;
        }
        for (LinkAddress linkAddress : properties.getLinkAddresses()) {
            if (linkAddress.getAddress() instanceof Inet4Address) {
                return linkAddress;
            }
        }
        return null;
    }

    public static String getIpAddress() {
        LinkAddress linkAddress = getIpv4LinkAddress();
        return linkAddress == null ? null : linkAddress.getAddress().getHostAddress();
    }

    /**
     * The active network's IPv4 address with all host bits set, e.g. 127.255.255.255 for
     * 127.0.0.1/8; null without a network.
     */
    public static InetAddress getBroadcastAddress() {
        LinkAddress linkAddress = getIpv4LinkAddress();
        if (linkAddress == null) {
            return null;
        }
        byte[] bytes = linkAddress.getAddress().getAddress();
        int prefix = linkAddress.getPrefixLength();
        for (int i = 0; i < bytes.length; i++) {
            int hostBits = Math.min(8, Math.max(0, (i + 1) * 8 - prefix));
            bytes[i] |= (byte) ((1 << hostBits) - 1);
        }
        // Any failure here returns null, the same result as having no network.
        try {
            return InetAddress.getByAddress(bytes);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getMacAddress() {
        try {
            String ip = getIpAddress();
            // The interface is looked up by the device's IPv4 address, so the MAC belongs to the
            // active network's interface; with no address there is no MAC.
            NetworkInterface networkInterface = ip == null ? null : NetworkInterface.getByInetAddress(InetAddress.getByName(ip));
            byte[] mac = networkInterface == null ? null : networkInterface.getHardwareAddress();
            if (mac == null || mac.length == 0) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                // Each byte becomes two upper-case hex digits joined by colons, e.g.
                // 00:1A:2B:3C:4D:5E.
                sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The MAC address without separators; where the interface has none, the Android id.
     */
    public static String getDeviceId() {
        String mac = getMacAddress();
        if (mac != null) {
            // With the colons removed, a six-byte MAC gives a 12-digit id such as 001A2B3C4D5E.
            return mac.replace(":", "");
        }
        return Settings.Secure.getString(getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network counts as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isLocalhost(String ipAddress) {
        try {
            // A host name rather than a literal address may trigger a DNS lookup; any failure
            // counts as not loopback.
            return InetAddress.getByName(ipAddress).isLoopbackAddress();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True for a loopback address and for this device's own address.
     */
    public static boolean isLocalAddress(String ipAddress) {
        // The comparison is with the exact text of the device's IPv4 address, so only that same
        // string matches.
        return isLocalhost(ipAddress) || ipAddress.equals(getIpAddress());
    }

    /**
     * Each element is converted with toString, keeping the list order.
     */
    public static List<String> protocolNames(List<?> protocols) {
        List<String> names = new ArrayList<>();
        for (Object protocol : protocols) {
            names.add(protocol.toString());
        }
        return names;
    }
}
