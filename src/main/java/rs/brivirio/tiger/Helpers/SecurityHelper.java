package rs.brivirio.tiger.Helpers;

import fi.iki.elonen.NanoHTTPD;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.Common.DeviceInfo;

import unnamed.ResourceIds;

// Guards local-only endpoints and encrypts/decrypts data
public class SecurityHelper {
    // The constant KEY is used for decryption and encryption
    private static final String KEY = "YOUR_ENCRYPTION_KEY";
    private static final String TAG = SecurityHelper.class.getSimpleName();
    /**
     * Each SecurityHelper instance has its own CryptLib, but every instance uses the same KEY.
     */
    private CryptLib cryptLib = new CryptLib();

    // Method to return a list of protected endpoints - endpoints that can only be accessed locally.
    // This method returns a List<String> containing the names of endpoints that are considered protected.
    // Examples of protected endpoints include:
    // "get_room", "get_init_config", "led", "sensor", "loading", "show_toast",
    // "volume", "install", "screensaver_disable", "screensaver_enable", "log_event", etc.
    private static List<String> getProtectedEndpoints() {
        // A new fixed-size list is built on every call. Matching is exact and case-sensitive, so
        // "LED" is not protected.
        return Arrays.asList(
                "get_room",
                "get_init_config",
                "led",
                "sensor",
                "loading",
                "show_toast",
                "volume",
                "install",
                "screensaver_disable",
                "screensaver_enable",
                "log_event",
                "room_service",
                "scanner",
                "open_door",
                "screensaver_enable",
                "screensaver_disable",
                "blackscreen_enable",
                "blackscreen_disable"
        );
    }


    // Method to determine if a given request originated from the localhost.
    // This method inspects the provided IHTTPSession object to extract relevant headers and
    // determine whether the request came from the local host IP address.
    // It considers the following headers:
    // - "remote-addr": The IP address of the client that made the request.
    // - "http-client-ip": The IP address of the client.
    // - "host": The host header that typically contains the server's IP and port.
    // The method retrieves the local host IP from the configuration and compares it with the
    // headers. If all three conditions match the local host IP, the method returns true,
    // indicating that the request originated from the localhost.
    // @param session The IHTTPSession object containing the request headers.
    // @return true if the request originated from localhost, false otherwise.
    public static boolean isLocalhost(NanoHTTPD.IHTTPSession session) {
        // Retrieve the client's IP address from the request headers
        String remoteAddress = session.getHeaders().get("remote-addr");
        // get returns null for a missing header. The comparisons below then treat it as a
        // mismatch and return false.
        String remoteClientIp = session.getHeaders().get("http-client-ip");
        String host = session.getHeaders().get("host");
        String localhostIp = App.getStringFromValues(ResourceIds.LOCALHOST_IP); // Return the IP address of the local host
        DeviceInfo deviceInfo = new DeviceInfo();
        int httpServerPort = deviceInfo.getHttpServerPort();

        return localhostIp.equals(remoteAddress) && localhostIp.equals(remoteClientIp) && (localhostIp + ":" + httpServerPort).equals(host);
    }

    // Method to determine whether the request is allowed based on the endpoint
    // and whether the request is from a local source.
    // @param session The IHTTPSession object containing the request details.
    // @param endpoint The name of the endpoint to be checked.
    // @return true if the request is allowed; false if the endpoint is protected and the request is not local.
    public static boolean isRequestAllowed(NanoHTTPD.IHTTPSession session, String endpoint) {
        // Endpoints that are not listed are allowed from any origin.
        if (getProtectedEndpoints().contains(endpoint)) {
            // If it is protected, ensure that the request is coming from localhost.
            return isLocalhost(session);
        }

        // If the endpoint is not protected, allow it
        return true;
    }

    public String decrypt(String data) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Only text produced by encrypt with the same KEY can be decrypted. Failures propagate as
        // the declared exceptions.
        return cryptLib.decryptCipherTextWithRandomIV(data, KEY);
    }

    public String encrypt(String data) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return cryptLib.encryptPlainTextWithRandomIV(data, KEY);
    }
}
