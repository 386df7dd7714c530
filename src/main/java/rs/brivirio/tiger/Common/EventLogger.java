/*
 * Keeps a process-wide, in-memory queue of event logs and posts it as a JSON array through Volley.
 * writeEvent appends while statistics are enabled; sendEvents drains the queue, drops stale
 * entries, sends the rest in one POST and, on a network error, puts the sent entries back so a
 * later call retries them. Both re-read the "statistics_enabled" preference, so a change applies
 * on the next call. Exceptions are logged and not rethrown.
 */
package rs.brivirio.tiger.Common;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.Models.EventLog;

import unnamed.AppLogger;
import unnamed.ResourceIds;

public class EventLogger {

    private final static String TAG = EventLogger.class.getSimpleName();
    /**
     * Static and shared by every caller; getEventLogs returns this same list, which the error
     * listener uses to re-queue events.
     */
    private static final List<EventLog> eventLogs = new ArrayList<>();
    private static final PreferenceStore preferenceStore = new PreferenceStore(App.getContext());

    public static String getTag() {
        return TAG;
    }

    public static List getEventLogs() {
        return eventLogs;
    }

    private static boolean getEventLogEnabled() {
        // Reloads stored values so a setting changed elsewhere is seen before the check.
        preferenceStore.refresh();
        String preferenceStatistics = preferenceStore.getValue("statistics_enabled");
        // With no stored value, logging counts as enabled.
        if (preferenceStatistics == null)
            return true;
        // Any value containing "1" enables logging, e.g. "1" gives true and "0" gives false.
        return preferenceStatistics.contains("1");
    }

    public static void sendEvents() {
        final List<EventLog> eventLogsForSend = new ArrayList<>();
        final List<EventLog> oldEventLogs = new ArrayList<>();
        try {
            boolean eventLogEnabled = getEventLogEnabled();
            if (eventLogs.size() > 0) {
                if (eventLogEnabled) {
                    JSONArray jsonArray = new JSONArray();
                    for (int i = 0; i < eventLogs.size(); i++) {
                        EventLog eventLog = eventLogs.get(i);
                        // Old events are split off here so they are dropped instead of sent.
                        if (!eventLog.isOldEvent()) {
                            jsonArray.put(eventLog.toJson());
                            eventLogsForSend.add(eventLog);
                        } else {
                            AppLogger.debug(TAG, "Event log old event found  : %s ", eventLog);
                            oldEventLogs.add(eventLog);
                        }
                    }
                    // Both groups leave the queue before the request is made, so events written
                    // while it is in flight stay queued for the next send.
                    eventLogs.removeAll(oldEventLogs);
                    eventLogs.removeAll(eventLogsForSend);
                    AppLogger.debug(TAG, "Event logs to be sent size : %s ", eventLogsForSend.size());
                    // When every queued event was old, nothing is posted.
                    if (jsonArray.length() > 0) {
                        JsonArrayRequest request = new JsonArrayRequest(
                                Request.Method.POST,
                                App.getStringFromValues(ResourceIds.EVENT_LOG_SEND_URL),
                                jsonArray,
                                new Response.Listener<JSONArray>() {
                                    @Override
                                    public void onResponse(JSONArray response) {
                                        AppLogger.debug(TAG, "Event log has been sent successfully");
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        AppLogger.error(TAG, "Event log send error: %s", error.getMessage());
                                        AppLogger.debug(TAG, "Event log adding failed to send logs");
                                        // Failed events are appended after any written in the
                                        // meantime, so queue order is not kept.
                                        for (int i = 0; i < eventLogsForSend.size(); i++) {
                                            EventLog eventLog = eventLogsForSend.get(i);
                                            getEventLogs().add(eventLog);
                                        }
                                        AppLogger.debug(TAG, "Event log added all failed to send logs");
                                    }
                                }
                        );
                        // The tag lets all event-log requests be cancelled together through the
                        // queue's cancelAll.
                        request.setTag(TAG);
                        request.setShouldCache(false);
                        Utils.requestQueue.add(request);
                    }
                } else {
                    AppLogger.debug(TAG, "Event log is not Enabled");
                    // When logging is disabled, queued events are discarded rather than kept for
                    // later.
                    eventLogs.clear();
                }
            } else
                AppLogger.debug(TAG, "Event log does not have data");
        } catch (Exception e) {
            AppLogger.error(TAG, "Event log send error: %s", e.getMessage());
        }
    }

    public static void writeEvent(String type, String payload) {
        try {
            boolean eventLogEnabled = getEventLogEnabled();
            AppLogger.debug(TAG, "Preparing to write event of type : %s", type);
            if (eventLogEnabled) {
                EventLog eventLog = new EventLog(type, payload);
                eventLogs.add(eventLog);
                AppLogger.debug(TAG, "Event is written successfully : %s with Payload of : %s", type, payload);
            } else {
                AppLogger.debug(TAG, "Event log is not Enabled");
            }
        } catch (Exception e) {
            AppLogger.error(TAG, "Event log write error: %s", e.getMessage());
        }
    }
}
