/*
 * Builds the JSON LED commands for a PUKK device and sends a small set of named actions to a
 * device over HTTP. The static builders return command objects of the form command plus an
 * optional led_values object, with colour fields grouped by createColorObj. sendCommandToDevice
 * checks the device synchronously, resolves a bearer token from stored preferences with an app
 * resource as fallback, then does the POST on a new background thread. The result is only logged,
 * and an I/O failure marks the device unreachable in the device store.
 */
package rs.brivirio.tiger.Helpers.IoT;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.Common.LedLight;
import rs.brivirio.tiger.Common.PreferenceStore;

import unnamed.AppLogger;
import unnamed.ResourceIds;

public class IotPukkHelper {
    /**
     * Created once when the class loads, so App.getContext() must already be available by then.
     */
    private static PreferenceStore preferenceStore = new PreferenceStore(App.getContext());

    /**
     * The values are stored as given; no range is enforced here.
     */
    private static JSONObject createColorObj(int bright, int red, int green, int blue) throws JSONException {
        JSONObject colours = new JSONObject();
        colours.put("brightness", bright);
        colours.put("red", red);
        colours.put("green", green);
        colours.put("blue", blue);
        return colours;
    }

    public static JSONObject createSetLeds(int bright, int red, int green, int blue, int duration) throws JSONException {
        JSONObject out = new JSONObject();
        out.put("command", "set_leds");
        JSONObject command = new JSONObject();
        command.put("color", createColorObj(bright, red, green, blue));
        command.put("duration_ms", duration);
        out.put("led_values", command);
        return out;
    }

    public static JSONObject createSetLedsBreathe(int bright, int red, int green, int blue, int duration, int speed) throws JSONException {
        JSONObject out = new JSONObject();
        out.put("command", "set_leds_breathe");
        JSONObject command = new JSONObject();
        command.put("color", createColorObj(bright, red, green, blue));
        command.put("duration_ms", duration);
        command.put("speed_ms", speed);
        out.put("led_values", command);
        return out;
    }

    public static JSONObject createSetLedsMarquee(int bright, int red, int green, int blue, int duration, int speed, boolean dir) throws JSONException {
        JSONObject out = new JSONObject();
        out.put("command", "set_leds_marquee");
        JSONObject command = new JSONObject();
        command.put("color", createColorObj(bright, red, green, blue));
        command.put("duration_ms", duration);
        command.put("speed_ms", speed);
        command.put("counter_clockwise", dir);
        out.put("led_values", command);
        return out;
    }

    public static JSONObject createSetLedsOff() throws JSONException {
        JSONObject out = new JSONObject();
        out.put("command", "set_leds_off");
        return out;
    }

    /**
     * Each element is added as given and array order is kept; an empty array gives an empty
     * quadrants list, and a null array throws NullPointerException.
     */
    public static JSONObject createSetLedsQuadrant(JSONObject[] c) throws JSONException {
        JSONObject out = new JSONObject();
        out.put("command", "set_leds_quadrant");
        JSONArray quadrants = new JSONArray();
        for (JSONObject colour : c) { quadrants.put(colour); }
        JSONObject command = new JSONObject();
        command.put("quadrants", quadrants);
        out.put("led_values", command);
        return out;
    }

    public static JSONObject createSetLedsRainbow(int bright, int red, int green, int blue, int duration, int speed, boolean dir) throws JSONException {
        JSONObject out = new JSONObject();
        out.put("command", "set_leds_rainbow");
        JSONObject command = new JSONObject();
        command.put("color", createColorObj(bright, red, green, blue));
        command.put("duration_ms", duration);
        command.put("speed_ms", speed);
        command.put("counter_clockwise", dir);
        out.put("led_values", command);
        return out;
    }

    public static void sendCommandToDevice(IotDevice device, String action) {
        String tokenValue;
        // Checked before the thread starts, so a missing device or IP returns at once without any
        // network activity.
        if (device == null || device.getIpAddress() == null || device.getIpAddress().isEmpty()) {
            AppLogger.error("IoTPukk", "Cannot send command: Device or IP address is null/empty.");
            return;
        }
        final String token = preferenceStore.getValue("prodvx_pukk_token");
        if (token == null || token.isEmpty()) {
            // A null or empty stored token falls back to the value from the app resources; trim
            // then removes stray whitespace from either source.
            tokenValue = App.getStringFromValues(ResourceIds.PRODVX_PUKK_TOKEN);
        } else {
            tokenValue = token;
        }
        final String authToken = tokenValue.trim();
        // A new thread per call, so calls never block the caller and several commands to the same
        // device may run concurrently in any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection urlConnection = null;
                try {
                    try {
                        String jsonPayload = "{}";
                        String requestedAction = action;
                        // 65535 is the char maximum and serves as the no-match value; the hash
                        // test is always confirmed with equals, so only the exact strings setLeds
                        // and setLeds/off are accepted.
                        char actionIndex = 65535;
                        int hashCode = requestedAction.hashCode();
                        if (hashCode != -646503126) {
                            if (hashCode == 1984745290 && requestedAction.equals("setLeds")) {
                                actionIndex = 0;
                            }
                        } else if (requestedAction.equals("setLeds/off")) {
                            actionIndex = 1;
                        }
                        if (actionIndex == 0) {
                            // Full brightness and the colour currently held by LedLight, with
                            // duration 0; setLeds/off keeps the empty "{}" body.
                            JSONObject body = IotPukkHelper.createSetLeds(100, LedLight.getRed(), LedLight.getGreen(), LedLight.getBlue(), 0);
                            jsonPayload = body.toString();
                        } else if (actionIndex != 1) {
                            AppLogger.warn("IoTPukk", "Unknown action: " + action);
                            // Returning here still runs the finally block, which skips disconnect
                            // because no connection was opened.
                            return;
                        }
                        URL url = new URL("http://" + device.getIpAddress() + "/api/" + action);
                        urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.setRequestMethod("POST");
                        urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                        urlConnection.setRequestProperty("Accept", "application/json");
                        if (authToken != null && !authToken.isEmpty()) {
                            urlConnection.setRequestProperty("Authorization", "Bearer " + authToken);
                        } else {
                            AppLogger.warn("IoTPukk", "No PUKK token available; sending request without Authorization header.");
                        }
                        urlConnection.setDoOutput(true);
                        urlConnection.setConnectTimeout(2000);
                        urlConnection.setReadTimeout(2000);
                        OutputStream os = urlConnection.getOutputStream();
                        byte[] input = jsonPayload.getBytes("UTF-8");
                        os.write(input);
                        os.flush();
                        os.close();
                        // Reading the status sends the request; connect and read timeouts of 2000
                        // ms each land in the catch below.
                        int responseCode = urlConnection.getResponseCode();
                        // 200 and 201 are success; 401 and 403 are logged as a rejected token and
                        // any other status as a generic error, and neither changes the device's
                        // reachability.
                        if (responseCode != 200 && responseCode != 201) {
                            if (responseCode != 401 && responseCode != 403) {
                                AppLogger.warn("IoTPukk", "Device " + device.getIpAddress() + " on " + action + " responded with error code: " + responseCode);
                                return;
                            }
                            AppLogger.warn("IoTPukk", "Device " + device.getIpAddress() + " rejected the token (" + responseCode + ") on " + action);
                            return;
                        }
                        AppLogger.info("IoTPukk", "Successfully sent action " + action + " to " + device.getIpAddress());
                    } catch (Exception e) {
                        AppLogger.error("IoTPukk", "Failed to send command to " + device.getIpAddress() + ": " + e.getMessage());
                        // Only exceptions such as timeouts or a refused connection mark the device
                        // unreachable, by its MAC address.
                        IotDeviceStore.setDeviceUnreachable(device.getMacAddress());
                    }
                } finally {
                    if (urlConnection != null) {
                        // Runs on every exit path that opened a connection, releasing its
                        // resources.
                        urlConnection.disconnect();
                    }
                }
            }
        }).start();
    }
}
