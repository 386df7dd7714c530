/*
 * Connects room reservations to an Odoo calendar over JSON-RPC: it reads the events that overlap a
 * time window, and it creates, updates or deletes single events. Each public operation starts a
 * new thread, gets an Odoo user ID from authenticate (reusing a static cache), then sends an
 * object/execute_kw call on calendar.event through OkHttp's asynchronous queue. Small static
 * callback classes carry each request's parameters across these asynchronous hops. Auth callbacks
 * start the fetch or the mutation, and response callbacks parse the reply. Results and errors
 * reach the listener on the main thread through the shared Handler, while rpcIdCounter and
 * uidCache are static and shared by every instance.
 */
package rs.brivirio.tiger.Calendar.Odoo;

import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;

import java.util.concurrent.ConcurrentHashMap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.joda.time.DateTime;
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

import unnamed.ExceptionThrowers;

/**
 * Odoo calendar integration using the JSON-RPC 2.0 protocol.
 * Authenticates against the configured Odoo database and reads, creates,
 * updates and deletes Odoo calendar events.
 */
public class OdooCalendarIntentService extends ExternalCalendarIntentService<OdooCalendarEventResource> {

    /**
     * Passed to the base constructor and returned by getTag.
     */
    private static final String TAG = "OdooCalendarService";
    private static final MediaType JSON_MEDIA_TYPE;

    static {
        // Stays null if the media type cannot be parsed
        MediaType mediaType = null;
        try {
            // The parsed value is used as the content type of every JSON-RPC request body built
            // below.
            mediaType = MediaType.get("application/json; charset=utf-8");
        } catch (IllegalArgumentException e) {
        }
        // The final field is assigned once, outside the try, so the static initializer assigns it
        // exactly once even when parsing throws.
        JSON_MEDIA_TYPE = mediaType;
    }

    /**
     * One OkHttp client per service instance, with default settings, carries the authenticate,
     * search_read and mutation calls.
     */
    private final OkHttpClient httpClient;
    /**
     * Bound to the main looper, so every listener.success and listener.error posted through it
     * runs on the UI thread.
     */
    private final Handler mainThreadHandler;

    // Increment RPC Request ID for each distinct JSON-RPC call
    private static final AtomicInteger rpcIdCounter = new AtomicInteger(1);

    // In-memory cache of Odoo user IDs, keyed by "hostUrl|db|user".
    private static final ConcurrentHashMap<String, Integer> uidCache = new ConcurrentHashMap<>();

    public OdooCalendarIntentService() {
        // The tag doubles as the name given to the base service.
        super(TAG);
        this.httpClient = new OkHttpClient.Builder().build();
        this.mainThreadHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public String getTokenUrl() {
        return "";
    }

    @Override
    public void getOAuthToken(ITokenResponseListener listener) {
        // Reports success at once with a new OAuthToken, because this integration authenticates
        // through the JSON-RPC authenticate call on each operation rather than through a token.
        listener.success(new OAuthToken());
    }

    @Override
    public String getApiUrl() {
        return "";
    }

    @Override
    public String getDateFormat() {
        return "";
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void getReservationsWithPagination(OAuthToken token, Room room, String skipToken, IReservationPaginationResponseListener listener) {
        // No pagination for Odoo
    }

    // Each operation runs on its own background thread

    @Override
    public void getReservations(Room room, org.joda.time.DateTime start, org.joda.time.DateTime end, IReservationResponseListener listener) {
        // A null bound falls back to a default window. Called at time T with both bounds null, the
        // query covers T minus 1 day to T plus 15 days.
        DateTime finalStart = start == null ? DateTime.now().minusDays(1) : start;
        DateTime finalEnd = end == null ? DateTime.now().plusDays(15) : end;

        // Runs on a fresh thread, so the caller returns before any network or config work starts.
        // The listener is later called back on the main thread.
        new Thread(() -> getReservationsInternal(room, finalStart, finalEnd, listener)).start();
    }

    @Override
    public void insertReservation(Reservation reservation, IReservationResponseListener listener) {
        // Same threading as getReservations: the state check, the free-room check and the auth
        // step all run off the caller's thread.
        new Thread(() -> insertReservationInternal(reservation, listener)).start();
    }

    // Entry points used by the callback classes

    public static Handler getMainThreadHandler(OdooCalendarIntentService service) {
        // The nested static callback classes reach the service's handler and private methods only
        // through these static entry points.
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
            // Connection settings are built from the room's exchange ID. Any exception from that
            // step or from starting authentication lands in the catch below.
            OdooCalendarEventResource.OdooConfig config = new OdooCalendarEventResource.OdooConfig(room.getExchangeId());
            authenticate(config, new FetchAuthCallback(this, config, room, start, end, listener));
        } catch (Exception e) {
            // Errors are posted, so the listener always sees them on the main thread, even though
            // this code runs on a background thread.
            mainThreadHandler.post(() -> listener.error(e));
        }
    }

    private void insertReservationInternal(Reservation reservation, IReservationResponseListener listener) {
        try {
            boolean isDelete = false;
            // State 2 becomes a delete only when the start time is missing or is at most one
            // minute in the past. A start 30 s ago gives 30000 ≤ 60000, so it is deleted. A start
            // 5 min ago gives 300000 > 60000, so it falls through to create or update. A future
            // start gives a negative difference, so it is deleted.
            if (reservation.getState() == 2) {
                if (reservation.getStartDateInGMT() == null || System.currentTimeMillis() - reservation.getStartDateInGMT().getTime() <= DateUtils.MINUTE_IN_MILLIS) {
                    isDelete = true;
                }
            }

            if (!isDelete) {
                // Availability is checked only for creates and updates. A conflict throws, and the
                // catch reports it to the listener.
                throwErrorIfRoomIsNotFree(reservation);
            }

            OdooCalendarEventResource.OdooConfig config = new OdooCalendarEventResource.OdooConfig(reservation.getRoom().getExchangeId());
            final boolean finalIsDelete = isDelete;
            // The mutation itself is sent from MutationAuthCallback once a user ID is available.
            authenticate(config, new MutationAuthCallback(this, config, reservation, finalIsDelete, listener));
        } catch (Exception e) {
            mainThreadHandler.post(() -> listener.error(e));
        }
    }

    // ==========================================
    // JSON-RPC Connectors and Helper Operations
    // ==========================================

    interface IOdooAuthCallback {
        /**
         * Receives a positive Odoo user ID. It may run on the calling thread after a cache hit, or
         * on an OkHttp thread after a network call.
         */
        void onSuccess(int uid);
        /**
         * Receives network, HTTP, JSON-RPC or credential failures; the implementations post them
         * to the main thread.
         */
        void onError(Exception e);
    }

    /**
     * Authenticates against Odoo to obtain the user ID. Successful results are cached.
     */
    private void authenticate(OdooCalendarEventResource.OdooConfig config, final IOdooAuthCallback callback) {
        // Different hosts, databases or users get separate cache entries.
        String cacheKey = config.hostUrl + "|" + config.db + "|" + config.user;
        Integer cachedUid = uidCache.get(cacheKey);
        // A cache hit calls back synchronously, with no network request. Only positive IDs are
        // ever stored, so this check guards against a missing entry.
        if (cachedUid != null && cachedUid > 0) {
            callback.onSuccess(cachedUid);
            return;
        }

        try {
            JSONObject jsonRpc = new JSONObject();
            jsonRpc.put("jsonrpc", "2.0");
            jsonRpc.put("method", "call");
            // Each request gets a fresh ID from the shared counter. The counter starts at 1, so
            // the first request sent uses 2.
            jsonRpc.put("id", rpcIdCounter.incrementAndGet());

            JSONObject params = new JSONObject();
            params.put("service", "common");
            params.put("method", "authenticate");
            JSONArray args = new JSONArray();
            args.put(config.db);
            args.put(config.user);
            args.put(config.password);
            // The four positional arguments are database, login, password and an empty JSON
            // object.
            args.put(new JSONObject());
            params.put("args", args);

            jsonRpc.put("params", params);

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(config.getJsonRpcUrl());
            requestBuilder.method("POST", RequestBody.create(jsonRpc.toString(), JSON_MEDIA_TYPE));
            Request request = requestBuilder.build();

            // enqueue returns at once, and OkHttp calls one of the two methods below on its own
            // worker thread.
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onError(e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        if (!response.isSuccessful()) {
                            response.close();
                            // The response is closed before throwing. The throw is caught below
                            // and turned into callback.onError, like every other failure in this
                            // method.
                            throw new IOException("HTTP error: " + response.code());
                        }
                        JSONObject respJson = new JSONObject(response.body().string());
                        // A JSON-RPC error object means the call reached Odoo but failed there.
                        // Its JSON text is put into the exception message.
                        if (respJson.has("error")) {
                            JSONObject err = respJson.getJSONObject("error");
                            callback.onError(new Exception("Odoo Auth Error: " + err.toString()));
                            return;
                        }
                        // A non-numeric result, or no result, falls back to 0, so a rejected login
                        // ends in the credential error below rather than in success.
                        int uid = respJson.optInt("result", 0);
                        if (uid <= 0) {
                            callback.onError(new Exception("Authentication failed: Invalid credentials or database name"));
                            return;
                        }
                        // Only a positive user ID is cached, so a failed login is retried on the
                        // next operation.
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
     * Builds the JSON-RPC envelope for object/execute_kw. Positional order is database, user ID,
     * password, model, method, method args and kwargs. Each call takes a new ID from rpcIdCounter.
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
            // Both bounds are converted to UTC before formatting, so the filter values do not
            // depend on the device's time zone.
            String startUtc = start.withZone(org.joda.time.DateTimeZone.UTC).toString(OdooCalendarEventResource.ODOO_DATE_FORMAT);
            String endUtc = end.withZone(org.joda.time.DateTimeZone.UTC).toString(OdooCalendarEventResource.ODOO_DATE_FORMAT);

            // Build search domain filter: stop >= startUtc AND start <= endUtc
            JSONArray domain = new JSONArray();
            // Together these two conditions select every event that overlaps the window. For a
            // 10:00–12:00 window, an event from 09:00 to 10:30 matches, while one from 12:30 to
            // 13:00 fails the start condition.
            JSONArray stopCondition = new JSONArray().put("stop").put(">=").put(startUtc);
            JSONArray startCondition = new JSONArray().put("start").put("<=").put(endUtc);
            domain.put(stopCondition);
            domain.put(startCondition);

            // Optional partner filter
            if (config.partnerId > 0) {
                // Added only when a partner ID is configured, as partner_ids in [partnerId], so
                // only events involving that partner are returned.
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
            // Events come back sorted by start time ascending, and that order is kept in the list
            // given to the listener.
            kwargs.put("order", "start asc");

            // search_read takes the domain as its first positional argument, so the domain is
            // wrapped in one more array.
            JSONObject params = buildExecuteKw(config, uid, "calendar.event", "search_read", new JSONArray().put(domain), kwargs);

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(config.getJsonRpcUrl());
            requestBuilder.method("POST", RequestBody.create(params.toString(), JSON_MEDIA_TYPE));
            Request request = requestBuilder.build();

            // Parsing, filtering and reporting happen in FetchResponseCallback on an OkHttp
            // thread.
            httpClient.newCall(request).enqueue(new FetchResponseCallback(this, listener, room));

        } catch (Exception e) {
            mainThreadHandler.post(() -> listener.error(e));
        }
    }

    /**
     * Creates, updates or deletes an Odoo calendar event via execute_kw.
     */
    private void executeEventMutation(OdooCalendarEventResource.OdooConfig config, int uid, Reservation reservation, boolean isDelete, IReservationResponseListener listener) {
        try {
            // A reservation with no ID has never been stored in Odoo. The delete branch is checked
            // first, though, so isNew decides only between create and write.
            boolean isNew = reservation.getId() == null;
            String method;
            JSONArray args = new JSONArray();
            JSONObject kwargs = new JSONObject();

            if (isDelete) {
                method = "unlink";
                // Reservation IDs are composite, and getOriginalId extracts the Odoo part. A
                // non-numeric part throws NumberFormatException, which the catch reports to the
                // listener.
                int idInt = Integer.parseInt(Reservation.getOriginalId(reservation.getId()));
                // unlink receives one positional argument, the list of record IDs, so the args
                // become [[id]].
                args.put(new JSONArray().put(idInt));
            } else if (isNew) {
                method = "create";
                OdooCalendarEventResource resource = new OdooCalendarEventResource(reservation);
                // Field values for the event come from the reservation through
                // OdooCalendarEventResource.
                JSONObject vals = resource.getExternalEntity();

                // Attach the configured partner to the new event
                if (config.partnerId > 0) {
                    JSONArray pIdCmd = new JSONArray().put(4).put(config.partnerId);
                    // With a configured partner, partner_ids is set to [[4, partnerId]], replacing
                    // whatever partner_ids the resource produced.
                    vals.put("partner_ids", new JSONArray().put(pIdCmd));
                }

                // create's positional argument is a list holding one values object, so the args
                // become [[vals]].
                args.put(new JSONArray().put(vals));
            } else {
                method = "write";
                int idInt = Integer.parseInt(Reservation.getOriginalId(reservation.getId()));
                OdooCalendarEventResource resource = new OdooCalendarEventResource(reservation);
                JSONObject vals = resource.getExternalEntity();

                // write takes the ID list and then the values, so the args become [[id], vals].
                args.put(new JSONArray().put(idInt));
                args.put(vals);
            }

            // No keyword arguments are needed for these methods, so kwargs stays an empty object.
            JSONObject params = buildExecuteKw(config, uid, "calendar.event", method, args, kwargs);

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(config.getJsonRpcUrl());
            requestBuilder.method("POST", RequestBody.create(params.toString(), JSON_MEDIA_TYPE));
            Request request = requestBuilder.build();

            // isNew is passed along so the response handler knows whether to assign the ID
            // returned by create.
            httpClient.newCall(request).enqueue(new MutationResponseCallback(this, listener, isNew, reservation));

        } catch (Exception e) {
            mainThreadHandler.post(() -> listener.error(e));
        }
    }

    /**
     * Keeps the fetch parameters across the asynchronous auth step. The fetch starts on whichever
     * thread authenticate calls back on, while auth errors are posted to the main thread.
     */
    static class FetchAuthCallback implements OdooCalendarIntentService.IOdooAuthCallback {
        final OdooCalendarIntentService service;
        final OdooCalendarEventResource.OdooConfig config;
        final Room room;
        final DateTime start;
        final DateTime end;
        final IReservationResponseListener listener;

        public FetchAuthCallback(
            OdooCalendarIntentService svc,
            OdooCalendarEventResource.OdooConfig cfg,
            Room room,
            DateTime start,
            DateTime end,
            IReservationResponseListener listener
        ) {
            service = svc;
            config = cfg;
            this.room = room;
            this.start = start;
            this.end = end;
            this.listener = listener;
        }

        @Override
        public void onSuccess(int uid) {
            OdooCalendarIntentService.runFetchOdooEvents(service, config, uid, room, start, end, listener);
        }

        @Override
        public void onError(Exception e) {
            OdooCalendarIntentService.getMainThreadHandler(service).post(() -> FetchAuthCallback.reportError(listener, e));
        }

        private static void reportError(IReservationResponseListener listener, Exception e) {
            listener.error(e);
        }
    }

    /**
     * Turns a search_read reply into Reservation objects for the room. It runs on an OkHttp thread
     * and posts every outcome to the main thread.
     */
    static class FetchResponseCallback implements Callback {
        final OdooCalendarIntentService service;
        final IReservationResponseListener listener;
        final Room room;

        public FetchResponseCallback(OdooCalendarIntentService svc, IReservationResponseListener listener, Room room) {
            service = svc;
            this.listener = listener;
            this.room = room;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            OdooCalendarIntentService.getMainThreadHandler(service).post(() -> FetchResponseCallback.reportFailure(listener, e));
        }

        private static void reportFailure(IReservationResponseListener listener, IOException e) {
            listener.error(e);
        }

        @Override
        public void onResponse(Call call, Response response) {
            try {
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("HTTP error: " + response.code());
                }
                // The body is read into a string once; a body that is not valid JSON throws, and
                // the catch below reports it.
                JSONObject respJson = new JSONObject(response.body().string());
                if (respJson.has("error")) {
                    // The parsed reply is captured, so the error is built on the main thread from
                    // the same object.
                    OdooCalendarIntentService.getMainThreadHandler(service).post(() -> FetchResponseCallback.reportApiError(listener, respJson));
                    return;
                }

                // A missing or non-array result gives null. The loop is then skipped, and an empty
                // list is reported as success.
                JSONArray results = respJson.optJSONArray("result");
                ArrayList<Reservation> reservationsList = new ArrayList<>();
                // The device type decides, for each event, whether to keep it.
                DeviceInfo info = new DeviceInfo();

                if (results != null) {
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject item = results.getJSONObject(i);
                        OdooCalendarEventResource resource = new OdooCalendarEventResource(item, room);

                        // An overview-screen device keeps every event in the window, while any
                        // other device keeps only events for which isUpcoming is true.
                        if (info.getDeviceType().equals("overview-screen")) {
                            reservationsList.add(resource.getReservation());
                        } else if (resource.isUpcoming()) {
                            reservationsList.add(resource.getReservation());
                        }
                    }
                }

                // The finished list is handed over on the main thread, after the whole reply has
                // been parsed.
                OdooCalendarIntentService.getMainThreadHandler(service).post(() -> FetchResponseCallback.reportSuccess(listener, reservationsList));

            } catch (Exception e) {
                // HTTP failures, JSON parse errors and errors thrown while building a resource are
                // all reported through this path.
                OdooCalendarIntentService.getMainThreadHandler(service).post(() -> FetchResponseCallback.reportResponseError(listener, e));
            }
        }

        private static void reportApiError(IReservationResponseListener listener, JSONObject respJson) {
            try {
                // The listener gets a plain Exception whose message is the JSON text of the error
                // object.
                listener.error(new Exception(respJson.getJSONObject("error").toString()));
            } catch (JSONException e) {
                ExceptionThrowers.rethrow(e);
            }
        }

        private static void reportSuccess(IReservationResponseListener listener, ArrayList<Reservation> reservationsList) {
            listener.success(reservationsList);
        }

        private static void reportResponseError(IReservationResponseListener listener, Exception e) {
            listener.error(e);
        }
    }

    /**
     * Keeps the mutation parameters across the asynchronous auth step. The mutation is sent once a
     * user ID arrives, and auth failures are posted to the main thread.
     */
    static class MutationAuthCallback implements OdooCalendarIntentService.IOdooAuthCallback {
        final OdooCalendarIntentService service;
        final OdooCalendarEventResource.OdooConfig config;
        final Reservation reservation;
        final boolean isDelete;
        final IReservationResponseListener listener;

        public MutationAuthCallback(
            OdooCalendarIntentService svc,
            OdooCalendarEventResource.OdooConfig cfg,
            Reservation reservation,
            boolean isDelete,
            IReservationResponseListener listener
        ) {
            service = svc;
            config = cfg;
            this.reservation = reservation;
            this.isDelete = isDelete;
            this.listener = listener;
        }

        @Override
        public void onSuccess(int uid) {
            OdooCalendarIntentService.runExecuteEventMutation(service, config, uid, reservation, isDelete, listener);
        }

        @Override
        public void onError(Exception e) {
            OdooCalendarIntentService.getMainThreadHandler(service).post(() -> MutationAuthCallback.reportError(listener, e));
        }

        private static void reportError(IReservationResponseListener listener, Exception e) {
            listener.error(e);
        }
    }

    /**
     * Handles the reply to create, write or unlink. On success it assigns an ID to new records,
     * saves the reservation locally and reports a one-element list on the main thread.
     */
    static class MutationResponseCallback implements Callback {
        final OdooCalendarIntentService service;
        final IReservationResponseListener listener;
        final boolean isNew;
        final Reservation reservation;

        public MutationResponseCallback(
            OdooCalendarIntentService svc,
            IReservationResponseListener listener,
            boolean isNew,
            Reservation reservation
        ) {
            service = svc;
            this.listener = listener;
            this.isNew = isNew;
            this.reservation = reservation;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            OdooCalendarIntentService.getMainThreadHandler(service).post(() -> MutationResponseCallback.reportFailure(listener, e));
        }

        private static void reportFailure(IReservationResponseListener listener, IOException e) {
            listener.error(e);
        }

        @Override
        public void onResponse(Call call, Response response) {
            try {
                if (!response.isSuccessful()) {
                    response.close();
                    // As in authenticate, the response is closed before the exception, which the
                    // catch below reports.
                    throw new IOException("HTTP error: " + response.code());
                }
                JSONObject respJson = new JSONObject(response.body().string());
                if (respJson.has("error")) {
                    OdooCalendarIntentService.getMainThreadHandler(service).post(() -> MutationResponseCallback.reportApiError(listener, respJson));
                    return;
                }

                // If new record, register the assigned Odoo integer ID
                if (isNew) {
                    // get throws when the reply has no result, and that exception reaches the
                    // catch below. create may return one integer ID or an array of IDs, and in the
                    // array case only the first is used. Any other type leaves the ID at 0.
                    Object resultId = respJson.get("result");
                    int idInt = 0;
                    if (resultId instanceof Integer) {
                        idInt = (int) resultId;
                    } else if (resultId instanceof JSONArray) {
                        idInt = ((JSONArray) resultId).getInt(0);
                    }
                    // The local ID combines the Odoo ID with the room ID. A reply of 42 for a new
                    // event makes an ID built from "42" and the room's ID.
                    reservation.setId(Reservation.generateId(String.valueOf(idInt), reservation.getRoom().getId()));
                }

                // The listener receives a list that always holds just this reservation, including
                // after deletes.
                ArrayList<Reservation> reservationsList = new ArrayList<>();
                reservationsList.add(reservation);

                // Store the reservation in the local database
                DatabaseExecutor.execute(DatabaseExecutor.Priority.NORMAL, () -> {
                    try {
                        Utils.getDatabaseHelper(App.getContext()).getDaoObject(Reservation.class).createOrUpdate(reservation);
                    } catch (Exception ignored) {
                    }
                });

                OdooCalendarIntentService.getMainThreadHandler(service).post(() -> MutationResponseCallback.reportSuccess(listener, reservationsList));

            } catch (Exception e) {
                OdooCalendarIntentService.getMainThreadHandler(service).post(() -> MutationResponseCallback.reportResponseError(listener, e));
            }
        }

        private static void reportApiError(IReservationResponseListener listener, JSONObject respJson) {
            try {
                // The listener gets a plain Exception whose message is the JSON text of the error
                // object.
                listener.error(new Exception(respJson.getJSONObject("error").toString()));
            } catch (JSONException e) {
                ExceptionThrowers.rethrow(e);
            }
        }

        private static void reportSuccess(IReservationResponseListener listener, ArrayList<Reservation> reservationsList) {
            listener.success(reservationsList);
        }

        private static void reportResponseError(IReservationResponseListener listener, Exception e) {
            listener.error(e);
        }
    }
}
