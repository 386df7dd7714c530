package rs.brivirio.tiger.Helpers;

import android.content.Context;

import fi.iki.elonen.NanoHTTPD;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import rs.brivirio.tiger.Common.DeviceInfo;

/*
 * JSONHelper is a utility class for handling JSON parsing and manipulation
 * with support for both encrypted and plain JSON communication.
 */
public class JSONHelper {
    private final static String TAG = "JSONHelper";
    private final SecurityHelper securityHelper;
    private boolean isEndpointEncryptionDisabled;

    /*
     * Initialize JSONHelper with security helper and device encryption settings.
     */
    public JSONHelper() {
        // The flag is read once, here. Changing the device setting later does not affect an
        // existing instance.
        this.isEndpointEncryptionDisabled = new DeviceInfo().isEndpointEncryptionDisabled();
        this.securityHelper = new SecurityHelper();
    }

    /*
     * Decrypt encrypted string and parse as JSON object.
     */
    private JSONObject decryptAndParseAsObject(NanoHTTPD.IHTTPSession session) throws NanoHTTPD.ResponseException, IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        // The body must be an object with a "data" string. A top-level array body is wrapped under
        // "__array" and has no "data", so it fails in unwrapEncryptedString.
        JSONObject encryptedString = this.parseJsonAsObject(session);
        String s = unwrapEncryptedString(encryptedString);
        return new JSONObject(securityHelper.decrypt(s));
    }

    /*
     * Encrypt JSON object and wrap in data field for transmission.
     */
    private JSONObject encryptAndWrapObject(JSONObject object) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        JSONObject result = new JSONObject();
        // The wire form is {"data": "<ciphertext of object.toString()>"}. This is the same shape
        // that decryptIfNeeded unwraps.
        String data = securityHelper.encrypt(object.toString());
        result.put("data", data);
        return result;
    }

    /*
     * Return JSON array embedded in wrapper object.
     */
    public static JSONArray getArray(JSONObject object) throws JSONException {
        // "__array" is the key parseJsonAsObject uses when the request body is a top-level JSON
        // array. Throws JSONException if the key is absent, so check isArray first.
        return object.getJSONArray("__array");
    }

    /*
     * Check if JSON object contains embedded array.
     */
    public static boolean isArray(JSONObject object) {
        return object.has("__array");
    }

    /*
     * Load JSON content from asset file into string.
     */
    public static String loadJSONFromAssets(Context context, String fileName) throws IOException {
        String json;

        InputStream is = context.getAssets().open(fileName);

        int size = is.available();

        byte[] buffer = new byte[size];

        is.read(buffer);
        is.close();

        // The asset bytes are decoded as UTF-8 whatever the file's own encoding.
        json = new String(buffer, "UTF-8");

        return json;
    }

    /*
     * Safely get integer value from JSON with null checking.
     */
    public static Integer optInteger(JSONObject jsonObject, String key, Integer defaultValue) throws JSONException {
        // For a JSON null, getString returns the text "null", so JSON null, the string "null" and
        // a missing key all give defaultValue. getInt coerces numeric strings, e.g. "42" gives 42.
        // Non-numeric text throws JSONException.
        if (jsonObject.has(key) && jsonObject.getString(key) != null && !jsonObject.getString(key).equals("null")) {
            return jsonObject.getInt(key);
        } else {
            return defaultValue;
        }
    }

    /*
     * Safely get long value from JSON with null checking.
     */
    public static Long optLong(JSONObject jsonObject, String key, Long defaultValue) throws JSONException {
        // Same rules as optInteger: JSON null, "null" or a missing key give defaultValue, and
        // non-numeric text throws.
        if (jsonObject.has(key) && jsonObject.getString(key) != null && !jsonObject.getString(key).equals("null")) {
            return jsonObject.getLong(key);
        } else {
            return defaultValue;
        }
    }

    /*
     * Safely get string value from JSON, return null if value is "null" string.
     */
    public static String optString(JSONObject jsonObject, String key, String defaultValue) {
        // optString renders JSON null as "null", so both JSON null and the literal string "null"
        // come back as Java null. A defaultValue of "null" also becomes null.
        String value = jsonObject.optString(key, defaultValue);
        if (value != null && value.equals("null")) {
            return null;
        } else {
            return value;
        }
    }

    /*
     * Parse HTTP request body as JSON object or array wrapped in object.
     */
    public static JSONObject parseJsonAsObject(NanoHTTPD.IHTTPSession session) throws NanoHTTPD.ResponseException, IOException, JSONException {
        HashMap<String, String> files = new HashMap<>();
        // NanoHTTPD stores a raw (non-form) request body under "postData". When that key is
        // missing, the request is rejected as a JSONException.
        session.parseBody(files);
        if (!files.containsKey("postData")) {
            throw new JSONException("Request body is empty or invalid");
        } else {
            // nextValue only detects the top-level type; the body text is parsed again below.
            // Arrays are wrapped under "__array" so callers always get a JSONObject; use
            // isArray/getArray to detect and read them.
            Object json = new JSONTokener(files.get("postData")).nextValue();
            if (json instanceof JSONArray) {
                JSONObject res = new JSONObject();
                res.put("__array", new JSONArray(files.get("postData")));
                return res;
            } else {
                return new JSONObject(files.get("postData"));
            }
        }
    }

    /*
     * Extract encrypted string from data field in JSON object.
     */
    private static String unwrapEncryptedString(JSONObject jsonObject) throws JSONException {
        // A missing "data" key throws. A JSON null value comes through as the text "null" and is
        // passed on to decrypt.
        String s = jsonObject.optString("data", null);

        if (s == null) {
            throw new JSONException("Expected 'data' property not found in encrypted message");
        } else {
            return s;
        }
    }

    /*
     * Decrypt JSON if encryption is not disabled, otherwise return as-is.
     */
    public JSONObject decryptIfNeeded(JSONObject jsonObject) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        // When encryption is disabled, the object is returned unchanged, even if it carries a
        // "data" wrapper.
        if (this.isEndpointEncryptionDisabled) {
            return jsonObject;
        } else {
            return new JSONObject(securityHelper.decrypt(unwrapEncryptedString(jsonObject)));
        }
    }

    /*
     * Encrypt JSON if encryption is not disabled, otherwise return as-is.
     */
    public JSONObject encryptIfNeeded(JSONObject jsonObject) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        if (this.isEndpointEncryptionDisabled) {
            return jsonObject;
        } else {
            return encryptAndWrapObject(jsonObject);
        }
    }

    /*
     * Decrypt HTTP request body if encryption is not disabled, otherwise parse as plain JSON.
     */
    public JSONObject decryptIfNeeded(NanoHTTPD.IHTTPSession session) throws NanoHTTPD.ResponseException, IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        // Plain mode accepts array bodies (wrapped under "__array"). The encrypted path requires
        // an object with "data".
        if (this.isEndpointEncryptionDisabled) {
            return parseJsonAsObject(session);
        }

        return decryptAndParseAsObject(session);
    }
}
