/*
 * Holds one parsed reply: the JSON object or the JSON array, whichever constructor was used, plus
 * the headers and raw body bytes. Callers check isJSONObject or isJSONArray before reading. If
 * null is passed as the JSON value, both checks return false.
 */
package rs.brivirio.tiger.Helpers;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomResponse {
    private JSONObject jsonObject;
    private JSONArray jsonArray;
    private Map<String, String> headers;
    private byte[] body;

    // Constructor for JSONObject
    public CustomResponse(JSONObject jsonObject, Map<String, String> headers, byte[] body) {
        this.jsonObject = jsonObject;
        this.headers = headers;
        this.body = body;
    }

    // Constructor for JSONArray
    public CustomResponse(JSONArray jsonArray, Map<String, String> headers, byte[] body) {
        this.jsonArray = jsonArray;
        this.headers = headers;
        this.body = body;
    }

    public byte[] getBody() {
        return body;
    }

    public String getHeader(String key) {
        // If no header map was given, every lookup returns null instead of throwing.
        return headers != null ? headers.get(key) : null;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    public JSONArray getJSONArray() {
        return jsonArray;
    }

    public boolean isJSONObject() {
        return jsonObject != null;
    }

    public boolean isJSONArray() {
        return jsonArray != null;
    }
}
