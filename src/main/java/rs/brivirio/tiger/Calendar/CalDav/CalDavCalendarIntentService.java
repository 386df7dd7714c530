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

import unnamed.be;
import unnamed.ic0;
import unnamed.il0;
import unnamed.kc0;
import unnamed.ki0;
import unnamed.n70;
import unnamed.of;
import unnamed.pj0;
import unnamed.sk0;
import unnamed.su0;
import unnamed.te;
import unnamed.ve;
import unnamed.vj0;
import unnamed.zy;

public class CalDavCalendarIntentService extends ExternalCalendarIntentService<CalDavEventResource> {
    private final static String TAG = "CalDavIntentService";
    private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    // Media Types for CalDAV, null if they cannot be parsed
    private static final n70 MEDIA_TYPE_XML;
    private static final n70 MEDIA_TYPE_ICALENDAR;

    static {
        n70 xmlType = null;
        try {
            xmlType = su0.m("application/xml; charset=utf-8");
        } catch (IllegalArgumentException ignored) {
        }
        MEDIA_TYPE_XML = xmlType;
        n70 icalendarType = null;
        try {
            icalendarType = su0.m("text/calendar; charset=utf-8");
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

    private static pj0 basicAuthIntercept(CalDavEventResource.CalDavConfig config, il0 route, sk0 response) {
        final String user = config.user;
        final String password = config.pass;

        String credential = new be(Objects.requireNonNull((user + ":" + password).getBytes(of.d))).a();

        credential = "Basic " + credential;
        zy requestBuilder = response.d.a();
        requestBuilder.b("Authorization", credential);
        return new pj0(requestBuilder);
    }

    private kc0 getClient(CalDavEventResource.CalDavConfig config) {
        ic0 b = new ic0();
        // Basic authentication with the credentials from the room's configuration
        b.f = (route, response) -> basicAuthIntercept(config, route, response);
        return new kc0(b);
    }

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
        if (dateFrom == null) dateFrom = DateTime.now().minusDays(1);
        if (dateTo == null) dateTo = DateTime.now().plusDays(15);
        final DateTime finalDateFrom = dateFrom;
        final DateTime finalDateTo = dateTo;
        new Thread(new ReservationTask(this, room, finalDateFrom, finalDateTo, listener)).start();
    }

    @Override
    public void insertReservation(Reservation reservation, IReservationResponseListener listener) {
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
            switch (kind) {
                case 0:
                    listener.error((Exception) result);
                    return;
                default:
                    listener.error(new IOException("Unexpected HTTP response: " + ((sk0) result).g));
            }
        }
    }

    private void forwardGetReservations(Room room, DateTime dateFrom, DateTime dateTo,
            IReservationResponseListener listener) {
        try {
            CalDavEventResource.CalDavConfig config = new CalDavEventResource.CalDavConfig(room.getExchangeId());
            if (config.url == null || config.url.isEmpty()) {
                throw new IllegalArgumentException("Invalid CalDAV URL");
            }

            // CalDAV REPORT to get calendar data in the time range
            String startStr = dateFrom.withZone(DateTimeZone.UTC).toString("yyyyMMdd'T'HHmmss'Z'");
            String endStr = dateTo.withZone(DateTimeZone.UTC).toString("yyyyMMdd'T'HHmmss'Z'");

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

            zy requestBuilder = new zy((byte) 1);
            requestBuilder.f(config.url);
            requestBuilder.b("Depth", "1");
            requestBuilder.c("REPORT", vj0.c(body, MEDIA_TYPE_XML));

            pj0 caldavRequest = new pj0(requestBuilder);

            new ki0(getClient(config), caldavRequest)
                    .d(new ve() {
                        @Override
                        public void onFailure(te call, IOException e) {
                            mainThreadHandler.post(new CalDavErrorRunnable(listener, e));
                        }

                        @Override
                        public void onResponse(te call, sk0 response) {
                            try {
                                if (!response.s)
                                    throw new IOException("Unexpected response: " + response.g);

                                String xmlBody = response.j.o();

                                // Parse the XML response
                                javax.xml.parsers.DocumentBuilderFactory dbf = javax.xml.parsers.DocumentBuilderFactory.newInstance();
                                dbf.setNamespaceAware(true);
                                javax.xml.parsers.DocumentBuilder db = dbf.newDocumentBuilder();
                                org.w3c.dom.Document doc = db.parse(new java.io.ByteArrayInputStream(xmlBody.getBytes("UTF-8")));

                                org.w3c.dom.NodeList calendarDataNodes = doc.getElementsByTagNameNS("*", "calendar-data");

                                ArrayList<Reservation> result = new ArrayList<>();
                                DeviceInfo mDeviceInfo = new DeviceInfo();

                                for (int i = 0; i < calendarDataNodes.getLength(); i++) {
                                    String ics = calendarDataNodes.item(i).getTextContent();
                                    if (ics == null || ics.trim().isEmpty()) continue;

                                    ICalendar ical = Biweekly.parse(ics).first();
                                    List<VEvent> vevents = ical.getEvents();
                                    vevents.forEach(new ReservationCollector(room, mDeviceInfo, result));
                                }

                                mainThreadHandler.post(new SuccessCallbackRunnable(listener, result, (byte) 0));
                            } catch (Exception e) {
                                mainThreadHandler.post(new CalDavResultRunnable(listener, e, (byte) 0));
                            }
                        }
                    });
        } catch (Exception e) {
            mainThreadHandler.post(new ReservationErrorRunnable(listener, e));
        }
    }

    private void forwardInsertReservation(final Reservation reservation, final IReservationResponseListener listener) {
        try {
            // A cancelled reservation is deleted unless it started more than a minute ago
            boolean isCancellation = reservation.getState() == 2 &&
                    (reservation.getStartDate() == null ||
                            System.currentTimeMillis() - reservation.getStartDate().getTime() <= 60000);

            if (!isCancellation) {
                throwErrorIfRoomIsNotFree(reservation);
            }

            CalDavEventResource.CalDavConfig config = new CalDavEventResource.CalDavConfig(reservation.getRoom().getExchangeId());

            boolean isNewEvent = reservation.getId() == null;
            String eventId = reservation.getId() == null ? Reservation.generateRandomId() : Reservation.getOriginalId(reservation.getId());
            if (reservation.getId() == null) reservation.setId(Reservation.generateId(eventId, reservation.getRoom().getId()));

            String eventUrl = config.url.endsWith("/") ? config.url : config.url + "/";
            eventUrl = eventUrl + eventId + ".ics";

            pj0 caldavRequest;

            if (isCancellation) {
                // For cancellation, use DELETE
                zy requestBuilder = new zy((byte) 1);
                requestBuilder.f(eventUrl);
                requestBuilder.c("DELETE", vj0.a);
                caldavRequest = new pj0(requestBuilder);
            } else {
                // For creation or update, use PUT
                CalDavEventResource resource = new CalDavEventResource(reservation);
                String icsBody = resource.toIcsString();

                zy requestBuilder = new zy((byte) 1);
                requestBuilder.f(eventUrl);
                requestBuilder.c("PUT", vj0.c(icsBody, MEDIA_TYPE_ICALENDAR));

                if (isNewEvent) {
                    requestBuilder.b("If-None-Match", "*");
                }

                caldavRequest = new pj0(requestBuilder);
            }

            new ki0(getClient(config), caldavRequest)
                    .d(new ve() {
                        @Override
                        public void onFailure(te call, IOException e) {
                            mainThreadHandler.post(new InsertReservationErrorRunnable(listener, e));
                        }

                        @Override
                        public void onResponse(te call, sk0 response) {
                            if (!response.s) {
                                mainThreadHandler.post(new CalDavResultRunnable(listener, response, (byte) 1));
                                return;
                            }

                            ArrayList<Reservation> result = new ArrayList<>();
                            result.add(reservation);
                            // Persist the update locally
                            DatabaseExecutor.execute(DatabaseExecutor.Priority.NORMAL, () -> {
                                try {
                                    Utils.getDatabaseHelper(App.getContext()).getDaoObject(Reservation.class).createOrUpdate(reservation);
                                } catch (Exception ignored) {
                                }
                            });

                            mainThreadHandler.post(new SuccessCallbackRunnable(listener, result, (byte) 1));
                        }
                    });

        } catch (Exception e) {
            mainThreadHandler.post(new InsertReservationErrorRunnable(listener, e));
        }
    }

}
