/*
 * Sends authenticated HTTP commands to a local service and passes each result back through a
 * callback, using the shared Volley queue held in Utils. Qbic_command reads a bearer token cached
 * in a static field. When the token is missing or empty, it calls Qbic_getToken, which posts
 * password-grant credentials, stores the returned access_token and then re-enters the command. A
 * response is handled as image bytes written to a screenshot file, as a JSON object, or as a JSON
 * array wrapped under "data". A "detail" error containing invalid_client clears the token and
 * allows one retry.
 */
package rs.brivirio.tiger.Helpers;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.Common.Utils;

import unnamed.AppLogger;
import unnamed.ResourceIds;

public class QbicHelper {

    private static final String TAG = "QbicHelper";
    /**
     * Built once, when the class initializes, from resource values. Only Qbic_getToken uses it,
     * because Qbic_command takes a complete url from its caller.
     */
    private static final String BASE_URL = "http://" + App.getStringFromValues(ResourceIds.LOCALHOST_IP) + ":" + App.getStringFromValues(ResourceIds.QBIC_PORT);

    /**
     * For an image response onSuccess receives an empty JSONObject rather than the saved path, and
     * for an array response it receives the array under "data".
     */
    public interface QbicResponseListener {
        void onSuccess(JSONObject response);

        void onError(Exception error);
    }

    /**
     * Neither callback carries the token, so after finished() callers read it through
     * getQbicToken.
     */
    public interface QbicTokenResponseListener {
        void finished();

        void error();
    }

    /**
     * The bearer token shared by every request. A null or empty value makes the next Qbic_command
     * fetch a new one before sending.
     */
    private static String Qbic_token = null;

    public static void Qbic_command(final String url, final JSONObject body, final String method, final QbicResponseListener listener) {
        // Starts with tokenRefreshed false, so one invalid_client retry is still allowed.
        Qbic_command(url, body, method, listener, false);
    }

    private static void Qbic_command(final String url, final JSONObject body, final String method, final QbicResponseListener listener, final boolean tokenRefreshed) {

        // The body is logged with toString here, so callers must pass a non-null JSONObject even
        // for GET.
        AppLogger.info(getLogTag(), "Qbic command '%s' START body: %s", url, body.toString() );
        String tokenString = getQbicToken();
        // An empty string is treated like null, so either value sends control to the token fetch
        // in the else branch.
        if (tokenString!=null && !tokenString.isEmpty()) {

            // Only the exact string "GET" selects GET. Any other method value, such as "PUT", is
            // sent as POST.
            CustomRequest jsonRequest = new CustomRequest(
                    method.equals("GET") ? Request.Method.GET : Request.Method.POST, url, body,
                    new Response.Listener<CustomResponse>() {
                        @Override
                        public void onResponse(CustomResponse response) {
                            try {

                                // Check if the response contains an image

                                String contentType = response.getHeader("Content-Type");
                                // Matching by substring also accepts values with parameters, such
                                // as "image/png; charset=binary".
                                if (contentType != null && (contentType.contains("image/jpeg") || contentType.contains("image/jpg") || contentType.contains("image/png"))) {

                                    // The image is written to whatever path
                                    // Utils.screenShotFile(true) returns.
                                    String absImgPath = Utils.screenShotFile(true);
                                    byte[] imageData = response.getBody();

                                    File imageFile = new File(absImgPath);
                                    // Save the image bytes to a file
                                    FileOutputStream fos = new FileOutputStream(imageFile);
                                    // The finally block closes the stream even when write fails.
                                    // The failure then reaches the catch below and becomes
                                    // onError.
                                    try {
                                        fos.write(imageData);
                                    } finally {
                                        fos.close();
                                    }

                                    AppLogger.info(getLogTag(), "Qbic command '%s' - image saved to %s", url, imageFile.getAbsolutePath());

                                    JSONObject jsonOut = new JSONObject();
                                    listener.onSuccess(jsonOut);

                                    return;
                                }

                                // Check if the response is JSON
                                if (response.isJSONObject()) {
                                    JSONObject responseJson = response.getJSONObject();
                                    // A non-empty "detail" field marks an error reply, and a
                                    // missing or empty one means success.
                                    String errorMessage = responseJson.optString("detail", "");

                                    if (!errorMessage.isEmpty()) {
                                        // The match ignores case. For example, a first reply of
                                        // "Invalid_Client" clears the token and resends with
                                        // tokenRefreshed true. That retry finds no token, fetches
                                        // one and sends again. If the second reply also says
                                        // invalid_client, onError is called.
                                        if (errorMessage.toLowerCase().contains("invalid_client") && !tokenRefreshed) {
                                            AppLogger.info(getLogTag(), "Qbic command '%s' got %s - refreshing token", url, errorMessage);
                                            // Clearing the token before the retry forces the retry
                                            // through Qbic_getToken instead of reusing the
                                            // rejected token.
                                            setQbicToken(null);
                                            Qbic_command(url, body, method, listener, true);

                                        } else {
                                            AppLogger.error(getLogTag(), "Qbic command '%s' failed. Error: %s", url, errorMessage);
                                            listener.onError(new Exception("Error: " + errorMessage));
                                        }
                                        return;
                                    }
                                    else {
                                        AppLogger.info(getLogTag(), "Qbic command '%s' got response: %s", url, responseJson.toString());

                                        listener.onSuccess(responseJson);
                                        return;
                                    }
                                }
                                // Check if the response is a JSONArray
                                else if (response.isJSONArray()) {
                                    JSONArray responseArray = response.getJSONArray();
                                    AppLogger.info(getLogTag(), "Qbic command '%s' got JSONArray response: %s", url, responseArray.toString());

                                    JSONObject wrappedResponse = new JSONObject();
                                    // The array is wrapped so the listener keeps a single
                                    // JSONObject signature. put can throw JSONException, which the
                                    // catch below turns into onError.
                                    wrappedResponse.put("data", responseArray);

                                    listener.onSuccess(wrappedResponse);
                                    return;
                                }
                                else {

                                    // The response is neither an image nor JSON
                                    AppLogger.error(getLogTag(), "Qbic command '%s' response is neither JSONObject nor JSONArray", url);
                                    listener.onError(new Exception("Unexpected response type"));
                                    return;

                                }

                            } catch (Exception e) {
                                // Anything thrown in the handler lands here and is reported
                                // through onError: file errors, JSON errors, or an exception from
                                // listener.onSuccess itself.
                                AppLogger.error(getLogTag(),  "Qbic command '%s' response exception. Error: %s", url, e.getMessage());
                                listener.onError(e);
                            }
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            AppLogger.error(getLogTag(), "Qbic command '%s' failed. On Error Response: %s", url, error.getMessage());
                            // A VolleyError can have a null message, in which case the wrapped
                            // Exception carries a null message too.
                            listener.onError(new Exception(error.getMessage()));

                        }
                    }) {

                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<String, String>();

                    // Volley calls getHeaders when it sends the request, so the token is read at
                    // send time rather than when the request was built.
                    String authHeader = "Bearer " + getQbicToken();
                    headers.put("Authorization", authHeader);
                    headers.put("Content-Type", "application/json");

                    return headers;
                }
            };

            // Tagging by url lets callers cancel pending commands for one endpoint with
            // requestQueue.cancelAll(tag).
            jsonRequest.setTag("Qbic_command_" + url);
            // Caching is turned off so every command reaches the service instead of returning a
            // stored reply.
            jsonRequest.setShouldCache(false);
            Utils.requestQueue.add(jsonRequest);
        }
        else {
            // The command is deferred until a token arrives. The original tokenRefreshed value is
            // passed on, so the retry limit still applies afterwards.
            Qbic_getToken(new QbicTokenResponseListener() {
                @Override
                public void finished() {
                    synchronized (QbicHelper.class) {
                        // The token is checked again under the class lock. If the fetch reported
                        // success but left no usable token, the command fails instead of looping
                        // back into another fetch.
                        if (getQbicToken() != null && !getQbicToken().isEmpty()) {
                            Qbic_command(url, body, method, listener, tokenRefreshed);
                        } else {
                            listener.onError(new Exception("Failed to obtain token."));
                        }
                    }
                }

                @Override
                public void error() {
                    listener.onError(new Exception("Token refresh failed."));
                }
            });
        }
    }

    /**
     * Requests a new token and reports only success or failure. On any failure the cached token is
     * left as it was.
     */
    public static void Qbic_getToken(final QbicTokenResponseListener solutionResponseListener) {

        final String command = App.getStringFromValues(ResourceIds.QBIC_TOKEN);
        final String _url = BASE_URL+command;

        final JSONObject jsonBody = new JSONObject();

        // put declares JSONException. If it is thrown, error() is called and no request is queued.
        try {
            jsonBody.put("grant_type", "password");
            jsonBody.put("username", "admin");
            jsonBody.put("password", "<QBIC_PASSWORD>");
        } catch (JSONException e) {
            AppLogger.error(getLogTag(), "Qbic getToken JSONException: %s", e.getMessage());
            solutionResponseListener.error();
            return;
        }

        AppLogger.info(getLogTag(), "Qbic getToken '%s' START", _url);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(
                Request.Method.POST, _url, jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        AppLogger.info(getLogTag(), "Qbic getToken '%s' got response: %s", command, response.toString());

                        try {
                            // optString returns an empty string when the field is missing, so a
                            // missing and a blank access_token both lead to error().
                            String accessToken = response.optString("access_token", "");

                            if (accessToken.isEmpty()) {
                                AppLogger.error(getLogTag(), "Qbic getToken missing access_token in response.");
                                solutionResponseListener.error();
                                return;
                            }

                            // Multi-threaded code protection
                            synchronized (QbicHelper.class) {
                                // Stored under the same class lock that the finished callback in
                                // Qbic_command uses when it reads the token back.
                                setQbicToken(accessToken);
                                AppLogger.info(getLogTag(), "New Qbic token received");
                            }

                            // Called only after the token is stored, so the listener sees the new
                            // value.
                            solutionResponseListener.finished();

                        } catch (Exception e) {
                            AppLogger.error(getLogTag(),  "Error parsing token response: %s", e.getMessage());
                            solutionResponseListener.error();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppLogger.error(getLogTag(),  "Qbic getToken '%s' response error: %s", command, error.getMessage());

                        solutionResponseListener.error();
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                // No Authorization header is added, because this request is the one that obtains
                // the token.
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };

        // The tag uses the token path rather than the full url. All token fetches therefore share
        // one tag.
        jsonRequest.setTag("Qbic_getToken_" + command);
        jsonRequest.setShouldCache(false);
        Utils.requestQueue.add(jsonRequest);
    }

    // Helper Methods
    public static String getQbicToken() {
        // May return null before the first fetch or after the token has been cleared.
        return Qbic_token;
    }

    public static String getLogTag() { return TAG; }

    public static void setQbicToken(String token) {
        // Passing null invalidates the token, so the next Qbic_command fetches a new one before it
        // sends.
        Qbic_token = token;
    }
}
