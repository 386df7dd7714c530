/*
 * Handles a room service request: a null or empty method reuses the last non-empty one, a missing
 * id is read from the stored "room_id", and only the "email" method sends anything.
 */
package rs.brivirio.tiger.Helpers;

import android.content.Context;

import rs.brivirio.tiger.Common.PreferenceStore;
import rs.brivirio.tiger.Common.Utils;

import unnamed.AppLogger;

public class RoomserviceHelper {
    private static final String TAG = RoomserviceHelper.class.getSimpleName();
    private static PreferenceStore preferenceStore;

    /**
     * Shared across calls and null until a non-empty method arrives, so a first call without a
     * method sends nothing.
     */
    private static String lastMethod;

    public static void handleRequest(String method, String id, Context context) {
        AppLogger.logInfo(TAG, "Handling room service request: method=%s, id=%s", method, id);
        if (method != null && !method.isEmpty()) {
            lastMethod = method;
        } else {
            method = lastMethod;
        }

        if (id == null || id.isEmpty()) {
            preferenceStore = new PreferenceStore(context);
            id = preferenceStore.getValue("room_id");
        }

        if ("email".equals(method)) {
            Utils.sendEmail("Room Service Request", "Please, contact the organizer of the room with ID: " + id + " for more information.");
        }
    }
}
