/*
 * Reads room reservations from iCalendar feeds, with Android and the Volley, biweekly, Joda-Time
 * and ORMLite libraries. getReservations asks getICalendarFile to download the room's feed; a 200
 * reply is parse-checked and written to the room's iCalendar path, and a 304 keeps the file
 * already there. Its success callback then reads that file, keeps or expands events within a GMT
 * time window, and turns them into Reservation objects through responseToReservationList. Failures
 * are mapped to ICALENDAR_ERROR_TYPE values. For the device's assigned room (preference
 * "room_id"), most failures go through handleRoomError and correctMissingRoomError, which may
 * delete the room and broadcast the error.
 */
package rs.brivirio.tiger.Calendar.icalendar;

import android.content.Context;
import android.content.Intent;

import biweekly.Biweekly;
import biweekly.ICalendar;
import biweekly.component.VEvent;
import biweekly.io.ParseWarning;
import biweekly.io.TimezoneInfo;
import biweekly.io.text.ICalReader;
import biweekly.property.ValuedProperty;
import biweekly.util.ICalDate;
import biweekly.util.Recurrence;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.j256.ormlite.misc.TransactionManager;

import java.util.TimeZone;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.json.JSONException;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.Calendar.ExternalCalendarIntentService;
import rs.brivirio.tiger.Calendar.IReservationPaginationResponseListener;
import rs.brivirio.tiger.Calendar.IReservationResponseListener;
import rs.brivirio.tiger.Calendar.OAuthToken;
import rs.brivirio.tiger.Common.DeviceInfo;
import rs.brivirio.tiger.Common.Utils;
import rs.brivirio.tiger.Models.Reservation;
import rs.brivirio.tiger.Models.Room;

import unnamed.AppLogger;
import unnamed.CalendarDefaults;
import unnamed.NetworkResponseException;
import unnamed.StringUtil;

public class ICalendarIntentService extends ExternalCalendarIntentService
        <ICalendarEventResource> {

    /**
     * Serves as the log tag and as the name passed to the base service constructor.
     */
    private static final String TAG = ICalendarIntentService.class.getSimpleName();
    /**
     * The limit is 10,000,000 bytes. A body of exactly that size passes, and one byte more is
     * rejected with ERROR_FILE_SIZE before any parsing or disk write.
     */
    private static final int MAX_FILE_SIZE_BYTES = 10000000;

    public ICalendarIntentService() {
        super(TAG);
    }

    /**
     * Callback used by the iCalendar file fetch method.
     */
    interface ICalendarFileResponseListener {
        /**
         * In the shown code getICalendarFile passes true both for 304 (cached file kept) and for
         * 200 (new file written), so the flag does not tell the two apart.
         */
        void success(boolean status);

        /**
         * The error type is null only when the request could not be built or queued.
         * getReservations treats that null as a local failure and skips room correction.
         */
        void error(Exception e, ICALENDAR_ERROR_TYPE error);
    }

    /**
     * Sends the action to this app's package only, because setPackage limits delivery. ERROR_TYPE
     * carries the enum constant's name as a string, and DETACHED_FLAG is true only when
     * correctMissingRoomError has just deleted the room. getReservations also calls this with
     * NO_ERROR after a successful fetch.
     */
    public static void broadcastAttachedFileFetchFailed(Context context,
                                                        ICALENDAR_ERROR_TYPE error, boolean detachedFlag) {
        final Intent intent = new Intent("ACTION_ATTACHED_ICALENDAR_ROOM_FILE_PARSE_FAIL");
        intent.putExtra("ERROR_TYPE", error.name());
        intent.putExtra("DETACHED_FLAG", detachedFlag);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
        AppLogger.info(TAG, "Broadcast sent : File fetch failed : [%s] : Type :[%s]",
                intent.getAction(), error);
    }

    public static String getLogTag() {
        return TAG;
    }

    /**
     * Static pass-through to the private getTimeZoneFromEvent, so the anonymous listeners can call
     * it with ICalendarIntentService.this as the service.
     */
    public static TimeZone resolveEventTimeZone(ICalendarIntentService service,
                                                TimeZone timeZone, VEvent vEvent,
                                                boolean startTime) {
        return service.getTimeZoneFromEvent(timeZone, vEvent, startTime);
    }

    /**
     * Deletes each direct entry of the iCalendar folder, then the folder itself. A folder that
     * does not exist is left as it is, and File.delete results are not checked.
     */
    public static void deleteICalFolder() {
        File file = new File(App.getICalendarFolderPath());
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File currentFile : files) {
                    currentFile.delete();
                }
            }
        }
        file.delete();
    }

    /**
     * Static pass-through to the private responseToReservationList. The raw List return type
     * carries Reservation elements.
     */
    public static List convertToReservations(ICalendarIntentService iCalendarIntentService,
                                             ArrayList<VEvent> eventList, Room room,
                                             TimeZone timeZone) throws JSONException {
        return iCalendarIntentService.responseToReservationList(eventList, room, timeZone);
    }

    /**
     * Extracts the room name from the location string.
     * The location string is typically in the format "Street, Room XYZ".
     *
     * @param location The full location string from the iCalendar event.
     * @return The extracted room name, or null if no room name is found.
     */
    private String extractRoomNameFromLocation(String location) {
        // Only the text after the last ", Room " is kept. "Main St 5, Room 101" gives "101", "A,
        // Room B, Room C" gives "C", and a location without the marker gives null.
        String roomName = null;
        int roomIndex = location.lastIndexOf(", Room ");
        if (roomIndex != -1) {
            roomName = location.substring(roomIndex + ", Room ".length());
        }
        return roomName;
    }

    /**
     * Fetches an iCalendar file based on the provided parameters.
     *
     * @param room     The room
     * @param listener The listener invoked on completion
     */
    private void getICalendarFile(final Room room,
                                  final ICalendarFileResponseListener listener) {
        try {
            AppLogger.debug(TAG, " Device type  _ [%s] _  " + deviceInfo.getDeviceType() +
                    "___" +
                    room.getExchangeId() + "____Fetching URL " + room.toString());
            // A null or empty exchange id is the URL here. It is reported as
            // ERROR_URL_NULL_OR_EMPTY without sending any request.
            if (room.getExchangeId() == null || room.getExchangeId().isEmpty()) {
                listener.error(new NetworkResponseException(
                                "ICalendar URL for the room can not be null or empty"),
                        ICALENDAR_ERROR_TYPE.ERROR_URL_NULL_OR_EMPTY);
                return;
            }

            Request<NetworkResponse> request = new ICalendarFileRequest(room,
                    new Response.Listener<NetworkResponse>() {
                        @Override
                        public void onResponse(NetworkResponse response) {

                            FileOutputStream fos = null;
                            try {
                                if (response == null) {
                                    AppLogger.debug(
                                            getLogTag(), "URl returned null response :" + response);
                                    listener.error(
                                            new NetworkResponseException(
                                                    "Empty response received"), ICALENDAR_ERROR_TYPE.ERROR_NULL_RESPONSE
                                    );
                                    return;
                                }
                                int responseCode = response.statusCode;


                                // If response returns with the error code 304 then client should fall back to existing
                                // cache to continue parsing the available data.

                                AppLogger.debug(getLogTag(), "Status code : " + responseCode + " : " +
                                        "for " + "Room : " + room.getId());

                                // A 304 leaves the file at the room's iCalendar path untouched,
                                // and the success callback then reads that earlier copy.
                                if (responseCode == 304) {
                                    AppLogger.debug(getLogTag(), "File not modified, returning " +
                                            "cached version status :" + responseCode);
                                    listener.success(true);
                                } else if (responseCode == 200) {
                                    AppLogger.debug(
                                            getLogTag(),
                                            "File has been modified status : " + responseCode
                                    );
                                    byte[] data = response.data;
                                    int fileSize = data.length;
                                    // The size is checked before parsing, so an oversized body is
                                    // never handed to biweekly or written to disk.
                                    if (fileSize > MAX_FILE_SIZE_BYTES) {
                                        AppLogger.debug(
                                                getLogTag(),
                                                "Error: Failed to parse the calendar file, " +
                                                        "size exceeds maximum allowed size = " +
                                                        MAX_FILE_SIZE_BYTES +
                                                        " ,file size: " + fileSize
                                        );
                                        listener.error(new Exception("File size exceeds " +
                                                        "maximum allowed size"),
                                                ICALENDAR_ERROR_TYPE.ERROR_FILE_SIZE);
                                        return;
                                    }
                                    InputStream is = new ByteArrayInputStream(data);

                                    // Parse the calendar file to ensure it's valid.
                                    ICalendar calendar = Biweekly.parse(is).first();
                                    // The body is parsed only to check that it holds at least one
                                    // calendar; first() is null when it holds none. The events
                                    // themselves are read later from the file on disk.
                                    if (calendar == null) {
                                        AppLogger.error(
                                                getLogTag(),
                                                "Error: Failed to parse the calendar file."
                                        );
                                        listener.error(new Exception("Exception while parsing " +
                                                        "the file "),
                                                ICALENDAR_ERROR_TYPE.ERROR_FILE_PARSE);
                                        return;
                                    }

                                    // Parsing consumed the stream. A ByteArrayInputStream supports
                                    // mark, and reset returns it to its start, so the whole body
                                    // is written out rather than the unread rest.
                                    if (is.markSupported()) {
                                        is.reset();
                                    } else {
                                        data = response.data;
                                        is = new ByteArrayInputStream(data);
                                    }
                                    String iCalendarPath = room.getIcalendarPath();
                                    // prepareIcalDirectory removes the previous file, or creates
                                    // the folder when no file exists, before the new file is
                                    // opened for writing.
                                    prepareIcalDirectory(room.getIcalendarPath());
                                    fos = new FileOutputStream(iCalendarPath);
                                    byte[] buffer = new byte[1024];
                                    int len;
                                    // Copies the body to disk in chunks of up to 1024 bytes; the
                                    // stream is closed in the finally block below.
                                    while ((len = is.read(buffer)) != -1) {
                                        fos.write(buffer, 0, len);
                                    }

                                    listener.success(true);
                                } else {
                                    listener.error(
                                            new NetworkResponseException(
                                                    "Invalid response code: " + responseCode),
                                            ICALENDAR_ERROR_TYPE.ERROR_INVALID_RESPONSE_CODE);
                                }

                            } catch (Exception e) {
                                AppLogger.error(getLogTag(), "Fetching file error : [%s] " +
                                        e.getMessage());
                                listener.error(
                                        new Exception("Exception while parsing the file " +
                                                e.getMessage()),
                                        ICALENDAR_ERROR_TYPE.ERROR_FILE_PARSE);
                            } finally {
                                if (fos != null) {
                                    try {

                                        fos.close();
                                    } catch (IOException e) {
                                        AppLogger.error(getLogTag(), StringUtil.appendMessage(e,
                                                new StringBuilder("Fetching file error : [%s] ")));
                                    }
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    String mErrorMessage = error.getMessage();

                    ICALENDAR_ERROR_TYPE iCalendar_error_type = ICALENDAR_ERROR_TYPE.ERROR_VOLLEY;
                    // Volley error subclasses are mapped to error types; a VolleyError matching
                    // none of the four checks keeps ERROR_VOLLEY. Each message is prefixed with
                    // the room's exchange id.
                    if (error instanceof AuthFailureError) {
                        mErrorMessage = room.getExchangeId() + " : ICalendar File Auth Error " +
                                ": " + " " + mErrorMessage;
                        iCalendar_error_type = ICALENDAR_ERROR_TYPE.SERVER_AUTH_ERROR;
                    } else if (error instanceof NetworkError) {
                        NetworkResponse networkResponse = error.networkResponse;
                        // Inside NetworkError only a 404 gives ERROR_NOT_FOUND. Unlike
                        // ERROR_NETWORK, that type does lead to room correction in
                        // getReservations.
                        if (null != networkResponse && networkResponse.statusCode == 404) {
                            mErrorMessage = room.getExchangeId() + ": ICalendar URL unreachable" +
                                    " " +
                                    ":" + mErrorMessage;
                            iCalendar_error_type = ICALENDAR_ERROR_TYPE.ERROR_NOT_FOUND;
                        } else {
                            mErrorMessage = room.getExchangeId() + ": ICalendar File Network " +
                                    "Error :" +
                                    mErrorMessage;
                            iCalendar_error_type = ICALENDAR_ERROR_TYPE.ERROR_NETWORK;
                        }
                    } else if (error instanceof ServerError) {
                        mErrorMessage = room.getExchangeId() + " : ICalendar File Server " +
                                "Error: " +
                                mErrorMessage;
                        iCalendar_error_type = ICALENDAR_ERROR_TYPE.SERVER_ERROR;
                    } else if (error instanceof TimeoutError) {
                        mErrorMessage = room.getExchangeId() + " : ICalendar File Request Timed out " +
                                ":" + mErrorMessage;
                        iCalendar_error_type = ICALENDAR_ERROR_TYPE.TIME_OUT;
                    }
                    AppLogger.error(getLogTag(), StringUtil.concat("Error : ",
                            mErrorMessage));

                    listener.error(new NetworkResponseException(mErrorMessage), iCalendar_error_type);
                }
            }
            ) {
                @Override
                public String getBodyContentType() {
                    return "text/plain; charset=utf-8";
                }
            };
            // Volley retry policy: a 2500 ms timeout, zero retries and a backoff multiplier of 1,
            // so one slow reply ends as a timeout with no second attempt.
            request.setRetryPolicy(new DefaultRetryPolicy(2500, 0, 1.0F));
            // Tags the request with the class's simple name, which groups this service's requests
            // in the shared calendar request queue.
            request.setTag(getTag());
            // We try to disable caching at this point
            request.setShouldCache(false);

            Utils.calendarRequestQueue.add(request);
        } catch (Exception e) {
            // Exceptions while building or queuing the request are reported with a null error
            // type.
            AppLogger.error(TAG, "NetworkException : %s ", e.getMessage());
            listener.error(e, null);
        }
    }

    /**
     * Resolves the time zone for an iCalendar event based on the default time zone and event details.
     */
    private TimeZone getTimeZoneFromEvent(TimeZone defaultTimeZone, VEvent event,
                                          boolean isStartDate) {
        if (isStartDate) {
            // The zone is chosen in this order: a value whose string form ends in Z is UTC;
            // otherwise the TZID parameter is used as a zone ID; otherwise the calendar's
            // default zone ID, if non-empty; otherwise "UTC". An unknown ID passed to getTimeZone
            // yields GMT.
            if (event.getDateStart().getValue().toString().endsWith("Z")) {
                return TimeZone.getTimeZone("UTC");
            }
            String timezoneId = event.getDateStart().getParameters().getTimezoneId() != null ?
                    event.getDateStart().getParameters().getTimezoneId()
                    :
                    defaultTimeZone != null && defaultTimeZone.getID() != null && !defaultTimeZone.getID().isEmpty() ?
                            defaultTimeZone.getID()
                            :
                            "UTC";
            return TimeZone.getTimeZone(timezoneId);
        } else {
            // Same selection as for the start, applied to DTEND. getReservations fills in a
            // missing DTEND before this branch is reached.
            if (event.getDateEnd().getValue().toString().endsWith("Z")) {
                return TimeZone.getTimeZone("UTC");
            }
            String timezoneId = event.getDateEnd().getParameters().getTimezoneId() != null ?
                    event.getDateEnd().getParameters().getTimezoneId() :
                    defaultTimeZone != null && defaultTimeZone.getID() != null && !defaultTimeZone.getID().isEmpty() ?
                            defaultTimeZone.getID() :
                            "UTC";
            return TimeZone.getTimeZone(timezoneId);
        }
    }

    @Override
    public String getApiUrl() {
        return null;
    }

    @Override
    public String getDateFormat() {
        return null;
    }

    @Override
    public void getReservations(final Room room,
                                final DateTime startDate,
                                final DateTime endDate,
                                final IReservationResponseListener listener) {
        try {
            // Fetch the assigned room from preferences and check if it matches the given room
            int assignedRoomId = Integer.parseInt(getPreferenceStore().getValue("room_id"));
            boolean flag = assignedRoomId == room.getId();

            final List<Reservation> reservations = new ArrayList<>();

            AppLogger.debug(
                    TAG, assignedRoomId + " :" +
                            "Assigned Room  _ [%s] _ Found Room: " + room.getId(),
                    deviceInfo.getDeviceType()
            );

            // Only the device's assigned room triggers the NO_ERROR broadcasts and room correction
            // in the callbacks below.
            final boolean isSelf = flag;

            // Call getICalendarFile to fetch the iCalendar file of the specified room
            getICalendarFile(
                    room,
                    new ICalendarFileResponseListener() {
                        @Override
                        public void success(boolean isFileModified) {
                            // Create an empty list for VEvent objects
                            ArrayList<VEvent> allEvents = new ArrayList<>();

                            // Because success is always called with true, this broadcast goes out
                            // on every successful fetch for the assigned room.
                            if (isFileModified && isSelf) {
                                broadcastAttachedFileFetchFailed(getApplicationContext(),
                                        ICALENDAR_ERROR_TYPE.NO_ERROR, false);
                            }

                            // Normalize the start and end dates to UTC
                            DateTime normalizedStartDate = null;
                            DateTime normalizedEndDate = null;

                            // The window applies only when both bounds are given. Both are moved
                            // to GMT, which keeps their instants and changes only the zone used
                            // for display and comparison.
                            if (startDate != null && endDate != null) {
                                normalizedStartDate = startDate.withZone(DateTimeZone.forID("GMT"));
                                normalizedEndDate = endDate.withZone(DateTimeZone.forID("GMT"));
                            }

                            DeviceInfo deviceInfo = new DeviceInfo();
                            // With no bounds the window is computed from now. An overview screen
                            // looks back the configured default number of hours and other device
                            // types look back 24 hours, and both look ahead the configured default
                            // number of days.
                            if (null == startDate && null == endDate) {
                                // If calendar durations are not defined,
                                // the default look back and look ahead periods will be used.
                                int lookBackHours;
                                lookBackHours =
                                        deviceInfo.getDeviceType().equals("overview-screen") ?
                                                App.getIntFromValues(CalendarDefaults.DEFAULT_LOOK_BACK_HOURS)
                                                : 24;
                                normalizedStartDate = new DateTime().minusHours(lookBackHours)
                                        .withZone(DateTimeZone.forID("GMT"));
                                normalizedEndDate = new DateTime().plusDays(
                                                App.getIntFromValues(CalendarDefaults.DEFAULT_LOOK_AHEAD_DAYS))
                                        .withZone(DateTimeZone.forID("GMT"));
                            }

                            ICalReader reader = null;

                            try {

                                //parse the file

                                String icalPath = room.getIcalendarPath();
                                // This is the file written by getICalendarFile on a 200 reply, or
                                // the copy kept from an earlier fetch on a 304.
                                File file = new File(icalPath);
                                AppLogger.debug(getLogTag(), "Fetching reservations from : " +
                                        "[%s] to : [%s] for room : [%s] ", normalizedStartDate, normalizedEndDate, room);

                                if (!file.exists()) {
                                    AppLogger.debug(getLogTag(), "Fetching reservations : " +
                                            "icalendar file not found : [%s] ", room.getIcalendarPath());
                                    return;
                                }
                                // The reader is used only for logging warnings; the calendars are
                                // parsed separately from the same file below. The reader is closed
                                // in the finally block.
                                reader = new ICalReader(file);

                                // Iterate through warnings and log them
                                for (ParseWarning warning : reader.getWarnings()) {
                                    AppLogger.debug(getLogTag(), "ICalendar Warning line : " +
                                            warning.getLineNumber() + " , Message :" +
                                            warning.getMessage() + " : " + warning.getMessage());
                                }

                                // A file may hold several calendars. Each one's events are
                                // converted with that calendar's default zone, and allEvents is
                                // then cleared so they are not converted again with the next
                                // calendar's zone.
                                for (ICalendar ical : Biweekly.parse(file).all()) {

                                    // Retrieve the timezone information
                                    TimezoneInfo timezoneInfo = ical.getTimezoneInfo();

                                    // Get the default timezone
                                    TimeZone timeZone = null;
                                    // When the calendar has no default zone, timeZone stays null
                                    // and getTimeZoneFromEvent falls back to the TZID parameter or
                                    // to "UTC".
                                    if (timezoneInfo != null &&
                                            ical.getTimezoneInfo().getDefaultTimezone() != null) {
                                        timeZone =
                                                ical.getTimezoneInfo().getDefaultTimezone().getTimeZone();
                                    }

                                    // Scan through all the events in the iCalendar
                                    for (VEvent event : ical.getEvents()) {
                                        try {

                                            DateTime startDateJoda;
                                            DateTime endDateJoda;

                                            // An event may give DURATION in place of DTEND;
                                            // with neither, an all-day event lasts one day and a
                                            // timed one ends when it starts.
                                            if (event.getDateEnd() == null) {
                                                ICalDate start = event.getDateStart().getValue();
                                                // Examples: DTSTART 10:00 with DURATION PT1H gets
                                                // DTEND 11:00, that is start plus 3,600,000 ms; a
                                                // date-only start with neither property ends one day
                                                // later; a timed start with neither ends at its
                                                // start. Passing start.hasTime() keeps the new end
                                                // date-only when the start is.
                                                event.setDateEnd(new Date(start.getTime() + (event.getDuration() != null
                                                        ? event.getDuration().getValue().toMillis()
                                                        : start.hasTime() ? 0 : TimeUnit.DAYS.toMillis(1))), start.hasTime());
                                            }
                                            // Both values become Joda DateTimes in the JVM default
                                            // zone. The instant is that of the biweekly date,
                                            // which is a java.util.Date.
                                            startDateJoda = new org.joda.time.DateTime(event.getDateStart().getValue());
                                            endDateJoda = new org.joda.time.DateTime(event.getDateEnd().getValue());

                                            // Handle recurring events
                                            ValuedProperty<Recurrence> recurrenceRule = event.getRecurrenceRule();
                                            if (event.getRecurrenceRule() != null) {
                                                try {
                                                    AppLogger.debug(getLogTag(), "Recurrence " +
                                                            "Rule Found: " + event.getRecurrenceRule().getValue());
                                                    // Occurrences are generated from DTSTART, read in
                                                    // the zone resolved for the start; iteration begins
                                                    // at the first occurrence.
                                                    Iterator<Date> iterator = recurrenceRule.getValue().getDateIterator(event.getDateStart().getValue(),
                                                            resolveEventTimeZone(ICalendarIntentService.this, timeZone, event,
                                                                    true));
                                                    while (iterator.hasNext()) {
                                                        java.util.Date date = iterator.next();
                                                        AppLogger.debug(getLogTag(),
                                                                new org.joda.time.DateTime(date)
                                                                        .withZone(DateTimeZone.forID("Etc/GMT")) + ": Found Recurring event is before " +
                                                                        " [" +
                                                                        "%b] :  date : [%s] ", new org.joda.time.DateTime(date)
                                                                        .compareTo(normalizedStartDate), normalizedEndDate);
                                                        // Stop at the first occurrence past the requested range
                                                        if (new org.joda.time.DateTime(date)
                                                                .withZone(DateTimeZone.forID("Etc/GMT"))
                                                                .compareTo(normalizedEndDate)
                                                                >= 0) {
                                                            break;
                                                        }
                                                        // Each occurrence is a copy of the master event with
                                                        // its own start and with the master's length added.
                                                        // A weekly 09:00–10:00 event gives 09:00–10:00 on
                                                        // each matching day.
                                                        VEvent recEvent = new VEvent(event);
                                                        recEvent.setDateStart(date);
                                                        DateTime joda = new DateTime(date);
                                                        Duration durationInMilis = new Duration(event.getDateStart().getValue().getTime(),
                                                                event.getDateEnd().getValue().getTime());
                                                        recEvent.setDateEnd(joda.plus(durationInMilis).toDate());
                                                        AppLogger.debug(getLogTag(), "Recurring Event Found : " + recEvent.getSummary());
                                                        allEvents.add(recEvent);
                                                    }
                                                } catch (Exception ex) {
                                                    AppLogger.error(getLogTag(), "Error : " + ex.getMessage());
                                                }
                                            } else {
                                                // Handle single events
                                                DateTimeZone eventTimeZoneStart = DateTimeZone.forTimeZone(resolveEventTimeZone(ICalendarIntentService.this,
                                                        timeZone, event, true));
                                                // The zone conversions keep the same instant and
                                                // change only the zone, so the tests below compare
                                                // absolute times.
                                                DateTime dateInNewTimeZone = new DateTime(
                                                        startDateJoda, eventTimeZoneStart);
                                                DateTime dateInZoneGMT = dateInNewTimeZone.withZone(DateTimeZone.forID("Etc/GMT"));
                                                // Check if it's within the requested date range
                                                if (dateInZoneGMT.compareTo(normalizedStartDate) >= 0) {
                                                    DateTimeZone eventTimeZoneEnd = DateTimeZone.forTimeZone(resolveEventTimeZone(ICalendarIntentService.this,
                                                            timeZone, event, false));
                                                    DateTime endDateInNewTimeZone = new DateTime(
                                                            endDateJoda, eventTimeZoneEnd);
                                                    DateTime endDateInNewTimeZoneGMT = endDateInNewTimeZone.withZone(DateTimeZone.forID("Etc/GMT"));
                                                    // Check if it's within the requested date range
                                                    if (endDateInNewTimeZoneGMT.compareTo(normalizedEndDate) < 0) {
                                                        allEvents.add(event);
                                                    }
                                                }
                                            }
                                        } catch (Exception ex) {
                                            // Log the error and continue scanning for more events
                                            AppLogger.error(getLogTag(), "Error : " + ex.getMessage());
                                        }
                                    }

                                    // Convert the event list to reservations and add them to the reservation list
                                    reservations.addAll(convertToReservations(ICalendarIntentService.this, allEvents, room, timeZone));
                                    allEvents.clear();
                                }

                                for (Reservation reservation : reservations) {
                                    AppLogger.debug(getLogTag(), "Reservation :" +
                                            reservation.toString());
                                }
                                if (isFileModified && isSelf) {
                                    broadcastAttachedFileFetchFailed(getApplicationContext(),
                                            ICALENDAR_ERROR_TYPE.NO_ERROR, false);
                                }

                                // Return the list of reservations using the success method of the response listener
                                listener.success(reservations);
                            } catch (Exception e) {
                                // Parse or conversion failures are logged and passed to the
                                // reservation listener.
                                AppLogger.error(getLogTag(), "Error : " + e.getMessage());
                                // The exception goes to the caller's listener; the reader is still
                                // closed in the finally block.
                                listener.error(e);
                            } finally {
                                if (reader != null) {
                                    try {
                                        // Close the reader.
                                        reader.close();
                                    } catch (IOException e) {
                                        AppLogger.error(getLogTag(), StringUtil.appendMessage(e, new StringBuilder("Error : ")));
                                    }
                                }
                            }
                        }

                        @Override
                        public void error(Exception e, ICALENDAR_ERROR_TYPE type) {
                            try {
                                // ERROR_NETWORK and a local failure (no type) skip room
                                // correction, so a lost connection never removes a room. Other error types correct only the device's
                                // assigned room. The caller's listener receives the error in every
                                // case.
                                if (type != null && type != ICALENDAR_ERROR_TYPE.ERROR_NETWORK) {
                                    if (isSelf) {
                                        handleRoomError(e, room, type);
                                    }
                                }
                                listener.error(e);
                            } catch (SQLException sqlException) {
                                listener.error(sqlException);
                            }
                        }
                    }

            );


        } catch (Exception e) {
            listener.error(e);
        }
    }

    /**
     * This backend does not create events. The call logs and answers the listener with an error.
     */
    @Override
    public void insertReservation(Reservation reservation,
                                  final IReservationResponseListener listener) {
        AppLogger.info(TAG, "This shouldn't be used");
        // The listener receives an UnsupportedOperationException, and nothing is sent to the
        // server.
        listener.error(new UnsupportedOperationException("iCalendar rooms are read-only"));
    }

    @Override
    public void getReservationsWithPagination(OAuthToken oAuthToken, final Room room,
                                              String queryParams,
                                              final IReservationPaginationResponseListener listener) {
        // Only logs the call; the listener is not invoked.
        AppLogger.info(TAG, "This shouldn't be used");
    }

    @Override
    public String getTokenUrl() {
        return null;
    }

    /**
     * The returned name is also the Volley request tag set in getICalendarFile.
     */
    @Override
    public String getTag() {
        return getClass().getSimpleName();
    }

    /**
     * Converts a list of VEvent objects to a list of Reservation objects, keeping only upcoming events.
     *
     * @param eventList The list of VEvent objects to convert
     * @param timeZone  The default time zone of the calendar
     * @return The converted list of Reservation objects
     */
    private List<Reservation> responseToReservationList(List<VEvent> eventList, Room room,
                                                        TimeZone timeZone) throws JSONException {
        ArrayList<ICalendarEventResource> resourceList = new ArrayList<>();

        // Each event is wrapped together with the calendar's default zone and the room. Only
        // resources whose isUpcoming check passes go on to the base class's conversion.
        for (VEvent event : eventList) {
            // Create a resource object for external calendar event
            ICalendarEventResource resource = new ICalendarEventResource(new ICalendarEvent(event, timeZone), room);
            if (resource.isUpcoming()) {
                // Add the resource object to the list only if the event is upcoming
                resourceList.add(resource);
            }
        }

        return externalCalendarResourceToReservation(resourceList);
    }

    /**
     * Check and update room name if remote and local naming varies.
     *
     * @param event The iCalendar event to extract the room name from.
     */
    private void updateRoomNameIfNecessary(VEvent event, Room room) {
        {
            // Reads the event's LOCATION text and passes the extracted room name, possibly null,
            // to the String overload. Any exception is logged and not rethrown.
            AppLogger.info(TAG, "Icalendar : Check and update room name if remote and local naming varies : [%s]", room.toString());
            try {
                if (event.getLocation() != null) {
                    if (event.getLocation().getValue() != null) {
                        // Extract the room name from the location string
                        String roomName = extractRoomNameFromLocation(event.getLocation().getValue());


                        updateRoomNameIfNecessary(roomName, room);
                    }
                }
            } catch (Exception e) {
                AppLogger.error(TAG, "Failed to obtain room name : Error : [%s]", e.getMessage());
            }
        }
    }

    /**
     * Acts only on whether the room's iCalendar file exists. If it is missing on a booking screen,
     * the room is deleted in a transaction and the detached broadcast goes out for the assigned
     * room. If it exists, the assigned room gets a plain error broadcast. Other device types with
     * a missing file do nothing.
     */
    public void correctMissingRoomError(final Room room, ICALENDAR_ERROR_TYPE type) throws SQLException {
        AppLogger.info(TAG, "Correcting missing room [%s] : [%s]", room.getId(), deviceInfo.getDeviceType());
        boolean isSelf = false;
        File iCalendarfile = null;

        // Integer.parseInt throws if "room_id" is missing or not numeric. handleRoomError then
        // logs the exception and does not rethrow it, since it is not an SQLException.
        int assignedRoomId = Integer.parseInt(getPreferenceStore().getValue("room_id"));
        if (assignedRoomId == room.getId()) {
            isSelf = true;
        }
        iCalendarfile = new File(room.getIcalendarPath());


        if (!iCalendarfile.exists()) {
            AppLogger.info(TAG, "Correcting missing room file does not exist", room.getId());
            final boolean finalIsSelf = isSelf;
            if ("booking-screen".equals(deviceInfo.getDeviceType())) {
                // The room row delete, the table timestamp update and the preference correction
                // run in one ORMLite transaction on the helper's connection source.
                TransactionManager.callInTransaction(getHelper().getConnectionSource(),
                        new Callable<Void>() {
                            @Override
                            public Void call() {

                                // Shadows the service's deviceInfo field; this new instance only
                                // records the Room table's last-update time.
                                DeviceInfo deviceInfo = new DeviceInfo();
                                // Remove the room whose calendar file is missing from the local table
                                getHelper().getDaoObject(Room.class).deleteById(room.getId());

                                deviceInfo.updateTableLastUpdate(Room.class);

                                correctMissingRoomInPreferences(room);
                                AppLogger.info(getLogTag(), "Corrected missing room [%s]",
                                        room.toString());
                                if (finalIsSelf) {
                                    // The true detached flag tells the receiver that the assigned
                                    // room itself has been removed.
                                    broadcastAttachedFileFetchFailed(
                                            getApplicationContext(), type, true);
                                    AppLogger.info(
                                            getLogTag(),
                                            "Correcting : Deleted missing room in preference " +
                                                    "[%s]", room.toString()
                                    );
                                }
                                return null;
                            }
                        }
                );
            }
        } else {
            AppLogger.info(TAG, "Correcting missing room file exists", room.getId());
            if (isSelf) {
                AppLogger.info(TAG, "Correcting missing room file exists and broadcasting ",
                        room.getId());
                // The file still exists, so the room is kept; the broadcast only reports the error
                // type, with the detached flag false.
                broadcastAttachedFileFetchFailed(getApplicationContext(), type, false);
            }
        }


    }

    /**
     * Exceptions other than SQLException are logged and swallowed. An SQLException is rethrown
     * wrapped in a new SQLException, so callers see only database failures.
     */
    public void handleRoomError(Exception e, Room room, ICALENDAR_ERROR_TYPE type) throws SQLException {
        AppLogger.error(TAG, "Handling room :[%s] Error : [%s] ", room, e.getMessage());
        try {
            correctMissingRoomError(room, type);
        } catch (Exception x) {
            AppLogger.error(TAG, "Failed to handle room error: %s", x.getMessage());
            if (x instanceof SQLException) {
                throw new SQLException(x);
            }
        }
    }

    /**
     * Prepares the iCalendar directory: deletes the file at the specified path if it exists,
     * otherwise creates the iCalendar folder if necessary.
     *
     * @param filePath The path of the file to delete.
     */
    public void prepareIcalDirectory(String filePath) {
        // Only a regular file at the path is deleted. In that case the folder is assumed to exist;
        // otherwise it is created with any missing parents.
        File iCalFolder = new File(App.getICalendarFolderPath());
        File file = new File(filePath);
        AppLogger.info(TAG, StringUtil.concat("Deleting icalendar file at path : ",
                filePath));
        if (file.exists() && file.isFile()) {
            file.delete();
            AppLogger.info(TAG, "File deleted successfully : " + filePath);
        } else {
            AppLogger.info(TAG, "Creating icalendar folder at path : " + App.getICalendarFolderPath());

            if (!iCalFolder.exists()) {
                iCalFolder.mkdirs();
                AppLogger.info(TAG, "Created icalendar folder at path " + App.getICalendarFolderPath());
            }
        }
    }

    /**
     * Error types: NO_ERROR is sent only in the success broadcasts. ERROR_VOLLEY covers Volley
     * errors not matched more narrowly, and ERROR_NETWORK is the only set type for which
     * getReservations skips room correction.
     */
    public enum ICALENDAR_ERROR_TYPE {
        NO_ERROR, ERROR_VOLLEY, ERROR_NOT_FOUND, ERROR_NULL_RESPONSE, ERROR_NETWORK, ERROR_FILE_SIZE, ERROR_FILE_PARSE, ERROR_URL_NULL_OR_EMPTY, SERVER_ERROR, SERVER_AUTH_ERROR, TIME_OUT,/**
         * Triggered when the iCalendar file URL returns a status code other than 200 or 304.
         */
        ERROR_INVALID_RESPONSE_CODE
    }
}
