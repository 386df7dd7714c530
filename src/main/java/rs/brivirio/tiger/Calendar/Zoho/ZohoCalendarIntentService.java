/*
 * Reads and writes a room's reservations in Zoho Calendar over its REST API, as an
 * ExternalCalendarIntentService. Each public entry point first obtains an OAuth token. It then
 * parses the room's exchangeId into a ZohoRoomTarget, which chooses one of two paths: calendar
 * events under calendars/{uid}/events, or resource bookings under bookings. Reads wrap the
 * returned JSON in ZohoCalendarEventResource objects, filter them by device type, convert them to
 * Reservation and pass them to the listener; booking responses are first searched for booking
 * objects and reshaped into the event layout. Writes create, update or delete the remote item,
 * copy any returned id onto the reservation, save it locally on DatabaseExecutor and report
 * success. Every request goes through Utils.calendarRequestQueue with the same tag, no caching and
 * a Zoho-oauthtoken Authorization header, and its host follows the region stored in preferences.
 */
package rs.brivirio.tiger.Calendar.Zoho;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.Calendar.ExternalCalendarIntentService;
import rs.brivirio.tiger.Calendar.IReservationPaginationResponseListener;
import rs.brivirio.tiger.Calendar.IReservationResponseListener;
import rs.brivirio.tiger.Calendar.OAuthToken;
import rs.brivirio.tiger.Common.DeviceInfo;
import rs.brivirio.tiger.Common.Utils;
import rs.brivirio.tiger.Helpers.ApiStatsManager;
import rs.brivirio.tiger.Helpers.DatabaseExecutor;
import rs.brivirio.tiger.Models.Description;
import rs.brivirio.tiger.Models.Reservation;
import rs.brivirio.tiger.Models.Room;

import unnamed.AppLogger;
import unnamed.CalendarDefaults;
import unnamed.NetworkResponseException;
import unnamed.Checks;

public class ZohoCalendarIntentService extends ExternalCalendarIntentService<ZohoCalendarEventResource> {
    /**
     * TAG is used three ways: as the service name given to the superclass, as the log tag, and as
     * the Volley request tag returned by getTag, so all of this service's requests share one tag
     * in the queue.
     */
    private static final String TAG = ZohoCalendarIntentService.class.getSimpleName();
    /**
     * Date-only pattern for the bookings query, so the range is sent at day granularity: a range
     * from 9:00 to 17:00 on one day sends the same startDate and endDate.
     */
    private static final String BOOKING_DATE_FORMAT = "MM/dd/yyyy";
    /**
     * The type tags are compared with the first segment of the split exchangeId in
     * ZohoRoomTarget.parse.
     */
    private static final String ID_TAG_CALENDAR = "calendar";
    private static final String ID_TAG_RESOURCE = "resource";
    // Separator between the type tag and the ids in Room.exchangeId.
    private static final String ID_DELIMITER = "_#and#_";

    public ZohoCalendarIntentService() {
        super(TAG);
    }

    public static String getLogTag() {
        return TAG;
    }

    /**
     * Room.exchangeId tells a resource from a calendar by a type tag:
     *   "resource_#and#_<branch_id>_#and#_<resource_id>" -> resource booking
     *   "calendar_#and#_<calendar_uid>"                   -> calendar event
     * An id without any known tag is treated as a legacy calendar uid.
     */
    static class ZohoRoomTarget {
        /**
         * For a resource target, branchId and resourceId are set and calendarUid is null; for a
         * calendar or legacy target, only calendarUid is set.
         */
        final boolean isResource;
        final String branchId;
        final String resourceId;
        final String calendarUid;

        private ZohoRoomTarget(boolean isResource, String branchId, String resourceId, String calendarUid) {
            this.isResource = isResource;
            this.branchId = branchId;
            this.resourceId = resourceId;
            this.calendarUid = calendarUid;
        }

        /**
         * Splits on ID_DELIMITER and checks both the segment count and the leading tag.
         * "resource_#and#_12_#and#_34" gives a resource target with branch 12 and resource 34;
         * "calendar_#and#_abc" gives calendar uid abc. Any other shape, such as four segments or
         * an unknown tag, falls back to a legacy calendar uid equal to the whole string.
         */
        public static ZohoRoomTarget parse(String exchangeId) {
            // A null or empty id is rejected; getReservations and insertReservation catch
            // IllegalArgumentException from parse and hand it to their listener.
            if (exchangeId == null || exchangeId.isEmpty()) {
                Checks.throwIllegalArgument("Room has no Zoho identifier set (exchangeId is empty)");
                return null;
            }
            // String.split takes a regex, but the delimiter has no metacharacters, so it matches
            // literally. Trailing empty segments are dropped: "calendar_#and#_" yields one segment
            // and ends up as a legacy uid holding the full string.
            String[] tags = exchangeId.split(ID_DELIMITER);
            if (tags.length == 3 && ID_TAG_RESOURCE.equals(tags[0])) {
                return new ZohoRoomTarget(true, tags[1], tags[2], null);
            }
            if (tags.length == 2 && ID_TAG_CALENDAR.equals(tags[0])) {
                return new ZohoRoomTarget(false, null, null, tags[1]);
            }
            // No known type tag: legacy room id that is a calendar uid.
            AppLogger.warn(TAG, "Zoho room id has no recognized type tag, treating as legacy calendar uid: %s", exchangeId);
            return new ZohoRoomTarget(false, null, null, exchangeId);
        }
    }

    @Override
    public Map<String, String> composeHeader(OAuthToken token) {
        Map<String, String> headers = new HashMap<>();
        // Zoho expects the scheme word Zoho-oauthtoken rather than Bearer, followed by the raw
        // access token.
        headers.put("Authorization", "Zoho-oauthtoken " + token.getAccessToken());
        return headers;
    }

    @Override
    public String getApiUrl() {
        String region = getZohoRegion();
        return "https://calendar.zoho" + region + "/api/v1/";
    }

    @Override
    public String getDateFormat() {
        // The trailing Z is a literal and not a zone offset, so callers must convert times to GMT
        // before formatting, as fetchCalendarEvents does.
        return "yyyyMMdd'T'HHmmss'Z'";
    }

    @Override
    public void getReservations(final Room room, final DateTime startDate,
                                final DateTime endDate, final IReservationResponseListener listener) {
        // All work happens inside the token callback; a token failure goes straight to the
        // caller's listener, and no request is made.
        getOAuthToken(new ITokenResponseListener() {
            @Override
            public void success(OAuthToken token) {
                AppLogger.info(TAG, "Fetching Zoho reservations for room : [%s]", room.toString());
                ZohoRoomTarget target;
                try {
                    target = ZohoRoomTarget.parse(room.getExchangeId());
                } catch (IllegalArgumentException e) {
                    listener.error(e);
                    return;
                }
                // A missing bound falls back to a window around now: DEFAULT_LOOK_BACK_HOURS
                // before it and DEFAULT_LOOK_AHEAD_DAYS after it, both read from App values.
                DateTime start = (startDate == null)
                        ? new DateTime().minusHours(App.getIntFromValues(CalendarDefaults.DEFAULT_LOOK_BACK_HOURS))
                        : startDate;
                DateTime end = (endDate == null)
                        ? new DateTime().plusDays(App.getIntFromValues(CalendarDefaults.DEFAULT_LOOK_AHEAD_DAYS))
                        : endDate;

                // The room's target type alone decides which endpoint and which response shape are
                // used.
                if (target.isResource) {
                    fetchResourceBookings(token, room, target, start, end, listener);
                } else {
                    fetchCalendarEvents(token, room, target, start, end, listener);
                }
            }

            @Override
            public void error(Exception ex) {
                listener.error(ex);
            }
        });
    }

    /**
     * Issues one GET for the given url and reports the whole response in a single success call
     * with a null cursor; fetchCalendarEvents relies on that single call.
     */
    @Override
    public void getReservationsWithPagination(final OAuthToken token, final Room room, String url,
                                              final IReservationPaginationResponseListener listener) {
        try {
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                JSONArray events = response.optJSONArray("events");
                                ArrayList<ZohoCalendarEventResource> reservations = new ArrayList<>();
                                DeviceInfo deviceInfo = new DeviceInfo();
                                if (events != null) {
                                    for (int i = 0; i < events.length(); i++) {
                                        ZohoCalendarEventResource calendarEvent =
                                                new ZohoCalendarEventResource(events.optJSONObject(i), room);
                                        // Overview screens keep every returned event; any other
                                        // device type keeps only events for which isUpcoming is
                                        // true.
                                        if (deviceInfo.getDeviceType().equals("overview-screen")) {
                                            reservations.add(calendarEvent);
                                        } else if (calendarEvent.isUpcoming()) {
                                            reservations.add(calendarEvent);
                                        }
                                    }
                                }
                                // The superclass turns the filtered resources into Reservation
                                // objects. An exception from parsing or conversion is caught below
                                // and goes to listener.error instead of escaping the Volley
                                // callback.
                                listener.success(externalCalendarResourceToReservation(reservations), null);
                            } catch (Exception ex) {
                                listener.error(ex);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network failures are wrapped with the room's exchangeId. Statistics
                            // are not recorded here; the caller's error callback records the
                            // failed call.
                            listener.error(new NetworkResponseException(
                                    "Failed to fetch reservations for Zoho: " + room.getExchangeId(), error));
                        }
                    }) {
                // Headers are rebuilt for each request from the token captured by this method, so
                // a retried request sends the same token.
                @Override
                public Map<String, String> getHeaders() {
                    return composeHeader(token);
                }
            };
            request.setTag(getTag());
            // With caching off, Volley stores no response, so every poll reaches the server.
            request.setShouldCache(false);
            Utils.calendarRequestQueue.add(request);
        } catch (Exception ex) {
            // Failures while building or queueing the request are reported the same way as
            // response failures.
            listener.error(ex);
        }
    }

    private void fetchCalendarEvents(final OAuthToken token, final Room room, final ZohoRoomTarget target,
                                     DateTime startDate, DateTime endDate, final IReservationResponseListener listener) {
        // The conversion is needed because getDateFormat prints a literal Z: a start of 10:00 at
        // UTC+2 becomes 08:00 GMT and prints with time part T080000Z.
        final DateTime start = startDate.withZone(DateTimeZone.forID("GMT"));
        final DateTime end = endDate.withZone(DateTimeZone.forID("GMT"));

        DateTimeFormatter dateFormat = DateTimeFormat.forPattern(getDateFormat());
        String startStr = start.toString(dateFormat);
        String endStr = end.toString(dateFormat);

        // The formatted dates contain only digits, T and Z, so they are placed in the query string
        // without encoding.
        String url = getApiUrl() + "calendars/" + target.calendarUid
                + "/events?start=" + startStr + "&end=" + endStr;

        // Collects results across success calls; since getReservationsWithPagination calls success
        // once, the listener receives exactly that response's reservations.
        final List<Reservation> reservationsResponseList = new ArrayList<>();
        getReservationsWithPagination(token, room, url, new IReservationPaginationResponseListener() {
            @Override
            public void success(List<Reservation> reservations, String cursor) {
                reservationsResponseList.addAll(reservations);
                listener.success(reservationsResponseList);
                // The call counts as a success only after the reservations are forwarded.
                ApiStatsManager.recordExternalCalendarCall("zoho", true);
            }

            @Override
            public void error(Exception ex) {
                ApiStatsManager.recordExternalCalendarCall("zoho", false);
                listener.error(ex);
            }
        });
    }

    /**
     * Fetches resource bookings:
     * GET /bookings?startDate=MM/dd/yyyy&endDate=MM/dd/yyyy&branch_id=&resource_id=
     */
    private void fetchResourceBookings(final OAuthToken token, final Room room, final ZohoRoomTarget target,
                                       DateTime startDate, DateTime endDate, final IReservationResponseListener listener) {
        try {
            // Unlike the calendar path, the dates are formatted in their own zone without
            // conversion to GMT.
            DateTimeFormatter zohoFormat = DateTimeFormat.forPattern(BOOKING_DATE_FORMAT);
            String startStr = startDate.toString(zohoFormat);
            String endStr = endDate.toString(zohoFormat);

            AppLogger.debug(TAG, "Requesting Zoho bookings for resource_id=%s branch_id=%s range=%s to %s",
                    target.resourceId, target.branchId, startStr, endStr);

            // Each value is URL-encoded, so the slashes in MM/dd/yyyy become %2F.
            // URLEncoder.encode with "UTF-8" declares UnsupportedEncodingException, which is
            // caught at the end of this method.
            String url = getApiUrl() + "bookings"
                    + "?startDate=" + URLEncoder.encode(startStr, "UTF-8")
                    + "&endDate=" + URLEncoder.encode(endStr, "UTF-8")
                    + "&branch_id=" + URLEncoder.encode(target.branchId, "UTF-8")
                    + "&resource_id=" + URLEncoder.encode(target.resourceId, "UTF-8");

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                AppLogger.debug(TAG, "Zoho bookings raw response for resource_id=%s branch_id=%s: %s",
                                        target.resourceId, target.branchId, response.toString());
                                ArrayList<ZohoCalendarEventResource> reservations = new ArrayList<>();
                                DeviceInfo deviceInfo = new DeviceInfo();
                                // Each booking found anywhere in the response is reshaped by
                                // normalizeBookingJson so that ZohoCalendarEventResource can read
                                // it like an event. The same device-type filter as the calendar
                                // path then applies.
                                for (JSONObject bookingJson : extractBookingObjects(response)) {
                                    JSONObject eventJson = normalizeBookingJson(bookingJson);
                                    ZohoCalendarEventResource calendarEvent = new ZohoCalendarEventResource(eventJson, room);
                                    if (deviceInfo.getDeviceType().equals("overview-screen")) {
                                        reservations.add(calendarEvent);
                                    } else if (calendarEvent.isUpcoming()) {
                                        reservations.add(calendarEvent);
                                    }
                                }
                                AppLogger.debug(TAG, "Zoho bookings parsed %d booking object(s), %d kept after upcoming-filter",
                                        extractBookingObjects(response).size(), reservations.size());
                                // Any exception from parsing, conversion or the listener's success
                                // call is recorded as a failed call and passed to listener.error.
                                listener.success(externalCalendarResourceToReservation(reservations));
                                ApiStatsManager.recordExternalCalendarCall("zoho", true);
                            } catch (Exception ex) {
                                ApiStatsManager.recordExternalCalendarCall("zoho", false);
                                listener.error(ex);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ApiStatsManager.recordExternalCalendarCall("zoho", false);
                            // The server's own error text is preferred; the generic message naming
                            // the resource id is used only when none can be read from the response
                            // body.
                            String zohoErrorMsg = extractZohoErrorMessage(error);
                            listener.error(new NetworkResponseException(
                                    zohoErrorMsg != null ? zohoErrorMsg : "Failed to fetch Zoho resource bookings for resource_id: " + target.resourceId, error));
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    return composeHeader(token);
                }
            };
            request.setTag(getTag());
            request.setShouldCache(false);
            Utils.calendarRequestQueue.add(request);
        } catch (UnsupportedEncodingException e) {
            listener.error(e);
        }
    }

    /**
     * Collects the booking objects of a response, whether they are listed flat or nested
     * in grouped arrays or objects.
     */
    private List<JSONObject> extractBookingObjects(JSONObject response) {
        ArrayList<JSONObject> result = new ArrayList<>();
        collectBookingObjects(response, result, 0);
        return result;
    }

    /**
     * Walks every non-metadata key. Array elements and nested objects that look like bookings are
     * collected; others are searched one level deeper, up to depth 3. For
     * {"data":{"group":[{"booking_id":"7"}]}}, data is searched at depth 1 and the element of
     * group is collected.
     */
    private void collectBookingObjects(JSONObject node, List<JSONObject> result, int depth) {
        if (node == null || depth > 3) return;

        Iterator<String> keys = node.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Metadata keys, not booking containers.
            if ("range".equals(key) || "current_time".equals(key)
                    || "branch_id".equals(key) || "resource_id".equals(key)) continue;

            Object value = node.opt(key);
            if (value instanceof JSONArray) {
                JSONArray arr = (JSONArray) value;
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject candidate = arr.optJSONObject(i);
                    if (candidate == null) continue;
                    // A matching object is taken whole and not searched further, so objects nested
                    // inside it are not collected separately. Non-object array elements are
                    // skipped.
                    if (looksLikeBooking(candidate)) {
                        result.add(candidate);
                    } else {
                        collectBookingObjects(candidate, result, depth + 1);
                    }
                }
            } else if (value instanceof JSONObject) {
                JSONObject nested = (JSONObject) value;
                if (looksLikeBooking(nested)) {
                    result.add(nested);
                } else {
                    collectBookingObjects(nested, result, depth + 1);
                }
            }
        }
    }

    /**
     * Any one of the three keys is enough for an object to count as a booking.
     */
    private boolean looksLikeBooking(JSONObject node) {
        return node.has("booking_id") || node.has("dateandtime") || node.has("title");
    }

    /**
     * Returns the booking_id of the first collected object, or null if no booking object is found
     * or it lacks the key. Write responses use it to learn the id of the booking that was created
     * or edited.
     */
    private String extractBookingId(JSONObject response) {
        List<JSONObject> bookingObjects = extractBookingObjects(response);
        if (bookingObjects.isEmpty()) return null;
        return bookingObjects.get(0).optString("booking_id", null);
    }

    /**
     * Tries, in order, the top-level error_message, then the description and then the message of
     * error[0], and returns the first that is non-empty. Null means nothing usable was found, and
     * callers then fall back to their own text.
     */
    private String extractZohoErrorMessage(VolleyError error) {
        if (error == null || error.networkResponse == null || error.networkResponse.data == null) {
            return null;
        }

        try {
            // The error body is decoded as UTF-8; a body that is not JSON throws here and is
            // swallowed, which yields null.
            String body = new String(error.networkResponse.data, "UTF-8");
            JSONObject json = new JSONObject(body);

            // Top-level error message.
            String topLevelError = json.optString("error_message", null);
            if (topLevelError != null && !topLevelError.isEmpty()) {
                return topLevelError;
            }

            // Otherwise the description or message of the first entry in error[].
            JSONArray errors = json.optJSONArray("error");
            if (errors != null && errors.length() > 0) {
                JSONObject firstError = errors.optJSONObject(0);
                if (firstError != null) {
                    String description = firstError.optString("description", null);
                    if (description != null && !description.isEmpty()) {
                        return description;
                    }
                    String message = firstError.optString("message", null);
                    if (message != null && !message.isEmpty()) {
                        return message;
                    }
                }
            }
        } catch (Exception ignore) {
        }

        return null;
    }

    private JSONObject normalizeBookingJson(JSONObject bookingJson) throws JSONException {
        // The string round trip copies the object, so the fields added below do not change
        // bookingJson itself.
        JSONObject normalized = new JSONObject(bookingJson.toString());

        // Give each occurrence of a repeating booking its own uid.
        String bookingId = bookingJson.optString("booking_id", null);
        if (bookingId != null) {
            String recurrenceId = bookingJson.optString("recurrenceid_in_millis", null);
            String startDate = bookingJson.optString("start_date", null);
            // Example: booking_id "9" with recurrenceid_in_millis "1000" gives uid "9_1000". A
            // repeating booking without that field uses its start_date instead. A one-off booking
            // keeps the plain id.
            String uid = bookingId;
            if (recurrenceId != null && !recurrenceId.isEmpty()) {
                uid = bookingId + "_" + recurrenceId;
            } else if (bookingJson.has("repeat") && startDate != null) {
                uid = bookingId + "_" + startDate;
            }
            normalized.put("uid", uid);
        }

        // Build "dateandtime" from the split start/end fields when it is missing.
        if (!normalized.has("dateandtime")) {
            String startDate = bookingJson.optString("start_date", null);
            String startTime = bookingJson.optString("start_time", null);
            String endDate = bookingJson.optString("end_date", null);
            String endTime = bookingJson.optString("end_time", null);
            String timezone = bookingJson.optString("timezone", "GMT");

            // dateandtime is added only when all four split fields are present; otherwise the
            // booking is passed on without it. The timezone defaults to GMT when the booking has
            // none.
            if (startDate != null && startTime != null && endDate != null && endTime != null) {
                JSONObject dtObj = new JSONObject();
                dtObj.put("timezone", timezone);
                // Two zeros are appended for seconds, so a start_time of 0930 becomes T093000.
                dtObj.put("start", startDate + "T" + startTime + "00");
                dtObj.put("end", endDate + "T" + endTime + "00");
                normalized.put("dateandtime", dtObj);
            }
        }

        return normalized;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public String getTokenUrl() {
        String region = getZohoRegion();
        return "https://accounts.zoho" + region + "/oauth/v2/token";
    }

    private String getZohoRegion() {
        try {
            // The region comes from the "zoho_region" preference and is shared by the API and
            // token hosts. A missing value, an empty value or a read error gives ".com", and a
            // read error is logged.
            String region = getPreferenceStore().getValue("zoho_region");
            if (region != null && !region.isEmpty()) {
                return region;
            }
        } catch (Exception ex) {
            AppLogger.error(TAG, "Error reading Zoho region from preferences: %s", ex.getMessage());
        }
        return ".com";
    }

    @Override
    public void insertReservation(final Reservation reservation, final IReservationResponseListener listener) {
        // As with reads, the token is obtained first and all work runs in its callback.
        getOAuthToken(new ITokenResponseListener() {
            @Override
            public void success(OAuthToken token) {
                try {
                    ZohoRoomTarget target;
                    try {
                        target = ZohoRoomTarget.parse(reservation.getRoom().getExchangeId());
                    } catch (IllegalArgumentException e) {
                        listener.error(e);
                        return;
                    }
                    // A delete is carried out only for state value 2 when the start is unknown, in
                    // the future, or at most 60000 ms in the past. A start 30 seconds ago gives
                    // 30000, so the item is deleted; a start five minutes ago gives 300000, so the
                    // call goes ahead as a create or update instead.
                    boolean willDelete = (reservation.getState().intValue() == 2
                            && (reservation.getStartDateInGMT() == null
                            || System.currentTimeMillis() - reservation.getStartDateInGMT().getTime() <= 60000L));

                    if (!willDelete) {
                        // Only non-deletes check room availability; anything thrown there goes to
                        // listener.error through the outer catch.
                        throwErrorIfRoomIsNotFree(reservation);
                    }

                    if (target.isResource) {
                        insertResourceBooking(token, reservation, target, willDelete, listener);
                    } else {
                        insertCalendarEvent(token, reservation, target, willDelete, listener);
                    }
                } catch (Exception ex) {
                    listener.error(ex);
                }
            }

            @Override
            public void error(Exception ex) {
                listener.error(ex);
            }
        });
    }

    private void insertCalendarEvent(final OAuthToken token, final Reservation reservation,
                                     final ZohoRoomTarget target, final boolean isTrueDelete,
                                     final IReservationResponseListener listener) {
        try {
            String url = getApiUrl() + "calendars/" + target.calendarUid + "/events";

            // Deleting a reservation that was never sent needs no request. The listener is called
            // directly with an empty response, so the reservation is still saved and reported.
            if (isTrueDelete && reservation.getId() == null) {
                new ZohoCalendarEventResponseListener(reservation, true, listener).onResponse(new JSONObject());
                return;
            }

            // With no id, the event is created with POST. With an id, it is deleted with DELETE or
            // replaced with PUT, and the id is appended to the path in both cases.
            int method = Request.Method.POST;
            if (reservation.getId() != null) {
                if (isTrueDelete) {
                    method = Request.Method.DELETE;
                    url += "/" + Reservation.getOriginalId(reservation.getId());
                } else {
                    method = Request.Method.PUT;
                    url += "/" + Reservation.getOriginalId(reservation.getId());
                }
            }

            // DELETE sends no body; create and update send the event JSON built from the
            // reservation.
            JSONObject postData = isTrueDelete ? null
                    : new ZohoCalendarEventResource(reservation).getExternalEntity();

            JsonObjectRequest request = new JsonObjectRequest(
                    method, url, postData,
                    new ZohoCalendarEventResponseListener(reservation, isTrueDelete, listener),
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            String zohoErrorMsg = extractZohoErrorMessage(error);
                            listener.error(new NetworkResponseException(
                                    zohoErrorMsg != null ? zohoErrorMsg : "Failed to insert/modify Zoho reservation", error));
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    return composeHeader(token);
                }
            };

            request.setTag(getTag());
            request.setShouldCache(false);
            // POST gets zero retries, so a create that times out is not resent as a second event;
            // PUT and DELETE keep Volley's default retry count.
            request.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, method == Request.Method.POST ? 0 : DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            Utils.calendarRequestQueue.add(request);
        } catch (Exception ex) {
            listener.error(ex);
        }
    }

    /**
     * Creates, updates or deletes a resource booking:
     * POST /bookings?bookingData={...}, POST /bookings/{id}?bookingData={...} or DELETE /bookings/{id}.
     */
    private void insertResourceBooking(final OAuthToken token, final Reservation reservation,
                                       final ZohoRoomTarget target, final boolean isTrueDelete,
                                       final IReservationResponseListener listener) {
        try {
            // An id that maps to a non-empty original id marks an existing booking to edit or
            // delete.
            String existingBookingId = (reservation.getId() != null)
                    ? Reservation.getOriginalId(reservation.getId()) : null;
            boolean editExisting = existingBookingId != null && !existingBookingId.isEmpty();
            // Only an already created booking can be deleted.
            boolean willDelete = editExisting && isTrueDelete;
            // A delete with no existing booking is answered locally, as in insertCalendarEvent.
            if (isTrueDelete && !editExisting) {
                new ZohoBookingResponseListener(reservation, true, listener).onResponse(new JSONObject());
                return;
            }

            String url;
            int method;

            if (willDelete) {
                url = getApiUrl() + "bookings/" + existingBookingId;
                method = Request.Method.DELETE;
            } else {
                // Meetings must be at least 15 minutes long.
                long durationMs = reservation.getEndDate().getTime() - reservation.getStartDate().getTime();
                if (durationMs < 15 * 60 * 1000L) {
                    listener.error(new IllegalArgumentException("Meetings must be at least 15 minutes long"));
                    return;
                }

                // A blank name falls back to the description, then to "Meeting", so the booking
                // always has a title.
                String title = reservation.getName();
                if (title == null || title.trim().isEmpty()) {
                    if (reservation.getDescription() != null && !reservation.getDescription().trim().isEmpty()) {
                        title = reservation.getDescription();
                    } else {
                        title = "Meeting";
                    }
                }

                // Times are printed in GMT without a trailing Z, and the zone is named separately
                // in the timezone field: 14:30 GMT prints with time part T143000.
                DateTimeFormatter bookingFormat = DateTimeFormat.forPattern("yyyyMMdd'T'HHmmss")
                        .withZone(DateTimeZone.forID("GMT"));

                JSONObject dateTime = new JSONObject();
                dateTime.put("timezone", "GMT");
                dateTime.put("start", bookingFormat.print(new DateTime(reservation.getStartDateInGMT())));
                dateTime.put("end", bookingFormat.print(new DateTime(reservation.getEndDateInGMT())));

                JSONObject resourceEntry = new JSONObject();
                resourceEntry.put("resource_id", target.resourceId);
                resourceEntry.put("type", 0);

                JSONArray resources = new JSONArray();
                resources.put(resourceEntry);

                JSONObject bookingData = new JSONObject();
                bookingData.put("title", title);
                bookingData.put("description", Description.createCombinedDescription(
                        reservation.getDescription(), reservation.getAuthor()));
                bookingData.put("isprivate", false);
                bookingData.put("dateandtime", dateTime);
                bookingData.put("resources", resources);

                // The whole booking is URL-encoded into the bookingData query parameter and the
                // request body is null. Create and edit both use POST and differ only in whether
                // the booking id is in the path.
                String encodedBookingData = URLEncoder.encode(bookingData.toString(), "UTF-8");
                if (editExisting) {
                    // Updates the existing booking instead of creating a new one.
                    url = getApiUrl() + "bookings/" + existingBookingId + "?bookingData=" + encodedBookingData;
                } else {
                    url = getApiUrl() + "bookings?bookingData=" + encodedBookingData;
                }
                method = Request.Method.POST;
            }

            // willDelete tells the listener whether to look for a booking id in the response.
            JsonObjectRequest request = new JsonObjectRequest(
                    method, url, null,
                    new ZohoBookingResponseListener(reservation, willDelete, listener),
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            String zohoErrorMsg = extractZohoErrorMessage(error);
                            listener.error(new NetworkResponseException(
                                    zohoErrorMsg != null ? zohoErrorMsg : "Failed to insert/modify Zoho resource booking", error));
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    return composeHeader(token);
                }
            };

            request.setTag(getTag());
            request.setShouldCache(false);
            // Because create and edit both use POST, neither is retried; only DELETE uses the
            // default retry count.
            request.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, method == Request.Method.POST ? 0 : DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            Utils.calendarRequestQueue.add(request);
        } catch (Exception ex) {
            listener.error(ex);
        }
    }

    /**
     * Response listener for calendar event requests.
     */
    private class ZohoCalendarEventResponseListener implements Response.Listener<JSONObject> {
        /**
         * The reservation passed in is the one that is updated with the new id, saved and
         * returned.
         */
        private Reservation reservation;
        private boolean isTrueDelete;
        private IReservationResponseListener listener;

        public ZohoCalendarEventResponseListener(Reservation reservation, boolean isTrueDelete,
                                                 IReservationResponseListener listener) {
            this.reservation = reservation;
            this.isTrueDelete = isTrueDelete;
            this.listener = listener;
        }

        @Override
        public void onResponse(JSONObject response) {
            try {
                ArrayList<Reservation> reservations = new ArrayList<>();
                // After a delete the response is not read; the reservation is saved and returned
                // with its id unchanged.
                if (!isTrueDelete) {
                    JSONArray events = response.optJSONArray("events");
                    if (events != null && events.length() > 0) {
                        // Only the first returned event is read; its converted Reservation
                        // supplies the id copied onto the local reservation.
                        JSONObject newEvent = events.getJSONObject(0);
                        Reservation newReservation = (new ZohoCalendarEventResource(newEvent, reservation.getRoom())).getReservation();
                        reservation.setId(newReservation.getId());
                    }
                }

                reservations.add(reservation);
                // The save is queued on DatabaseExecutor at NORMAL priority, and listener.success
                // runs without waiting for it.
                DatabaseExecutor.execute(
                        DatabaseExecutor.Priority.NORMAL,
                        () -> saveReservation(reservation));
                listener.success(reservations);
            } catch (Exception ex) {
                listener.error(ex);
            }
        }

        private void saveReservation(Reservation reservation) {
            try {
                // Save failures are ignored, so the listener has already been told of success
                // whatever the database does.
                getHelper().getDaoObject(Reservation.class).createOrUpdate(reservation);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Response listener for resource booking requests.
     */
    private class ZohoBookingResponseListener implements Response.Listener<JSONObject> {
        private Reservation reservation;
        private boolean willDelete;
        private IReservationResponseListener listener;

        public ZohoBookingResponseListener(Reservation reservation, boolean willDelete,
                                           IReservationResponseListener listener) {
            this.reservation = reservation;
            this.willDelete = willDelete;
            this.listener = listener;
        }

        @Override
        public void onResponse(JSONObject response) {
            try {
                if (!willDelete) {
                    // A response without a recognizable booking leaves the reservation's id as it
                    // was.
                    String bookingId = extractBookingId(response);
                    if (bookingId != null) {
                        // The stored id is built from the remote booking id and the room id
                        // through Reservation.generateId.
                        reservation.setId(Reservation.generateId(bookingId, reservation.getRoom().getId()));
                    }
                }

                ArrayList<Reservation> reservations = new ArrayList<>();
                reservations.add(reservation);
                // As in the calendar listener, saving is queued and success is reported at once.
                DatabaseExecutor.execute(
                        DatabaseExecutor.Priority.NORMAL,
                        () -> saveReservation(reservation));
                listener.success(reservations);
            } catch (Exception ex) {
                listener.error(ex);
            }
        }

        private void saveReservation(Reservation reservation) {
            try {
                // Database errors are swallowed, so they never reach the caller's listener.
                getHelper().getDaoObject(Reservation.class).createOrUpdate(reservation);
            } catch (Exception ignored) {
            }
        }
    }
}
