package rs.brivirio.tiger.Common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;

import java.sql.SQLException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.Calendar.ReservationTool;
import rs.brivirio.tiger.Constants;
import rs.brivirio.tiger.Helpers.DoorController;
import rs.brivirio.tiger.Helpers.RoomserviceHelper;
import rs.brivirio.tiger.Helpers.ToastHelper;
import rs.brivirio.tiger.Helpers.VolleySingleton;
import rs.brivirio.tiger.Models.Reservation;

import unnamed.AppLogger;
import unnamed.ResourceIds;

public class Validation {

    private static final String TAG = Validation.class.getSimpleName();
    /**
     * Read once when the class loads. Toasts and room service use this context for the life of the
     * process.
     */
    private static Context mContext = App.getContext();

    // Single-thread executor for blocking validation work (network/DB) off the main thread.
    private static final ExecutorService validationExecutor = Executors.newSingleThreadExecutor();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    // Duplicate-read debounce: readers may emit the same uid rapidly. Dropping uids seen again
    // within this window keeps it to a single request per tap.
    private static final long DUPLICATE_TAG_WINDOW_MS = 3000L;
    private static final TagUid.DuplicateFilter duplicateTagFilter =
            new TagUid.DuplicateFilter(DUPLICATE_TAG_WINDOW_MS);


    /**
     * Handles the UI/UX result of a validation attempt.
     * This method is always executed on the main UI thread.
     * @param success True if validation was successful.
     * @param action The original action that triggered the validation (e.g., "nfc_open_door").
     */
    private static void onValidationResult(boolean success, String action) {
        // Runs via mainHandler on the main thread. The granted toast is shown before the action
        // runs, so a failed door pulse is only logged.
        if (success) {
            ToastHelper.showTranslatedToast(mContext, "access_granted");
            switch (action) {
                case "nfc_open_door":
                case "scanner_open_door":
                    boolean doorOpen = DoorController.triggerDoorPulse(Constants.DOOR_PULSE_DURATION);
                    if (doorOpen) {
                        AppLogger.debug(TAG, "Door pulse triggered successfully.");
                    } else {
                        AppLogger.error(TAG, "Failed to trigger door pulse.");
                    }
                    break;
                case "nfc_service_auth":
                case "scanner_service_auth":
                    // The email argument is always empty here.
                    RoomserviceHelper.handleRequest("email", "", mContext);
                    break;

                // Booking and confirm actions only produce the granted toast.
                default:
                    // Other actions do nothing on success.
                    break;
            }
        } else {
            // All other cases (including failed service/booking ones) result in Access Denied.
            ToastHelper.showTranslatedToast(mContext, "access_denied");
        }
    }


    /**
     * Entry point for all NFC tag data. Shows feedback and initiates background server validation.
     * @param tagData The full raw data or UID string from the NFC tag.
     * @param tagId The UID or ID extracted from the NFC tag.
     * @param action The NFC action (e.g., opendoor, service_auth, booking) from the readerIntent.
     */
    public static void processNfcData(String tagData, String tagId, String action) {
        if (action == null || action.isEmpty()) {
            AppLogger.info(TAG, "NFC processNfcData received null action - use default.");
        }

        // Null, blank, over-long or control-character input ends here with a read-failed toast and
        // no request.
        String cleaned = TagUid.cleanRaw(tagId);

        if (cleaned == null) {
            AppLogger.error(TAG, "NFC processNfcData received an invalid tagId: " + tagId);
            ToastHelper.showTranslatedToast(mContext, "nfc_read_failed");
            return;
        }

        // Normalize so the host only ever sees the tag's identity. If normalization fails
        // (unknown format), fall back to the cleaned raw value so no read is lost.
        String normalized = TagUid.normalize(cleaned);

        if (normalized == null) {
            AppLogger.warn(TAG, "NFC processNfcData could not normalize tagId, sending it as read: " + cleaned);
            normalized = cleaned;
        } else {
            AppLogger.debug(TAG, "NFC processNfcData successfully normalized tagId: " + normalized + " from original tagId: " + cleaned);
        }

        // Drop repeats within DUPLICATE_TAG_WINDOW_MS. Dedup runs before the toast so a
        // repeated read gives no new feedback.
        if (duplicateTagFilter.isDuplicate(normalized, SystemClock.elapsedRealtime())) {
            // The filter is keyed on the normalized value, so "04:a2:24:32" and "04A22432" count
            // as the same tag. elapsedRealtime is monotonic, so wall-clock changes do not shift
            // the window.
            AppLogger.info(TAG, "NFC processNfcData ignoring repeated read of tagId: " + normalized);
            return;
        }

        ToastHelper.showTranslatedToast(mContext, "nfc_read_ok");
        AppLogger.debug(TAG, "Processing NFC tag data: " + tagData + " Id: " + normalized);

        // Send the normalized value as tag_uid and the cleaned raw value as tag_uid_raw.
        validateInBackground(tagData, normalized, cleaned, (action == null || action.isEmpty()) ? "nfc_open_door" : action);
    }

    public static void processScannerData(String scannerData, String action) {

        // Scanner input is neither cleaned, normalized nor de-duplicated. It is sent unchanged as
        // both tag_uid and tag_uid_raw.
        if (action == null || action.isEmpty()) {
            AppLogger.error(TAG, "Scanner processScannerData received null action - use default.");
            action = "scanner_open_door";
        }

        ToastHelper.showTranslatedToast(mContext, "scanner_ok");
        AppLogger.debug(TAG, "Processing Scanner data: " + scannerData );
        // tag_uid and tag_uid_raw are the same for scanner data.
        String p_tag_uid = scannerData;
        String p_tag_uid_raw =  scannerData;
        validateInBackground(scannerData, p_tag_uid, p_tag_uid_raw, action);

    }

    /**
     * Sends data to the validation server synchronously (blocks) and returns the validation result.
     * @param tagData The original tag data (not sent).
     * @param tagId Id sent as the 'tag_uid' field.
     * @param tagIdRaw Id sent as the 'tag_uid_raw' field.
     * @param action The type of action to perform (maps to an API parameter).
     * @return true if the server returned "success", false otherwise.
     */
    private static boolean sendValidationRequest(String tagData, String tagId, String tagIdRaw, String action) {
        // A new store is built on every request, so preference changes take effect on the next
        // read.
        PreferenceStore prefStore = new PreferenceStore(App.getContext());

        if (action == null || action.isEmpty()) {
            AppLogger.error(TAG, "Invalid action parameter provided for validation request.");
            return false;
        }

        // 1. Convert the Android-specific action into the required API server parameter string

        String apiActionParameter;
        // Only these six actions reach the server. Any other action returns false without sending
        // anything, which the caller shows as access denied.
        switch (action) {
            case "nfc_open_door":
            case "scanner_open_door":
                apiActionParameter = "UNLOCK_DOOR";
                break;

            case "nfc_service_auth":
            case "scanner_service_auth":
                apiActionParameter = "SERVICE";
                break;

            case "nfc_booking_auth":
                apiActionParameter = "BOOKING";
                break;

            case "nfc_confirm_auth":
                apiActionParameter = "CONFIRM";
                break;

            default:
                AppLogger.error(TAG, "Unsupported action: " + action);
                return false; // Action not mapped or not supported
        }

        // Falls back to the bundled URL when the preference is missing or empty.
        String urlString = prefStore.getValue("auth_validation_url");
        if (urlString == null || urlString.isEmpty()) {
            urlString = App.getStringFromValues(ResourceIds.AUTH_VALIDATION_URL);
        }

        // Get required data from SharedPreferences
        String orgaID = prefStore.getValue("company_id");
        AppLogger.verbose(TAG, "Sending synchronous validation request for Id: " + tagId + " to URL: " + urlString);
        // The email stays empty unless the room has a current reservation, and an empty email
        // rejects the request below. As a result, nothing is sent for a room without a current
        // reservation.
        String emailAddress = "";
        String roomid = prefStore.getValue("room_id");
        // room_id is used both for the reservation lookup and as the request "context".
        if (roomid == null) {
            AppLogger.info(TAG, "Null roomId while : Sending synchronous validation request for Id: " + tagId + " to URL: " + urlString);
            return false;
        }

        try {
            Reservation rv = ReservationTool.getCurrentReservation(App.getContext(), roomid);
            if (rv != null) {
                AppLogger.info(TAG,"Found reservation roomId  " + roomid + " to URL: " + urlString);
                emailAddress = rv.getAuthor();
            }
        } catch (SQLException ex) {
            AppLogger.error(TAG,"Error  reservation roomId  " + roomid + " to URL: " + urlString);
            return false;
        }

        // Validate necessary configuration
        if (urlString.isEmpty() || emailAddress.isEmpty() || orgaID == null || orgaID.isEmpty()) {
            AppLogger.error(TAG, "Validation failed: URL, email, or organization ID is not configured.");
            return false;
        }

        // 2. Build the JSON payload using the correct API parameter names.
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("tag_uid", tagId);
            jsonBody.put("tag_uid_raw", tagIdRaw);
            // organization_id is sent as a number. A non-numeric company_id throws
            // NumberFormatException, which is caught below and returns false.
            jsonBody.put("organization_id", Integer.parseInt(orgaID));
            jsonBody.put("email_address", emailAddress);
            jsonBody.put("context", roomid);
            jsonBody.put("action", apiActionParameter);
        } catch (JSONException | NumberFormatException e) {
            AppLogger.error(TAG, "Failed to build JSON request body.", e);
            return false;
        }

        // 3. Use a RequestFuture to make the asynchronous Volley call behave synchronously.
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        // The future serves as both listeners, so either a response or an error completes the wait
        // below.
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                urlString,
                jsonBody,
                future, // Success listener
                future  // Error listener
        );

        // 4. Add the request to the Volley queue. This is non-blocking.
        VolleySingleton.getInstance(App.getContext()).addToRequestQueue(request);

        // 5. Block the current thread (which is the background worker thread) to wait for the response.
        try {
            // Wait for a maximum of 5 seconds for the server to respond.
            JSONObject response = future.get(5, TimeUnit.SECONDS);
            AppLogger.verbose(TAG, "Received validation response: " + response.toString());

            // A missing status counts as "error". Only "success", in any letter case, grants
            // access.
            String status = response.optString("status", "error");
            return "success".equalsIgnoreCase(status);

        } catch (InterruptedException e) {
            // Restore the thread's interrupted status.
            AppLogger.error(TAG, "Thread was interrupted while waiting for validation response.", e);
            Thread.currentThread().interrupt();
            return false;
        } catch (ExecutionException e) {
            // This error from Volley contains the actual network error (e.g., VolleyError).
            AppLogger.error(TAG, "Volley execution error during validation.", e.getCause());
            // HTTP and network failures arrive here wrapped, and all of them deny access.
            return false;
        } catch (TimeoutException e) {
            // The worker waits at most 5 seconds, then denies access.
            AppLogger.error(TAG, "Validation request timed out.", e);
            return false;
        }
    }


/**
     * Starts the non-blocking server validation in a background thread to prevent UI freezes.
     */
private static void validateInBackground(String tagData, String tagId, String tagIdRaw, String action) {
    // This block runs on a background thread and can safely call the blocking sendValidationRequest method.
    validationExecutor.execute(() -> {
        // Tasks run one at a time in submission order. Each can block for up to 5 seconds, so a
        // burst of reads queues behind the request in flight.
        boolean validationSuccess;
        try {
            // Any runtime failure still yields a result, so the UI always receives a granted or
            // denied outcome.
            validationSuccess = sendValidationRequest(tagData, tagId, tagIdRaw, action);
        } catch (Exception e) {
            // Catch any unexpected errors from the validation logic itself.
            AppLogger.error(TAG, "Validation request failed for Id: " + tagId, e);
            validationSuccess = false;
        }

        // Use a final variable to safely pass the result to the next scope.
        final boolean finalResult = validationSuccess;

        // After the background work is done, schedule the UI update to run on the main thread.
        mainHandler.post(() -> onValidationResult(finalResult, action));
    });
}

}
