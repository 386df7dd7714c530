/*
 * Sends requests to the IAdea service on the local host through the shared Volley queue: it
 * registers or updates the app's update solution and can send any authorised command. Every
 * command goes through the private IAdea_command. When no token is cached, it first calls
 * IAdea_getToken and then calls itself again. When the service answers with ACCESSVIOLATION, it
 * clears the token and calls itself again once with retried set. Results are turned into a
 * JSONObject for IAdeaResponseListener: JPEG bodies are saved to a screenshot file and reported as
 * an empty object, and arrays are wrapped under "data".
 */
package rs.brivirio.tiger.Common.AppUpdate.Iadea;

import com.android.volley.toolbox.JsonObjectRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.Common.DeviceInfo;
import rs.brivirio.tiger.Common.Utils;
import rs.brivirio.tiger.Helpers.CustomRequest;

import unnamed.AppLogger;
import unnamed.ResourceIds;

public class IadeaUpdateHelper {

    private static final String TAG = "IadeaUpdateHelper";
    /**
     * Built once, when the class is loaded, from the configured local IP and IAdea port; resource
     * changes after that are not seen.
     */
    private static final String BASE_URL = "http://" + App.getStringFromValues(ResourceIds.LOCALHOST_IP) + ":" + App.getStringFromValues(ResourceIds.IADEA_PORT);

    /**
     * Bearer token shared by every command. It is null until the first successful IAdea_getToken,
     * and it is set back to null when the service reports ACCESSVIOLATION.
     */
    private static String IAdea_token = null;

    // create or update solution in Iadea panel
    public static void insertOrUpdateSolution(final IAdeaResponseListener listener){

        final DeviceInfo deviceInfo = new DeviceInfo();

        // The persisted flag decides the endpoint. The first call uses the insert URL, and later
        // calls use the update URL once an insert has succeeded.
        final boolean isInsert = !deviceInfo.isIadeaUpdate();
        final String url = BASE_URL + App.getStringFromValues(isInsert ? ResourceIds.IADEA_SOLUTION_INSERT_URL : ResourceIds.IADEA_SOLUTION_UPDATE_URL);

        try {
            // toJson runs before any request is queued, so a failure while building the body
            // reaches the catch below and no request is sent.
            IAdea_command(url, IadeaUpdateEntry.toJson(), "POST", new IAdeaResponseListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    AppLogger.error(TAG, "Response command %s response: %s",url, response);
                    // Only a successful insert flips the flag, so a failed insert is attempted
                    // again as an insert next time.
                    if(isInsert){
                        deviceInfo.setIadeaUpdate(true);
                    }
                    listener.onSuccess(response);
                }

                @Override
                public void onError(Exception e) {
                    AppLogger.error(TAG, "Error sending request: %s", e.getMessage());
                    listener.onError(e);
                }
            });
        } catch (JSONException e) {
            AppLogger.error(TAG, "Error creating request body: %s", e.getMessage());
            listener.onError(e);
        }
    }

    /**
     * Public entry point that always starts with retried false, which allows one token refresh
     * after an ACCESSVIOLATION answer.
     */
    public static void IAdea_command(final String command, final JSONObject parameters, final String method, final IAdeaResponseListener listener) {
        IAdea_command(command, parameters, method, listener, false);
    }

    /**
     * Recursive worker. retried records whether an ACCESSVIOLATION retry has already happened. A
     * missing token leads to a fetch and a re-entry with the same flag, so the expiry path ends
     * after at most one refresh.
     */
    private static void IAdea_command(final String command, final JSONObject parameters, final String method, final IAdeaResponseListener listener, final boolean retried) {
        // token is refreshed from inside
        AppLogger.info(TAG, "IAdea command '%s' START body: %s", command, parameters.toString());

        // Without a token the request is not sent; the method returns right away and goes on in
        // the token callback.
        if (IAdea_token == null || IAdea_token.isEmpty()) {
            // refresh token and repeat command
            IAdea_getToken(new IadeaTokenResponseListener() {
                @Override
                public void finished() {
                    synchronized (IadeaUpdateHelper.class){
                        // Checked again after the fetch because finished() only means the request
                        // returned; the token is read under the same class lock used when it is
                        // stored.
                        if (IAdea_token == null || IAdea_token.isEmpty()) {
                            // failed to retrieve token, nothing we can do here
                            listener.onError(new Exception("Failed to obtain token."));
                        }else {
                            IAdea_command(command, parameters, method, listener, retried);
                        }
                    }
                }

                @Override
                public void error() {
                    // A network or parse failure while fetching the token is passed to the caller
                    // as an error. The command is not attempted.
                    listener.onError(new Exception("Token refresh failed."));
                }
            });
            return;
        }

        // Only the exact string "GET" maps to GET; any other value, such as "PUT", is sent as
        // POST.
        CustomRequest jsonObjectRequest = new CustomRequest(method.equals("GET") ? com.android.volley.Request.Method.GET : com.android.volley.Request.Method.POST, command, parameters, response -> {

            try {
                // Check if the response contains an image (example: "image/jpeg")
                String contentType = response.getHeader("Content-Type");
                // check if response is an image
                if (contentType != null && contentType.contains("image/jpeg")) {
                    // We expect a byte array (image)
                    String path = Utils.screenShotFile(true);
                    // JPEG answers are written whole to the path given by Utils.screenShotFile,
                    // replacing that file's contents; the stream is closed even if the write
                    // throws.
                    byte[] imageBytes = response.getBody();
                    File file = new File(path);
                    FileOutputStream fosB = new FileOutputStream(file);
                    try {
                        fosB.write(imageBytes);
                    } finally {
                        fosB.close();
                    }
                    AppLogger.info(getTag(), "IAdea command '%s' - image saved to %s", command, file.getAbsolutePath());
                    // The listener expects a JSONObject, so report an empty one
                    JSONObject dummy = new JSONObject();
                    // Callers that need the image read it from the screenshot file, not from this
                    // empty object.
                    listener.onSuccess(dummy);
                } else {
                    if (response.isJSONObject()) {
                        JSONObject jsonResponse = response.getJSONObject();
                        // A JSON object carrying a non-empty "error" field counts as a failure
                        // even when the HTTP request itself succeeded.
                        String error = jsonResponse.optString("error", "");
                        // Check for IAdea-Token expiration or similar errors
                        if (!error.isEmpty()) {
                            // ACCESSVIOLATION is treated as an expired token. On the first try the
                            // token is cleared and the command is re-entered with retried true;
                            // that pass finds no token, fetches one and sends again. A second
                            // ACCESSVIOLATION, or any other error text, goes to onError.
                            if ("ACCESSVIOLATION".equals(error) && !retried) {
                                // token expired
                                AppLogger.info(getTag(), "IAdea command '%s' got %s - refreshing token", command, error);
                                setIAdeaToken(null); // clear token
                                // getToken and retry command
                                IAdea_command(command, parameters, method, listener, true);
                                return;
                            } else {
                                AppLogger.error(getTag(), "IAdea command '%s' failed. Error: %s", command, error);
                                listener.onError(new Exception("Error: " + error));
                                return;
                            }
                        }
                        AppLogger.info(getTag(), "IAdea command '%s' got response: %s", command, jsonResponse.toString());
                        // Valid response
                        listener.onSuccess(jsonResponse);
                    } else if (response.isJSONArray()) {
                        JSONArray jsonArray = response.getJSONArray();
                        AppLogger.info(getTag(), "IAdea command '%s' got JSONArray response: %s", command, jsonArray.toString());
                        // Wrap the array in a JSONObject
                        JSONObject wrapper = new JSONObject();
                        // The listener only accepts objects, so an array answer such as [1,2]
                        // arrives as {"data":[1,2]}.
                        wrapper.put("data", jsonArray);
                        listener.onSuccess(wrapper);
                    } else {
                        AppLogger.error(getTag(), "IAdea command '%s' response is neither JSONObject nor JSONArray", command);
                        listener.onError(new Exception("Unexpected response type"));
                    }
                }
            } catch (Exception e) {
                // Catches failures from the file write, JSON handling and anything thrown by the
                // listener's onSuccess. In that last case the listener may get onError after
                // onSuccess.
                AppLogger.error(getTag(), "IAdea command '%s' response exception. Error: %s", command, e.getMessage());
                listener.onError(e);
            }

        }, error -> {
            AppLogger.error(getTag(), "IAdea command '%s' failed. On Error Response: %s", command, error.getMessage());
            // Volley transport errors, such as timeouts or non-2xx statuses, are passed on with
            // only their message.
            listener.onError(new Exception(error.getMessage()));
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // Volley asks for the headers when it sends the request, so this reads the token
                // current at send time.
                headers.put("Authorization", "Bearer " + getIAdeaToken());
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };

        // The tag includes the full URL, so pending requests for one command can be cancelled as a
        // group through the queue.
        jsonObjectRequest.setTag("IAdea_command_" + command);
        jsonObjectRequest.setShouldCache(false); // disable cache to always get fresh data

        Utils.requestQueue.add(jsonObjectRequest);
    }

    /**
     * Requests a password-grant token with a fixed admin user and stores it in the shared field.
     * finished() signals a non-empty access_token; error() covers body, network and parse
     * failures.
     */
    public static void IAdea_getToken(final IadeaTokenResponseListener solutionResponseListener) {

        final String command = App.getStringFromValues(ResourceIds.IADEA_TOKEN);
        final String url = BASE_URL + command;

        JSONObject parameters = new JSONObject();
        try {
            parameters.put("grant_type", "password");
            parameters.put("username", "admin");
            parameters.put("password","");
        } catch (JSONException e) {
            AppLogger.error(TAG, "IAdea getToken JSONException: %s", e.getMessage());
            solutionResponseListener.error();
            return;
        }
        AppLogger.info(TAG, "IAdea getToken '%s' START body: %s", url, parameters.toString());

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(com.android.volley.Request.Method.POST, url, parameters,
                response -> {
                    AppLogger.info(getTag(), "IAdea getToken '%s' got response: %s", command, response.toString());
                    try {
                        // A missing access_token and an empty one are treated alike and leave any
                        // previous token unchanged.
                        String accessToken = response.optString("access_token", "");
                        if (accessToken.isEmpty()) {
                            AppLogger.error(getTag(), "IAdea getToken missing access_token in response");
                            solutionResponseListener.error();
                            return;
                        }
                        // Stored under the class lock that IAdea_command's finished() also takes
                        // before reading.
                        synchronized (IadeaUpdateHelper.class) {
                            setIAdeaToken(accessToken);
                            AppLogger.info(getTag(), "New IAdea token obtained");
                        }
                        solutionResponseListener.finished();
                    } catch (Exception e) {
                        AppLogger.error(getTag(), "Error parsing token response: %s", e.getMessage());
                        solutionResponseListener.error();
                    }
                },
                error -> {
                    AppLogger.error(getTag(), "IAdea getToken '%s' response error: %s", command, error.getMessage());
                    solutionResponseListener.error();
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };

        jsonObjectRequest.setTag("IAdea_getToken_" + command);
        jsonObjectRequest.setShouldCache(false); // disable cache to always get fresh data
        Utils.requestQueue.add(jsonObjectRequest);
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Writes the shared token without locking. Passing null forces the next command to fetch a new
     * token first.
     */
    public static void setIAdeaToken(String token){
        IAdea_token=token;
    }
    public static String getIAdeaToken(){
        return IAdea_token;
    }

    /**
     * Receives the normalised result of a command; image and array answers arrive already
     * converted, as described above.
     */
    public interface IAdeaResponseListener {
        void onSuccess(JSONObject response);
        void onError(Exception e);
    }

    /**
     * Tells the token requester whether a token was stored (finished) or the fetch failed (error).
     */
    public interface IadeaTokenResponseListener{
        void finished();
        void error();
    }
}
