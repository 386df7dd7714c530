/*
 * Asks a license endpoint whether this device may run, and broadcasts an ACTION_TOGGLE_LOADING
 * intent whose visible extra decides whether the app is locked. run posts the device id only when
 * the device has a usable IP address. The response handler stores the returned company and expiry
 * in DeviceInfo and then chooses unlock or lock. Overview screens without a company are exempt
 * from the lock, and booking screens are locked only when their configured room is a known
 * non-local room. When the server cannot be reached, the error handler falls back to the stored
 * expiry date. Every broadcast is restricted to the app's own package.
 */
package rs.brivirio.tiger.Common.LicenseCheck;

import android.content.Intent;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.j256.ormlite.android.apptools.OrmLiteBaseService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.Common.DatabaseTool;
import rs.brivirio.tiger.Common.DeviceInfo;
import rs.brivirio.tiger.Common.PreferenceStore;
import rs.brivirio.tiger.Common.Utils;
import rs.brivirio.tiger.Helpers.DatabaseHelper;
import rs.brivirio.tiger.Models.Device;
import rs.brivirio.tiger.Models.Room;

import unnamed.AppLogger;
import unnamed.DeviceIdHelper;
import unnamed.ResourceIds;

@SuppressWarnings("unchecked")
public class LicenseCheckTask implements Runnable {

    private final static String TAG = "LicenseCheckTask";
    /**
     * Service used for sending broadcasts and for the database helper that lists the used rooms.
     */
    private final OrmLiteBaseService<DatabaseHelper> mContext;
    /**
     * Created with the task and read by every run; it is rebuilt only when the IP address check
     * fails, so a later run on this instance sees a new Device.
     */
    private Device device = new Device(true);
    /**
     * One intent is reused for every broadcast; each sending branch sets visible, duration and
     * text first, so no value from an earlier send is carried over.
     */
    private final Intent intent = new Intent("ACTION_TOGGLE_LOADING");


    public LicenseCheckTask(OrmLiteBaseService<DatabaseHelper> context) {
        this.mContext = context;
    }

    /**
     * Parses a yyyy-MM-dd string strictly and compares it with the current moment. The parsed
     * value is midnight at the start of that day, so from that midnight onward the day itself
     * already counts as past. An unparseable string returns true, so the offline check then treats
     * the license as still valid.
     */
    private boolean isDateInFuture(String dateString) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling them
        // into the next year.
        sdf.setLenient(false);

        try {
            Date date = sdf.parse(dateString);
            if (date != null) {

                Date currentDate = new Date();

                return date.after(currentDate);
            }
        } catch (ParseException e) {
            AppLogger.error(TAG, "Invalid format " + e.getMessage());
            return true;
        }
        return false;
    }

    @Override
    public void run() {
        AppLogger.info(TAG, "Running license check task ...");

        JSONObject jsonBody = new JSONObject();
        // No request is sent when the IP address is null or a localhost address; the device is
        // rebuilt instead.
        if ((device.getIpAddress() != null && !DeviceIdHelper.isLocalhost(device.getIpAddress()))) {
            try {
                // If adding the id fails, the error is logged and the request still goes out with
                // an empty body.
                jsonBody.put("mac_address", device.getId());
                AppLogger.info(TAG, "License check for  : %s ", device.getId());
            } catch (Exception e) {
                AppLogger.error(TAG, "Param Exception: %s", e.getMessage());
            }

            Request<JSONObject> request = new JsonObjectRequest(
                    Request.Method.POST,
                    App.getStringFromValues(ResourceIds.LICENSE_CHECK_URL),
                    jsonBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                DeviceInfo deviceInfo = new DeviceInfo();
                                AppLogger.info(TAG, "License checked for: %s ", device.getId());
                                // get throws when success, data or error is missing; the outer
                                // catch then logs it, and no broadcast is sent for this response.
                                AppLogger.info(TAG, "License success: %s", response.get("success").toString());
                                AppLogger.info(TAG, "License token: %s", response.get("data"));

                                // This first check only logs; matching uses contains, so any
                                // success value whose text includes true counts.
                                if (response.get("success") != null && response.get("success").toString().contains("true")) {
                                    int vn = response.optInt("company", 0);
                                    AppLogger.info(TAG, "License company: %s", vn);
                                    String date = response.optString("expire", null);
                                    AppLogger.info(TAG, "License expire: %s", date);
                                }

                                // Because this get runs before the setters below, a response
                                // without an error key leaves company and expiry unsaved.
                                AppLogger.info(TAG, "License error: %s", response.get("error").toString().isEmpty() ? "no error" : response.get("error").toString());

                                // Company and expiry are saved whether or not the check succeeded;
                                // a missing company becomes 0 and a missing expiry null.
                                deviceInfo.setVirtualNetwork(response.optInt("company", 0));
                                deviceInfo.setDeviceLicenseExpire(response.optString("expire", null));


                                // Success hides the overlay by sending visible false with the text
                                // Valid License.
                                if (response.get("success").toString().contains("true")) {
                                    intent.putExtra("visible", false);
                                    intent.putExtra("duration", 0);
                                    intent.putExtra("text", "Valid License");
                                    AppLogger.info(TAG, "License check is successful for : %s ", device.getId());
                                    intent.setPackage(mContext.getPackageName());
                                    mContext.sendBroadcast(intent);
                                } else {
                                    AppLogger.info(TAG, "License check is not successful for : %s ", device.getId());
                                    // The room id preference and the used-room list matter only
                                    // for booking screens, but they are read on every failed
                                    // check.
                                    String roomId = new PreferenceStore(App.getContext()).getValue("room_id");
                                    List<Room> roomList = DatabaseTool.getUsedRoomsList((DatabaseHelper) mContext.getHelper());
                                    boolean dontLock = false;

                                    // Overview screens stay unlocked only when no company is set;
                                    // with a company they are locked.
                                    if (deviceInfo.getDeviceType().equals("overview-screen")) {
                                        if (deviceInfo.getVirtualNetwork() == 0) {
                                            AppLogger.info(TAG, "License check : Overview screen without company id : %s", device.getId());
                                            dontLock = true;
                                        } else {

                                            AppLogger.info(TAG, "License check : the device is an overview-screen : %s with company id: %d", device.getId(), deviceInfo.getVirtualNetwork());
                                        }
                                    } else {

                                        AppLogger.info(TAG, "License check : the device is a booking-screen : %s ", device.getId());

                                        // A booking screen is locked only when its configured room is not a local one
                                        dontLock = true;
                                        // If no used room matches the stored room id, dontLock
                                        // stays true. room_id is parsed once per room, so a
                                        // missing or non-numeric value throws here when the list
                                        // is not empty, and the outer catch ends the handler
                                        // without a broadcast.
                                        for (Room room : roomList) {
                                            if (room.getId() == Integer.parseInt(roomId)) {
                                                if (room.getType() != Room.Type.LOCAL) {
                                                    AppLogger.info(TAG, "The room type is not local : %s", roomId);
                                                    dontLock = false;
                                                    break;
                                                }

                                            }
                                        }
                                    }
                                    // Both outcomes carry the text Invalid License; only visible
                                    // differs, with false keeping the app usable and true locking
                                    // it.
                                    if (dontLock) {
                                        intent.putExtra("visible", false);
                                        intent.putExtra("duration", 0);
                                        intent.putExtra("text", "Invalid License");
                                        AppLogger.info(TAG, "License check is not successful for : %s DONT LOCK", device.getId());
                                        intent.setPackage(mContext.getPackageName());
                                        mContext.sendBroadcast(intent);
                                    } else {

                                        intent.putExtra("visible", true);
                                        intent.putExtra("duration", 0);
                                        intent.putExtra("text", "Invalid License");
                                        AppLogger.info(TAG, "License check is not successful for : %s LOCK", device.getId());
                                        intent.setPackage(mContext.getPackageName());
                                        mContext.sendBroadcast(intent);
                                    }

                                }

                            } catch (Exception e) {
                                AppLogger.error(TAG, "Response Exception: %s", e.getMessage());
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            // In Volley NoConnectionError is a subclass of NetworkError, so it has
                            // to be tested first to get its own message.
                            if (error instanceof NoConnectionError) {
                                AppLogger.error(TAG, "No internet connection");
                            } else if (error instanceof TimeoutError) {
                                AppLogger.error(TAG, "Request timed out");
                            } else if (error instanceof AuthFailureError) {
                                AppLogger.error(TAG, "Auth failure (401/403)");
                            } else if (error instanceof ServerError) {
                                AppLogger.error(TAG, "Server error (5xx)");
                            } else if (error instanceof NetworkError) {
                                AppLogger.error(TAG, "Generic network error");
                            } else if (error instanceof ParseError) {
                                AppLogger.error(TAG, "Response parse error");
                            } else {
                                AppLogger.error(TAG, "Unknown Volley error", error.getMessage());
                            }


                            // Only connectivity failures fall back to the stored expiry, and
                            // NetworkError also covers NoConnectionError. Server, auth and parse
                            // errors send no broadcast at all.
                            if (error instanceof NoConnectionError ||
                                    error instanceof NetworkError ||
                                    error instanceof TimeoutError) {

                                // Reads the expiry through a new DeviceInfo, the same type the
                                // response handler writes it to; an empty or missing value skips
                                // the fallback.
                                DeviceInfo deviceInfo = new DeviceInfo();
                                String deviceLicenseExpire = deviceInfo.getDeviceLicenseExpire();
                                if (deviceLicenseExpire != null && !deviceLicenseExpire.isEmpty()) {
                                    boolean data = isDateInFuture(deviceLicenseExpire);
                                    // An expiry dated today or earlier locks the device with the
                                    // text License expired; a future or unparseable date sends
                                    // nothing.
                                    if (!data) {
                                        AppLogger.info(TAG, "License is expired for device: %s  expire: %s LOCK (offline)", device.getId(), deviceLicenseExpire);
                                        intent.putExtra("visible", true);
                                        intent.putExtra("duration", 0);
                                        intent.putExtra("text", "License expired");

                                        intent.setPackage(mContext.getPackageName());
                                        mContext.sendBroadcast(intent);
                                    } else {

                                        AppLogger.info(TAG, "License is valid for device: %s  expire: %s DONT LOCK (offline)", device.getId(), deviceLicenseExpire);

                                    }
                                }
                            }
                        }
                    });

            // The tag lets the shared queue cancel this request by tag, and turning off the cache
            // makes every run reach the server.
            request.setTag(this);
            request.setShouldCache(false);
            Utils.requestQueue.add(request);
        } else {
            AppLogger.info(TAG, "License check : Device ip address is null or localhost for : %s ", device.getId());
            device = new Device(true);
        }
    }

}
