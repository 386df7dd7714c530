/*
 * Fetches and writes a room's reservations on a CalDAV server with OkHttp, using connection
 * settings that CalDavEventResource.CalDavConfig decodes from the room's exchange ID.
 * getReservations and insertReservation each start a new thread that builds the request and
 * enqueues it. OkHttp then runs the callbacks on its own threads, where the response is checked or
 * parsed. Every outcome, success or failure, reaches the listener through mainThreadHandler, so
 * listener methods run on the main looper. ReservationCollector turns fetched iCalendar events
 * into reservations, and a written reservation is saved to the local database once the server
 * accepts it.
 */
package rs.brivirio.tiger.Calendar.CalDav;

import android.os.Handler;
import android.os.Looper;

import biweekly.Biweekly;
import biweekly.ICalendar;
import biweekly.component.VEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.Calendar.ExternalCalendarIntentService;
import rs.brivirio.tiger.Calendar.IReservationPaginationResponseListener;
import rs.brivirio.tiger.Calendar.IReservationResponseListener;
import rs.brivirio.tiger.Calendar.OAuthToken;
import rs.brivirio.tiger.Common.DeviceInfo;
import rs.brivirio.tiger.Common.Utils;
import rs.brivirio.tiger.Helpers.DatabaseExecutor;
import rs.brivirio.tiger.Models.Reservation;
import rs.brivirio.tiger.Models.Room;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Route;
import okio.ByteString;

import unnamed.Charsets;

public class CalDavCalendarIntentService extends ExternalCalendarIntentService<CalDavEventResource> {
    private final static String TAG = "CalDavIntentService";
    /**
     * Listener callbacks are posted here because OkHttp callbacks and the worker threads run off
     * the main thread.
     */
    private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    // Media Types for CalDAV, null if they cannot be parsed
    private static final MediaType MEDIA_TYPE_XML;
    private static final MediaType MEDIA_TYPE_ICALENDAR;

    static {
        // Each MediaType.get is guarded on its own, so a parse failure leaves only that constant
        // null instead of failing class initialisation.
        MediaType xmlType = null;
        try {
            xmlType = MediaType.get("application/xml; charset=utf-8");
        } catch (IllegalArgumentException ignored) {
        }
        MEDIA_TYPE_XML = xmlType;
        MediaType icalendarType = null;
        try {
            icalendarType = MediaType.get("text/calendar; charset=utf-8");
        } catch (IllegalArgumentException ignored) {
        }
        MEDIA_TYPE_ICALENDAR = icalendarType;
    }

    public CalDavCalendarIntentService() {
        super(TAG);
    }

    @Override
    public String getDateFormat() {
        return "";
    }

    @Override
    public String getApiUrl() {
        return "";
    }

    @Override
    public String getTokenUrl() {
        return "";
    }

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * Answers an authentication challenge by repeating the failed request with a Basic
     * Authorization header built from the room's user and password. The header is "Basic " plus
     * the base64 of "user:password" encoded as ISO-8859-1, so user X and password Y encode the
     * bytes of "X:Y".
     */
    private static Request basicAuthIntercept(CalDavEventResource.CalDavConfig config, Route route, Response response) {
        final String user = config.user;
        final String password = config.pass;

        String credential = ByteString.of(Objects.requireNonNull((user + ":" + password).getBytes(Charsets.ISO_8859_1))).base64();

        credential = "Basic " + credential;
        Request.Builder requestBuilder = response.request().newBuilder();
        requestBuilder.header("Authorization", credential);
        return requestBuilder.build();
    }

    /**
     * Builds a fresh client for each request. Credentials are sent only after the server
     * challenges the first, unauthenticated attempt.
     */
    private OkHttpClient getClient(CalDavEventResource.CalDavConfig config) {
        OkHttpClient.Builder b = new OkHttpClient.Builder();
        // Basic authentication with the credentials from the room's configuration
        b.authenticator((route, response) -> basicAuthIntercept(config, route, response));
        return b.build();
    }

    /**
     * Basic authentication needs no token, so the listener gets a newly constructed OAuthToken at
     * once, on the caller's thread.
     */
    @Override
    public void getOAuthToken(ITokenResponseListener responseListener) {
        OAuthToken t = new OAuthToken();
        responseListener.success(t);
    }

    @Override
    public void getReservationsWithPagination(OAuthToken oAuthToken, Room room, String mDate, IReservationPaginationResponseListener listener) {

    }

    @Override
    public void getReservations(Room room, DateTime dateFrom, DateTime dateTo, IReservationResponseListener listener) {
        // Missing bounds default to a window from one day before now to fifteen days after it. A
        // call with both null therefore covers about sixteen days of events.
        if (dateFrom == null) dateFrom = DateTime.now().minusDays(1);
        if (dateTo == null) dateTo = DateTime.now().plusDays(15);
        final DateTime finalDateFrom = dateFrom;
        final DateTime finalDateTo = dateTo;
        // Only the request building moves to the new thread; forwardGetReservations still answers
        // the listener on the main thread.
        new Thread(new ReservationTask(this, room, finalDateFrom, finalDateTo, listener)).start();
    }

    @Override
    public void insertReservation(Reservation reservation, IReservationResponseListener listener) {
        // Runs forwardInsertReservation on a new thread, which does the availability check and
        // event building before the network call.
        new Thread(new InsertReservationTask(this, reservation, listener)).start();
    }

    /**
     * Reports a failure of fetching reservations to the listener.
     */
    private static final class ReservationErrorRunnable implements Runnable {
        private final IReservationResponseListener listener;
        private final Exception exception;

        private ReservationErrorRunnable(IReservationResponseListener listener, Exception exception) {
            this.listener = listener;
            this.exception = exception;
        }

        @Override
        public void run() {
            reportGetReservationsError(listener, exception);
        }
    }

    /**
     * Carries the arguments of getReservations to a worker thread and runs forwardGetReservations
     * there.
     */
    private static final class ReservationTask implements Runnable {
        private final CalDavCalendarIntentService service;
        private final Room room;
        private final DateTime dateFrom;
        private final DateTime dateTo;
        private final IReservationResponseListener listener;

        private ReservationTask(CalDavCalendarIntentService service, Room room, DateTime dateFrom,
                DateTime dateTo, IReservationResponseListener listener) {
            this.service = service;
            this.room = room;
            this.dateFrom = dateFrom;
            this.dateTo = dateTo;
            this.listener = listener;
        }

        @Override
        public void run() {
            service.forwardGetReservations(room, dateFrom, dateTo, listener);
        }
    }

    private static void reportGetReservationsError(IReservationResponseListener listener, Exception exception) {
        listener.error(exception);
    }

    /**
     * Reports a failure of saving or deleting a reservation to the listener.
     */
    private static final class InsertReservationErrorRunnable implements Runnable {
        private final IReservationResponseListener listener;
        private final Exception exception;

        private InsertReservationErrorRunnable(IReservationResponseListener listener, Exception exception) {
            this.listener = listener;
            this.exception = exception;
        }

        @Override
        public void run() {
            reportInsertReservationError(listener, exception);
        }
    }

    /**
     * Carries the arguments of insertReservation to a worker thread and runs
     * forwardInsertReservation there.
     */
    private static final class InsertReservationTask implements Runnable {
        private final CalDavCalendarIntentService service;
        private final Reservation reservation;
        private final IReservationResponseListener listener;

        private InsertReservationTask(CalDavCalendarIntentService service, Reservation reservation,
                IReservationResponseListener listener) {
            this.service = service;
            this.reservation = reservation;
            this.listener = listener;
        }

        @Override
        public void run() {
            service.forwardInsertReservation(reservation, listener);
        }
    }

    private static void reportInsertReservationError(IReservationResponseListener listener, Exception exception) {
        listener.error(exception);
    }

    /**
     * Reports a network failure of a CalDAV request to the listener.
     */
    private static final class CalDavErrorRunnable implements Runnable {
        private final IReservationResponseListener listener;
        private final IOException exception;

        private CalDavErrorRunnable(IReservationResponseListener listener, IOException exception) {
            this.listener = listener;
            this.exception = exception;
        }

        @Override
        public void run() {
            listener.error(exception);
        }
    }

    /**
     * Reports a failed CalDAV response to the listener: kind 0 carries an exception, any other kind the response.
     */
    private static final class CalDavResultRunnable implements Runnable {
        private final IReservationResponseListener listener;
        private final Object result;
        private final byte kind;

        private CalDavResultRunnable(IReservationResponseListener listener, Object result, byte kind) {
            this.listener = listener;
            this.result = result;
            this.kind = kind;
        }

        @Override
        public void run() {
            // Kind 0 comes from the fetch path, where every failure, including a non-2xx status,
            // arrives as an exception. Kind 1 comes from the write path, which passes the raw
            // Response and is read here only for its code, so a 412 becomes "Unexpected HTTP
            // response: 412".
            switch (kind) {
                case 0:
                    listener.error((Exception) result);
                    return;
                default:
                    listener.error(new IOException("Unexpected HTTP response: " + ((Response) result).code()));
            }
        }
    }

    /**
     * Decodes the room's CalDAV settings, sends a calendar-query REPORT for events in the range
     * and, in the async callback, collects every returned event into reservations. Errors before
     * enqueueing go through ReservationErrorRunnable, transport failures through
     * CalDavErrorRunnable, and response or parse failures through CalDavResultRunnable, all on the
     * main thread.
     */
    private void forwardGetReservations(Room room, DateTime dateFrom, DateTime dateTo,
            IReservationResponseListener listener) {
        try {
            CalDavEventResource.CalDavConfig config = new CalDavEventResource.CalDavConfig(room.getExchangeId());
            // A null exchange ID, or one whose first part is empty, yields an empty url and is
            // rejected here before any request is built.
            if (config.url == null || config.url.isEmpty()) {
                throw new IllegalArgumentException("Invalid CalDAV URL");
            }

            // CalDAV REPORT to get calendar data in the time range
            String startStr = dateFrom.withZone(DateTimeZone.UTC).toString("yyyyMMdd'T'HHmmss'Z'");
            // Like the start, the end is converted to UTC and written in the iCalendar basic UTC
            // form, so 14:30 in a zone two hours ahead of UTC is written as ...T123000Z.
            String endStr = dateTo.withZone(DateTimeZone.UTC).toString("yyyyMMdd'T'HHmmss'Z'");

            // The query asks only for calendar-data of VEVENT components inside VCALENDAR that
            // match the time-range filter from start to end.
            String body = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n" +
                    "<c:calendar-query xmlns:d=\"DAV:\" xmlns:c=\"urn:ietf:params:xml:ns:caldav\">\n" +
                    "    <d:prop>\n" +
                    "        <c:calendar-data />\n" +
                    "    </d:prop>\n" +
                    "    <c:filter>\n" +
                    "        <c:comp-filter name=\"VCALENDAR\">\n" +
                    "            <c:comp-filter name=\"VEVENT\">\n" +
                    "                <c:time-range start=\"" + startStr + "\" end=\"" + endStr + "\" />\n" +
                    "            </c:comp-filter>\n" +
                    "        </c:comp-filter>\n" +
                    "    </c:filter>\n" +
                    "</c:calendar-query>";

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(config.url);
            // Depth 1 applies the REPORT to the calendar collection's direct member resources,
            // where the event files are stored.
            requestBuilder.header("Depth", "1");
            requestBuilder.method("REPORT", RequestBody.create(body, MEDIA_TYPE_XML));

            Request caldavRequest = requestBuilder.build();

            getClient(config).newCall(caldavRequest)
                    .enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // Transport failures such as no connection or a timeout are passed on
                            // as the raw IOException.
                            mainThreadHandler.post(new CalDavErrorRunnable(listener, e));
                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            // Try-with-resources closes the response on every path. That includes
                            // the early throw for a non-2xx status, which the catch below reports.
                            try (Response closedResponse = response) {
                                if (!response.isSuccessful())
                                    throw new IOException("Unexpected response: " + response.code());

                                String xmlBody = response.body().string();

                                // Parse the XML response
                                javax.xml.parsers.DocumentBuilderFactory dbf = javax.xml.parsers.DocumentBuilderFactory.newInstance();
                                // Namespace awareness lets the search below match calendar-data by
                                // local name, whatever prefix the server uses, for example
                                // C:calendar-data or cal:calendar-data.
                                dbf.setNamespaceAware(true);
                                javax.xml.parsers.DocumentBuilder db = dbf.newDocumentBuilder();
                                org.w3c.dom.Document doc = db.parse(new java.io.ByteArrayInputStream(xmlBody.getBytes("UTF-8")));

                                // Each matching element holds one resource's iCalendar text. A
                                // reply with no such elements gives a successful, empty list.
                                org.w3c.dom.NodeList calendarDataNodes = doc.getElementsByTagNameNS("*", "calendar-data");

                                ArrayList<Reservation> result = new ArrayList<>();
                                // ReservationCollector reads this to decide whether past events
                                // are kept.
                                DeviceInfo mDeviceInfo = new DeviceInfo();

                                for (int i = 0; i < calendarDataNodes.getLength(); i++) {
                                    String ics = calendarDataNodes.item(i).getTextContent();
                                    // Empty or whitespace-only calendar-data elements are skipped
                                    // rather than parsed.
                                    if (ics == null || ics.trim().isEmpty()) continue;

                                    // Only the first calendar in each text is read. Any exception
                                    // while reading it fails the whole fetch through the catch
                                    // below, not just this element.
                                    ICalendar ical = Biweekly.parse(ics).first();
                                    List<VEvent> vevents = ical.getEvents();
                                    // The collector appends to the shared result list and drops
                                    // events it cannot convert, so one bad event does not fail the
                                    // fetch.
                                    vevents.forEach(new ReservationCollector(room, mDeviceInfo, result));
                                }

                                // Kind 0 marks a fetch result; SuccessCallbackRunnable delivers
                                // the list the same way for either kind.
                                mainThreadHandler.post(new SuccessCallbackRunnable(listener, result, (byte) 0));
                            } catch (Exception e) {
                                mainThreadHandler.post(new CalDavResultRunnable(listener, e, (byte) 0));
                            }
                        }
                    });
        } catch (Exception e) {
            // Covers exceptions raised while building the request, such as the URL check above.
            mainThreadHandler.post(new ReservationErrorRunnable(listener, e));
        }
    }

    /**
     * Writes one reservation as the resource <url>/<eventId>.ics. A cancellation that has not been
     * running for over a minute is sent as DELETE; everything else is sent as a PUT of the
     * serialised event. The reservation gets its composed id before the request is sent, and after
     * a 2xx answer it is saved locally and returned to the listener as a one-element list.
     */
    private void forwardInsertReservation(final Reservation reservation, final IReservationResponseListener listener) {
        try {
            // A cancelled reservation is deleted unless it started more than a minute ago
            boolean isCancellation = reservation.getState() == 2 &&
                    (reservation.getStartDateInGMT() == null ||
                            System.currentTimeMillis() - reservation.getStartDateInGMT().getTime() <= 60000);

            // A future start gives a negative difference, so that cancellation is a deletion and
            // skips the check. A meeting started five minutes ago (300000 > 60000 ms) is not a
            // deletion: it is checked here, then written by CalDavEventResource as an event ended
            // now.
            if (!isCancellation) {
                throwErrorIfRoomIsNotFree(reservation);
            }

            // The URL is not validated on this path. An empty url gives "/<eventId>.ics", which
            // OkHttp rejects when the request is built, landing in the outer catch.
            CalDavEventResource.CalDavConfig config = new CalDavEventResource.CalDavConfig(reservation.getRoom().getExchangeId());

            boolean isNewEvent = reservation.getId() == null;
            // New reservations get a random event id. Existing ones reuse the event id recovered
            // from their stored id, so an update PUTs to the same resource URL.
            String eventId = reservation.getId() == null ? Reservation.generateRandomId() : Reservation.getOriginalId(reservation.getId());
            // The composed id is set before any network call, so the reservation later handed to
            // the listener and the database already carries it.
            if (reservation.getId() == null) reservation.setId(Reservation.generateId(eventId, reservation.getRoom().getId()));

            // Normalises the trailing slash, so .../cal and .../cal/ both give
            // .../cal/<eventId>.ics.
            String eventUrl = config.url.endsWith("/") ? config.url : config.url + "/";
            eventUrl = eventUrl + eventId + ".ics";

            Request caldavRequest;

            if (isCancellation) {
                // For cancellation, use DELETE
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url(eventUrl);
                requestBuilder.method("DELETE", RequestBody.create(new byte[0]));
                caldavRequest = requestBuilder.build();
            } else {
                // For creation or update, use PUT
                CalDavEventResource resource = new CalDavEventResource(reservation);
                // The resource built from the reservation applies the cancellation-after-start
                // rule and maps the state to an iCalendar STATUS before serialising.
                String icsBody = resource.toIcsString();

                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url(eventUrl);
                requestBuilder.method("PUT", RequestBody.create(icsBody, MEDIA_TYPE_ICALENDAR));

                if (isNewEvent) {
                    // If-None-Match: * makes the server refuse the PUT when a resource already
                    // exists at this URL, so a new event cannot overwrite another one with the
                    // same id. The refusal arrives as a non-2xx response.
                    requestBuilder.header("If-None-Match", "*");
                }

                caldavRequest = requestBuilder.build();
            }

            getClient(config).newCall(caldavRequest)
                    .enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            mainThreadHandler.post(new InsertReservationErrorRunnable(listener, e));
                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            // The body is never read, so the response is closed at once; its
                            // status code stays readable after closing.
                            response.close();
                            if (!response.isSuccessful()) {
                                // Kind 1 makes CalDavResultRunnable report the HTTP status code.
                                mainThreadHandler.post(new CalDavResultRunnable(listener, response, (byte) 1));
                                return;
                            }

                            ArrayList<Reservation> result = new ArrayList<>();
                            result.add(reservation);
                            // Persist the update locally
                            DatabaseExecutor.execute(DatabaseExecutor.Priority.NORMAL, () -> {
                                // The database write runs on DatabaseExecutor and its failures are
                                // ignored, so the listener is never told about them.
                                try {
                                    Utils.getDatabaseHelper(App.getContext()).getDaoObject(Reservation.class).createOrUpdate(reservation);
                                } catch (Exception ignored) {
                                }
                            });

                            // Success is posted without waiting for the database write, so the
                            // listener may run before the local copy is saved.
                            mainThreadHandler.post(new SuccessCallbackRunnable(listener, result, (byte) 1));
                        }
                    });

        } catch (Exception e) {
            // Failures before the call is enqueued reach the listener here on the main thread, for
            // example an exception from throwErrorIfRoomIsNotFree or an invalid URL.
            mainThreadHandler.post(new InsertReservationErrorRunnable(listener, e));
        }
    }

}
