/*
 * Turns an exception into a JSON string holding its message, with a hand-built fallback if
 * building fails.
 */
package rs.brivirio.tiger.Common;

import org.json.JSONObject;

import unnamed.AppLogger;

public class ExceptionUtility {

    public static String parseErrorToJson(Exception e) {
        try {
            JSONObject errorJson = new JSONObject();
            // A null message makes put remove the key, giving "{}".
            errorJson.put("message", e.getMessage());
            return errorJson.toString();
        } catch (Exception err) {
            AppLogger.warn("ExceptionUtility", "FATAL ERROR: " + err.toString());
            err.printStackTrace();
            return "{\"message\": \"Fatal error: " + err.getMessage() + "\"}";
        }
    }
}
