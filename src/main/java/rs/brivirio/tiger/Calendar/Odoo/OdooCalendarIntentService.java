package rs.brivirio.tiger.Calendar.Odoo;

import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;

import java.util.concurrent.ConcurrentHashMap;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.brivirio.tiger.Calendar.ExternalCalendarIntentService;
import rs.brivirio.tiger.Calendar.IReservationPaginationResponseListener;
import rs.brivirio.tiger.Calendar.IReservationResponseListener;
import rs.brivirio.tiger.Calendar.OAuthToken;
import rs.brivirio.tiger.Models.Reservation;
import rs.brivirio.tiger.Models.Room;

import unnamed.ClientBuilder;
import unnamed.ContentType;
import unnamed.HttpCall;
import unnamed.HttpCallTask;
import unnamed.HttpCallback;
import unnamed.HttpClient;
import unnamed.HttpResponse;
import unnamed.MediaTypeParser;
import unnamed.Request2;
import unnamed.RequestBody;
import unnamed.RequestBuilder;

/**
 * Odoo calendar integration using the JSON-RPC 2.0 protocol.
 * Authenticates against the configured Odoo database and reads, creates,
 * updates and deletes Odoo calendar events.
 */
public class OdooCalendarIntentService extends ExternalCalendarIntentService<OdooCalendarEventResource> {

    private static final String TAG = "OdooCalendarService";
    /**
     * Shared content type for every request body. It stays null if parsing fails in the static
     * block below.
     */
    private static final ContentType JSON_MEDIA_TYPE;

    static {
        // Stays null if the media type cannot be parsed
        ContentType mediaType = null;
        try {
            mediaType = MediaTypeParser.parse("application/json; charset=utf-8");
        } catch (IllegalArgumentException e) {
        }
        // Assigned only here, so the field can be final whether or not parsing succeeded.
        JSON_MEDIA_TYPE = mediaType;
    }

    private final HttpClient httpClient;
    /**
     * Listener results and errors are posted through this handler so they run on the main looper,
     * not on a worker or HTTP thread.
     */
    private final Handler mainThreadHandler;

    // Increment RPC Request ID for each distinct JSON-RPC call
    private static final AtomicInteger rpcIdCounter = new AtomicInteger(1);

    // In-memory cache of Odoo user IDs, keyed by "hostUrl|db|user".
    private static final ConcurrentHashMap<String, Integer> uidCache = new ConcurrentHashMap<>();

    public OdooCalendarIntentService() {
        super(TAG);
        this.httpClient = new HttpClient(new ClientBuilder());
        this.mainThreadHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public String getTokenUrl() {
        // There is no token endpoint: authenticate() signs in with database, user and password
        // over JSON-RPC.
        return "";
    }

    @Override
    public void getOAuthToken(ITokenResponseListener listener) {
        // Hands back an empty token at once; the real sign-in happens per operation in
        // authenticate().
        listener.success(new OAuthToken());
    }

    @Override
    public String getApiUrl() {
        // Each room's requests go to its own config.getJsonRpcUrl(), so no shared API URL is used.
        return "";
    }

    @Override
    public String getDateFormat() {
        // Event dates are formatted with OdooCalendarEventResource.ODOO_DATE_FORMAT instead.
        return "";
    }

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * The listener is never called here; reads go through getReservations.
     */
    @Override
    public void getReservationsWithPagination(OAuthToken token, Room room, String skipToken, IReservationPaginationResponseListener listener) {
        // No pagination for Odoo
    }

    // Each operation runs on its own background thread

    @Override
    public void getReservations(Room room, org.joda.time.DateTime start, org.joda.time.DateTime end, IReservationResponseListener listener) {
        // Null bounds default to one day before now and 15 days after now. Called at noon, that
        // covers noon yesterday to noon fifteen days ahead.
        DateTime finalStart = start == null ? DateTime.now().minusDays(1) : start;
        DateTime finalEnd = end == null ? DateTime.now().plusDays(15) : end;

        // The final copies let the lambda capture the bounds. The work leaves the caller's thread.
        new Thread(() -> getReservationsInternal(room, finalStart, finalEnd, listener)).start();
    }

    @Override
    public void insertReservation(Reservation reservation, IReservationResponseListener listener) {
        // Runs off the caller's thread, like getReservations.
        new Thread(() -> insertReservationInternal(reservation, listener)).start();
    }

    // Entry points used by the callback classes

    public static Handler getMainThreadHandler(OdooCalendarIntentService service) {
        // These static entry points let the separate callback classes reach private members of the
        // service.
        return service.mainThreadHandler;
    }

    public static void runExecuteEventMutation(OdooCalendarIntentService service, OdooCalendarEventResource.OdooConfig config, int uid, Reservation reservation, boolean isDelete, IReservationResponseListener listener) {
        service.executeEventMutation(config, uid, reservation, isDelete, listener);
    }

    public static void runFetchOdooEvents(OdooCalendarIntentService service, OdooCalendarEventResource.OdooConfig config, int uid, Room room, DateTime start, DateTime end, IReservationResponseListener listener) {
        service.fetchOdooEvents(config, uid, room, start, end, listener);
    }

    // Internal implementation: Performs operations asynchronously via JSON-RPC

    private void getReservationsInternal(Room room, org.joda.time.DateTime start, org.joda.time.DateTime end, IReservationResponseListener listener) {
        try {
            OdooCalendarEventResource.OdooConfig config = new OdooCalendarEventResource.OdooConfig(room.getExchangeId());
            authenticate(config, new OdooCalendarIntentService$2(this, config, room, start, end, listener));
        } catch (Exception e) {
            // Errors thrown before any request is sent also reach the listener on the main thread.
            mainThreadHandler.post(() -> listener.error(e));
        }
    }

    private void insertReservationInternal(Reservation reservation, IReservationResponseListener listener) {
        try {
            boolean isDelete = false;
            // State 2 counts as a delete only if the start date is null, or the start is at most
            // one minute in the past or still in the future. A start 30 seconds ago deletes; a
            // start 5 minutes ago falls through to create or write.
            if (reservation.getState() == 2) {
                if (reservation.getStartDate() == null || System.currentTimeMillis() - reservation.getStartDate().getTime() <= DateUtils.MINUTE_IN_MILLIS) {
                    isDelete = true;
                }
            }

            // The free-room check is skipped for deletes. If the check throws, no request is sent
            // and the listener gets the error.
            if (!isDelete) {
                throwErrorIfRoomIsNotFree(reservation);
            }

            OdooCalendarEventResource.OdooConfig config = new OdooCalendarEventResource.OdooConfig(reservation.getRoom().getExchangeId());
            final boolean finalIsDelete = isDelete;
            authenticate(config, new OdooCalendarIntentService$4(this, config, reservation, finalIsDelete, listener));
        } catch (Exception e) {
            mainThreadHandler.post(() -> listener.error(e));
        }
    }

    // ==========================================
    // JSON-RPC Connectors and Helper Operations
    // ==========================================

    interface IOdooAuthCallback {
        /**
         * On success the uid is always positive.
         */
        void onSuccess(int uid);
        void onError(Exception e);
    }

    /**
     * Authenticates against Odoo to obtain the user ID. Successful results are cached.
     */
    private void authenticate(OdooCalendarEventResource.OdooConfig config, final IOdooAuthCallback callback) {
        // The password is not part of the key, so a cached uid is reused whatever password the
        // config currently holds.
        String cacheKey = config.hostUrl + "|" + config.db + "|" + config.user;
        Integer cachedUid = uidCache.get(cacheKey);
        // On a cache hit the callback runs synchronously on the caller's thread and no request is
        // made.
        if (cachedUid != null && cachedUid > 0) {
            callback.onSuccess(cachedUid);
            return;
        }

        try {
            JSONObject jsonRpc = new JSONObject();
            jsonRpc.put("jsonrpc", "2.0");
            jsonRpc.put("method", "call");
            // Each request takes a fresh id from the shared counter. The counter starts at 1, so
            // the first id sent is 2.
            jsonRpc.put("id", rpcIdCounter.incrementAndGet());

            JSONObject params = new JSONObject();
            params.put("service", "common");
            params.put("method", "authenticate");
            JSONArray args = new JSONArray();
            args.put(config.db);
            args.put(config.user);
            args.put(config.password);
            args.put(new JSONObject());
            params.put("args", args);

            jsonRpc.put("params", params);

            RequestBuilder requestBuilder = new RequestBuilder((byte) 1);
            requestBuilder.url(config.getJsonRpcUrl());
            requestBuilder.method("POST", RequestBody.create(jsonRpc.toString(), JSON_MEDIA_TYPE));
            Request2 request = new Request2(requestBuilder);

            // Responses are not posted to the main thread here; the IOdooAuthCallback
            // implementations do that themselves.
            new HttpCallTask(httpClient, request).enqueue(new HttpCallback() {
                @Override
                public void onFailure(HttpCall call, IOException e) {
                    callback.onError(e);
                }

                @Override
                public void onResponse(HttpCall call, HttpResponse response) {
                    try {
                        if (!response.isSuccessful) {
                            // A non-2xx status reaches onError through the catch below.
                            throw new IOException("HTTP error: " + response.code);
                        }
                        JSONObject respJson = new JSONObject(response.body.string());
                        // JSON-RPC errors arrive with a successful HTTP status, so the body must
                        // be checked as well.
                        if (respJson.has("error")) {
                            JSONObject err = respJson.getJSONObject("error");
                            callback.onError(new Exception("Odoo Auth Error: " + err.toString()));
                            return;
                        }
                        // A missing, false or non-numeric result reads as 0 and is reported as
                        // rejected credentials.
                        int uid = respJson.optInt("result", 0);
                        if (uid <= 0) {
                            callback.onError(new Exception("Authentication failed: Invalid credentials or database name"));
                            return;
                        }
                        // Only positive uids are cached, which keeps the cache-hit check above
                        // consistent.
                        uidCache.put(cacheKey, uid);
                        callback.onSuccess(uid);
                    } catch (Exception e) {
                        callback.onError(e);
                    }
                }
            });

        } catch (Exception e) {
            callback.onError(e);
        }
    }

    /**
     * The positional order db, uid, password, model, method, args, kwargs must be kept. args is
     * the positional argument list passed on to the model method.
     */
    private JSONObject buildExecuteKw(OdooCalendarEventResource.OdooConfig config, int uid, String model, String method, JSONArray args, JSONObject kwargs) throws JSONException {
        JSONObject jsonRpc = new JSONObject();
        jsonRpc.put("jsonrpc", "2.0");
        jsonRpc.put("method", "call");
        jsonRpc.put("id", rpcIdCounter.incrementAndGet());

        JSONObject params = new JSONObject();
        params.put("service", "object");
        params.put("method", "execute_kw");
        JSONArray callArgs = new JSONArray();
        callArgs.put(config.db);
        callArgs.put(uid);
        callArgs.put(config.password);
        callArgs.put(model);
        callArgs.put(method);
        callArgs.put(args);
        callArgs.put(kwargs);
        params.put("args", callArgs);

        jsonRpc.put("params", params);
        return jsonRpc;
    }

    /**
     * Fetches events from the designated Odoo calendar using structured domain filters.
     */
    private void fetchOdooEvents(OdooCalendarEventResource.OdooConfig config, int uid, Room room, org.joda.time.DateTime start, org.joda.time.DateTime end, IReservationResponseListener listener) {
        try {
            // Both bounds are converted to UTC before formatting, so the window does not depend on
            // the device time zone.
            String startUtc = start.withZone(org.joda.time.DateTimeZone.UTC).toString(OdooCalendarEventResource.ODOO_DATE_FORMAT);
            String endUtc = end.withZone(org.joda.time.DateTimeZone.UTC).toString(OdooCalendarEventResource.ODOO_DATE_FORMAT);

            // Build search domain filter: stop >= startUtc AND start <= endUtc
            JSONArray domain = new JSONArray();
            // This is an overlap test: an event matches if it ends at or after the window start
            // and starts at or before the window end. With a window of 10:00–12:00, an event from
            // 9:00 to 10:30 matches.
            JSONArray stopCondition = new JSONArray().put("stop").put(">=").put(startUtc);
            JSONArray startCondition = new JSONArray().put("start").put("<=").put(endUtc);
            // Domain terms given without an explicit operator are combined with AND.
            domain.put(stopCondition);
            domain.put(startCondition);

            // Optional partner filter
            if (config.partnerId > 0) {
                // Keeps only events whose attendees include the configured partner. It is skipped
                // when partnerId is 0 or negative.
                JSONArray pc = new JSONArray().put("partner_ids").put("in").put(new JSONArray().put(config.partnerId));
                domain.put(pc);
            }

            // List of fields to fetch
            JSONArray fields = new JSONArray();
            fields.put("id");
            fields.put("name");
            fields.put("start");
            fields.put("stop");
            fields.put("description");
            fields.put("user_id");
            fields.put("partner_ids");

            JSONObject kwargs = new JSONObject();
            kwargs.put("fields", fields);
            // Results come back sorted by start time.
            kwargs.put("order", "start asc");

            // search_read takes the domain as its only positional argument, hence the extra
            // wrapping array.
            JSONObject params = buildExecuteKw(config, uid, "calendar.event", "search_read", new JSONArray().put(domain), kwargs);

            RequestBuilder requestBuilder = new RequestBuilder((byte) 1);
            requestBuilder.url(config.getJsonRpcUrl());
            requestBuilder.method("POST", RequestBody.create(params.toString(), JSON_MEDIA_TYPE));
            Request2 request = new Request2(requestBuilder);

            new HttpCallTask(httpClient, request).enqueue(new OdooCalendarIntentService$3(this, listener, room));

        } catch (Exception e) {
            mainThreadHandler.post(() -> listener.error(e));
        }
    }

    /**
     * Creates, updates or deletes an Odoo calendar event via execute_kw.
     */
    private void executeEventMutation(OdooCalendarEventResource.OdooConfig config, int uid, Reservation reservation, boolean isDelete, IReservationResponseListener listener) {
        try {
            // A reservation with no id is created. Otherwise its original id must parse as an Odoo
            // integer id.
            boolean isNew = reservation.getId() == null;
            String method;
            JSONArray args = new JSONArray();
            JSONObject kwargs = new JSONObject();

            if (isDelete) {
                method = "unlink";
                // unlink takes a list of ids. A non-numeric original id throws, and the listener
                // gets the error through the catch.
                int idInt = Integer.parseInt(Reservation.getOriginalId(reservation.getId()));
                args.put(new JSONArray().put(idInt));
            } else if (isNew) {
                method = "create";
                OdooCalendarEventResource resource = new OdooCalendarEventResource(reservation);
                JSONObject vals = resource.getExternalEntity();

                // Attach the configured partner to the new event
                if (config.partnerId > 0) {
                    // Command 4 links the existing partner to the event without removing other
                    // attendees.
                    JSONArray pIdCmd = new JSONArray().put(4).put(config.partnerId);
                    vals.put("partner_ids", new JSONArray().put(pIdCmd));
                }

                args.put(new JSONArray().put(vals));
            } else {
                // write takes the id list first, then the values to change.
                method = "write";
                int idInt = Integer.parseInt(Reservation.getOriginalId(reservation.getId()));
                OdooCalendarEventResource resource = new OdooCalendarEventResource(reservation);
                JSONObject vals = resource.getExternalEntity();

                args.put(new JSONArray().put(idInt));
                args.put(vals);
            }

            JSONObject params = buildExecuteKw(config, uid, "calendar.event", method, args, kwargs);

            RequestBuilder requestBuilder = new RequestBuilder((byte) 1);
            requestBuilder.url(config.getJsonRpcUrl());
            requestBuilder.method("POST", RequestBody.create(params.toString(), JSON_MEDIA_TYPE));
            Request2 request = new Request2(requestBuilder);

            // The callback writes the assigned id back on create and stores the reservation
            // locally.
            new HttpCallTask(httpClient, request).enqueue(new OdooCalendarIntentService$5(this, listener, isNew, reservation));

        } catch (Exception e) {
            mainThreadHandler.post(() -> listener.error(e));
        }
    }
}
