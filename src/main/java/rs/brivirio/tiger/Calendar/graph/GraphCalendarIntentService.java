/*
 * Reads and writes room calendar events through the Graph REST endpoints for the external-calendar
 * service base class. Each network operation first calls getOAuthToken. That method reuses the
 * token cached in shared preferences while enough lifetime remains; otherwise it runs a
 * refresh-token grant through refreshGraphOAuthToken and saves the result. getReservations builds
 * a calendarView URL for a time window, then follows each response's nextLink page by page,
 * collecting reservations before calling the caller's listener once. insertReservation creates or
 * patches a single event and stores it locally. All requests are queued asynchronously, so results
 * arrive only through listener callbacks.
 */
package rs.brivirio.tiger.Calendar.graph;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.Calendar.ExternalCalendarIntentService;
import rs.brivirio.tiger.Calendar.IReservationPaginationResponseListener;
import rs.brivirio.tiger.Calendar.IReservationResponseListener;
import rs.brivirio.tiger.Calendar.OAuthToken;
import rs.brivirio.tiger.Common.Utils;
import rs.brivirio.tiger.Helpers.ApiStatsManager;
import rs.brivirio.tiger.Helpers.DatabaseExecutor;
import rs.brivirio.tiger.Models.Reservation;
import rs.brivirio.tiger.Models.Room;

import unnamed.AppLogger;
import unnamed.CalendarDefaults;
import unnamed.NetworkResponseException;
import unnamed.ResourceIds;
import unnamed.StringUtil;

/**
 * Typed on GraphCalendarEventResource so the inherited externalCalendarResourceToReservation turns
 * these event objects into Reservation instances.
 */
public class GraphCalendarIntentService extends ExternalCalendarIntentService<GraphCalendarEventResource>
{
    /**
     * Serves as the log tag and is also passed to the base constructor as the service name.
     */
    private static final String TAG = GraphCalendarIntentService.class.getSimpleName();

    public GraphCalendarIntentService()
    {
        super(TAG);
    }

    public static String getLogTag()
    {
        return TAG;
    }

    /**
     * Static entry point that delegates to the private parser; the page callback in
     * getReservationsWithPagination passes GraphCalendarIntentService.this as service.
     */
    public static List parseReservationList(final GraphCalendarIntentService service, final JSONObject json, final Room room) throws JSONException
    {
        return service.responseToReservationList(json, room);
    }

    /**
     * Static counterpart to the private room-name check, called from the same page callback before
     * the reservations are parsed.
     */
    public static void updateRoomNameFromResponse(final GraphCalendarIntentService service, final JSONObject json, final Room room) {
        service.updateRoomNameIfNecessary(json, room);
    }

    @Override
    public String getTag()
    {
        // Uses the runtime class name, unlike TAG, so a subclass reports its own name;
        // refreshGraphOAuthToken tags its queued request with this value.
        return getClass().getSimpleName();
    }

    @Override
    public String getApiUrl()
    {
        return null;
    }

    @Override
    public String getTokenUrl()
    {
        // The token endpoint comes from app string resources and is the POST target of
        // refreshGraphOAuthToken.
        return App.getStringFromValues(ResourceIds.MS_REFRESH_TOKEN_URL);
    }

    @Override
    public String getDateFormat()
    {
        // The literal Z is correct only because callers shift times to GMT first; for example,
        // 14:30 in a +02:00 zone is converted to 12:30 GMT and then printed with the Z suffix.
        return "yyyy-MM-dd'T'HH:mm:ss'Z'";
    }

    private List<Reservation> responseToReservationList(JSONObject json, Room room) throws JSONException
    {
        // The page's events sit under "value"; if that key is absent, arrayJson is null and
        // length() throws, which the page callback catches and sends to listener.error.
        JSONArray arrayJson = json.optJSONArray("value");
        final List<GraphCalendarEventResource> eventList = new ArrayList<>();

        for (int idx = 0; idx < arrayJson.length(); idx++)
        {
            GraphCalendarEventResource reservation = new GraphCalendarEventResource(arrayJson.optJSONObject(idx), room);

            // Overview screens keep every event in the fetched window, including ones already
            // past; other devices keep only events for which isUpcoming returns true.
            if(deviceInfo.getDeviceType().equals("overview-screen"))
            {
                eventList.add(reservation);
                continue;
            }

            if (reservation.isUpcoming())
                eventList.add(reservation);
        }

        // The filtered events are converted to Reservation objects by the base class.
        return externalCalendarResourceToReservation(eventList);
    }

    /**
     * Scans each event's locations for one whose uniqueId equals the room's exchange id, and hands
     * that location's displayName to the String overload. The break leaves only the inner loop, so
     * each later event that also lists the room triggers another call. Any exception, such as a
     * missing locations array, is logged here rather than propagated, so it does not fail the
     * reservation fetch.
     */
    private void updateRoomNameIfNecessary(final JSONObject json, final Room room)
    {
        AppLogger.info(TAG, "Graph : Check and update room name if remote and local naming varies : [%s]", room.toString());
        try {
            JSONArray arrayJson = json.optJSONArray("value");

            // An empty page carries no locations, so there is nothing to compare.
            if (!(arrayJson.length() > 0)) {
                return;
            }

            for (int idx = 0; idx < arrayJson.length(); idx++) {
                JSONArray locationArray = arrayJson.optJSONObject(idx).optJSONArray("locations");
                for (int locationIdx = 0; locationIdx < locationArray.length(); locationIdx++) {
                    final String roomId = locationArray.optJSONObject(locationIdx).optString("uniqueId");
                    final String responseRoomName = locationArray.optJSONObject(locationIdx).optString("displayName");
                    if (roomId != null && roomId.equals(room.getExchangeId())) {
                        this.updateRoomNameIfNecessary(responseRoomName, room);
                        break;
                    } else {
                        AppLogger.debug(TAG,
                                "Found another room with name current room id : [%s]   response room id: [%s] and response room name: [%s]",
                                room.getExchangeId(),
                                roomId,
                                responseRoomName);
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.error(TAG, "Failed to obtain room name : Error : [%s]", e.getMessage());
        }
    }

    @Override
    public void getOAuthToken(final ITokenResponseListener listener)
    {
        OAuthToken oAuthToken  = new OAuthToken();
        // After loading, the token is reused only while its expiry timestamp minus now is at least
        // OAuthToken.getJitter(). For example, with a jitter of 300, a remaining lifetime of 1000
        // reuses it and a remaining lifetime of 200 forces a refresh.
        oAuthToken.populateFromSharedPreferences();

        // Return oAuthToken if still valid
        if((oAuthToken.getAccessExpiryTimestamp() - Utils.getCurrentUnixTimestamp()) >= OAuthToken.getJitter())
        {
            listener.success(oAuthToken);
            return;
        }

        AppLogger.info(TAG, "Fetching new token");
        //Otherwise renew token
        String refreshToken = getPreferenceStore().getValue("refresh_token");
        // refreshGraphOAuthToken throws immediately when any part is empty, such as when no
        // refresh_token is stored. That exception leaves this method directly instead of reaching
        // the listener.
        refreshGraphOAuthToken
        (
                App.getStringFromValues(ResourceIds.MS_CLIENT_ID),
                refreshToken,
                App.getStringFromValues(ResourceIds.MS_GRANT_TYPE),
                App.getStringFromValues(ResourceIds.MS_SCOPE),
                new ITokenResponseListener()
                {
                    @Override
                    public void success(OAuthToken oAuthToken)
                    {
                        // Saving here lets the next populateFromSharedPreferences reuse this token
                        // until it nears expiry.
                        oAuthToken.saveToSharedPreferences();
                        AppLogger.info(TAG, "Fetched new token");
                        listener.success(oAuthToken);
                    }

                    @Override
                    public void error(Exception ex)
                    {
                        AppLogger.error(TAG, "Fetching new token : Error : [%s] ", ex.getMessage());
                        listener.error(ex);
                    }
                }
        );

    }


    @Override
    public void getReservations(final Room room, final DateTime startDate, final DateTime endDate, final IReservationResponseListener listener)
    {
        // Shared by every page callback through the closure, so listener.success receives all
        // pages as one list.
        final List<Reservation> reservationsResponseList = new ArrayList<>();

        getOAuthToken(new ITokenResponseListener() {
            @Override
            public void success(final OAuthToken token) {
                try
                {
                    // Base URL is the calendarView of the room's mailbox. It is held in a
                    // one-element array so the query string can be appended while the variable
                    // stays final.
                    final String[] nextPageUrl = {"https://graph.microsoft.com/v1.0/users/" + room.getExchangeId()
                            + "/calendar/calendarView" };

                    // An explicit window is converted to GMT to match the literal Z in the format,
                    // and asks for up to 200 events per page. If only one bound is null, neither
                    // branch runs and the URL has no query string.
                    if(startDate != null && endDate != null)
                    {
                        DateTime startTime = startDate.withZone(DateTimeZone.forID("GMT"));
                        DateTime endTime = endDate.withZone(DateTimeZone.forID("GMT"));
                        nextPageUrl[0] = nextPageUrl[0] + "?startDateTime=" + startTime.toString(DateTimeFormat.forPattern( getDateFormat() ) ) +
                                "&endDateTime=" + endTime.toString(DateTimeFormat.forPattern( getDateFormat() ) )+"&top=200";
                    }

                    if(startDate == null && endDate == null)
                    {
                        // With no window given, the start goes back DEFAULT_LOOK_BACK_HOURS on
                        // overview screens and one hour elsewhere, and the end goes
                        // DEFAULT_LOOK_AHEAD_DAYS ahead. For example, a room display with a
                        // look-ahead of 7 fetches from one hour ago to seven days ahead.
                        int interval = deviceInfo.getDeviceType().equals("overview-screen") ?
                                App.getIntFromValues(CalendarDefaults.DEFAULT_LOOK_BACK_HOURS) : 1;

                        DateTime startTime = new DateTime().minusHours(interval)
                                .withZone(DateTimeZone.forID("GMT"));

                        DateTime endTime = new DateTime()
                                .plusDays(App.getIntFromValues(CalendarDefaults.DEFAULT_LOOK_AHEAD_DAYS))
                                .withZone(DateTimeZone.forID("GMT"));


                        nextPageUrl[0] = nextPageUrl[0] + "?startDateTime=" + startTime.toString( DateTimeFormat.forPattern( getDateFormat() ) ) +
                                "&endDateTime=" + endTime.toString( DateTimeFormat.forPattern( getDateFormat() ) )+"&top=200";
                    }

                    // Each page's reservations are appended. A non-empty next link fetches the
                    // next page with the same token and this same listener; otherwise the whole
                    // list is delivered. An error on any page reports only the error, and pages
                    // already collected are not passed on.
                    IReservationPaginationResponseListener listener1 = new IReservationPaginationResponseListener() {
                        @Override
                        public void success(List<Reservation> response, String nextPage) {
                            AppLogger.info(TAG, "Reservation fetch Successful : next page : [%s]", nextPage);
                            reservationsResponseList.addAll(response);
                            if (nextPage != null && !nextPage.isEmpty()) {
                                getReservationsWithPagination(token, room, nextPage, this);
                            } else {
                                listener.success(reservationsResponseList);
                            }
                        }

                        @Override
                        public void error(Exception ex) {
                            listener.error(ex);
                        }
                    };

                    // Starts the chain with the first page; later pages come from the next links.
                    getReservationsWithPagination(token, room, nextPageUrl[0], listener1);
                }
                catch (Exception ex)
                {
                    listener.error(ex);
                }
            }

            @Override
            public void error(Exception ex) {
                listener.error(ex);
            }
        });
    }

    /**
     * Fetches one page with the bearer token and passes its parsed reservations plus the next link
     * to the listener. Failures from the request setup, the parsing, or the Volley error path all
     * end in listener.error.
     */
    @Override
    public void getReservationsWithPagination(final OAuthToken token, final Room room, final String nextPageUrl, final IReservationPaginationResponseListener listener)
    {
        try
        {
            // The one-element array lets the response callback overwrite the URL with the next
            // link.
            final String[] nextPageUrlQuery = {nextPageUrl};
            AppLogger.info(TAG, "Extracted called '%s'", nextPageUrlQuery[0] );
            MSGraphRequestWrapper.callGraphAPIUsingVolley(
                    Request.Method.GET,
                    nextPageUrlQuery[0],
                    null,
                    token.getAccessToken(),
                    new Response.Listener<JSONObject>()
                    {
                        @Override
                        public void onResponse(JSONObject json)
                        {
                            AppLogger.info(TAG, "Reservations fetched for '%s'", room.getExchangeId());
                            // The call is counted as successful as soon as a response arrives; a
                            // later parse failure also records a failed call.
                            ApiStatsManager.recordExternalCalendarCall("graph", true);
                            try
                            {
                                // The null fallback makes a missing next link null, which the
                                // pagination listener treats as the last page.
                                nextPageUrlQuery[0] = json.optString("@odata.nextLink", null);
                                AppLogger.info(TAG, " After fetch Extracted called '%s'", nextPageUrlQuery[0] );
                                // The room name is checked before parsing; its own failures are
                                // logged inside it and do not stop the parse.
                                updateRoomNameFromResponse(
                                        GraphCalendarIntentService.this,
                                        json,
                                        room);

                                listener.success(parseReservationList
                                        (
                                                GraphCalendarIntentService.this,
                                                json,
                                                room
                                        ), nextPageUrlQuery[0]);
                            }
                            catch (Exception ex)
                            {
                                ApiStatsManager.recordExternalCalendarCall("graph", false);
                                listener.error(ex);
                            }
                        }
                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                            try
                            {
                                // handleRoomError runs first. If it throws SQLException, the
                                // listener receives that exception instead of the network error,
                                // and no failed call is recorded.
                                handleRoomError(new Exception(error), room);
                                listener.error(new NetworkResponseException("Failed to fetch reservations for " + room.getExchangeId(), error));
                                ApiStatsManager.recordExternalCalendarCall("graph", false);
                            }
                            catch (SQLException ex)
                            {
                                listener.error(ex);
                            }
                        }
                    }
            );
        } catch (Exception e) {
            listener.error(e);
        }

    }


    /**
     * A reservation without an id is created with POST to the room's events collection. One with
     * an id is patched at events/ followed by Reservation.getOriginalId of that id.
     * throwErrorIfRoomIsNotFree runs before any request, and its exception reaches listener.error
     * through the catch below.
     */
    @Override
    public void insertReservation(final Reservation reservation, final IReservationResponseListener listener)
    {
        getOAuthToken(new ITokenResponseListener()
        {
            @Override
            public void success(OAuthToken token)
            {
                try
                {
                    AppLogger.info(TAG, "Inserting  reservation : Fetched OAuthToken for reservation : %s ", reservation.toString());
                    throwErrorIfRoomIsNotFree(reservation);

                    String url = "https://graph.microsoft.com/v1.0/" + "users/" + reservation.getRoom().getExchangeId() + "/events";

                    MSGraphRequestWrapper.callGraphAPIUsingVolley(
                            reservation.getId() == null? Request.Method.POST : Request.Method.PATCH,
                            reservation.getId() != null? url + "/" + Reservation.getOriginalId(reservation.getId())  : url ,
                            new GraphCalendarEventResource(reservation).getExternalEntity(),
                            token.getAccessToken(),
                            new Response.Listener<JSONObject>()
                            {
                                @Override
                                public void onResponse(JSONObject json)
                                {
                                    try
                                    {
                                        if(reservation.getId() == null)
                                            AppLogger.info(TAG, "Reservation inserted into %s", reservation.getRoom().getExchangeId());
                                        else
                                            AppLogger.info(TAG, "Reservation [%s] inserted into %s", reservation.getId(), reservation.getRoom().getExchangeId());

                                        List<Reservation> reservations = new ArrayList<>();
                                        // Parses the returned event to get the id the service
                                        // holds, then copies it onto the caller's own reservation
                                        // object; this happens for patches too.
                                        Reservation res = new GraphCalendarEventResource(json, reservation.getRoom()).getReservation();
                                        reservation.setId(res.getId());
                                        reservations.add(reservation);
                                        // The database write is handed to DatabaseExecutor at
                                        // NORMAL priority; the listener then receives a
                                        // one-element list holding the updated reservation.
                                        DatabaseExecutor.execute(DatabaseExecutor.Priority.NORMAL, () -> {
                                            getHelper().getDaoObject(Reservation.class).createOrUpdate(reservation);
                                        });
                                        listener.success(reservations);
                                    }
                                    catch (Exception ex)
                                    {
                                        listener.error(ex);
                                    }
                                }
                            },
                            new Response.ErrorListener()
                            {
                                @Override
                                public void onErrorResponse(VolleyError error)
                                {
                                    // The message tells a failed create apart from a failed
                                    // modify, using whether the reservation had an id.
                                    if(reservation.getId() == null)
                                    {
                                        listener.error(new NetworkResponseException("Failed to insert reservation into " + reservation.getRoom().getExchangeId(), error));
                                    }
                                    else
                                    {
                                        listener.error(new NetworkResponseException("Failed to modify reservation [" + reservation.getId() + "] in room " + reservation.getRoom().getExchangeId(), error));
                                    }
                                }
                            }
                    );
                }
                catch (Exception ex)
                {
                    listener.error(ex);
                }
            }

            @Override
            public void error(Exception ex)
            {
                listener.error(ex);
            }

        });

    }

    /**
     * Posts a refresh-token grant to the token endpoint. The empty-argument check throws to the
     * caller before anything is queued; later failures go to listener.error.
     */
    public void refreshGraphOAuthToken(
            final String clientId,
            final String refreshToken,
            final String grantType,
            final String scope, final ITokenResponseListener listener)
    {
        AppLogger.info(TAG, "Fetching new Token" );
        if(clientId == null || clientId.equals("") ||
                refreshToken == null || refreshToken.equals("") ||
                grantType == null || grantType.equals("") ||
                scope == null || scope.equals(""))
        {
            throw StringUtil.buildException
            (
                    TAG,
                    "IllegalArgumentException : %s ",
                    new Object[]{"Missing token part"},
                    "Missing token part"
            );
        }

        try
        {
            Request<String> request = new StringRequest(Request.Method.POST, getTokenUrl(),
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(final String body)
                        {
                            try
                            {
                                JSONObject responseJson = new JSONObject(body);
                                OAuthToken oAuthToken = new OAuthToken();

                                // Missing fields fall back to a null access token, an expires_in
                                // of 0 and the type Bearer.
                                oAuthToken.setAccessToken(responseJson.optString("access_token", null));

                                oAuthToken.setAccessExpiresIn(responseJson.optInt("expires_in", 0));
                                oAuthToken.setTokenType(responseJson.optString("token_type", "Bearer"));

                                // Only set refresh stuff IF new one has been issued
                                String existingRefreshToken = getPreferenceStore().getValue("refresh_token");
                                String newRefreshToken = responseJson.optString("refresh_token", "");

                                // The refresh token and its expiry are replaced only when the
                                // response carries a non-blank one that differs from the stored
                                // one; otherwise the existing refresh data stays. For a refresh at
                                // now T in milliseconds, the stored expiry is T + 7774200 * 1000,
                                // which is T + 7,774,200,000.
                                if(!newRefreshToken.isBlank() && !newRefreshToken.equals(existingRefreshToken))
                                {
                                    oAuthToken.setRefreshToken(newRefreshToken);
                                    getPreferenceStore().updateValue("refresh_token", newRefreshToken);

                                    oAuthToken.setRefreshExpiresIn(7774200);

                                    getPreferenceStore().updateValue("refresh_token_expires_in", String.valueOf(oAuthToken.getRefreshExpiresIn()));
                                    oAuthToken.setRefreshExpiryTimestamp(Utils.getCurrentUnixTimestamp() + 7774200 * 1000L);
                                    getPreferenceStore().updateValue("refresh_token_expiry_timestamp", String.valueOf(oAuthToken.getRefreshExpiryTimestamp()));
                                }

                                // These access-token fields are written on every successful
                                // refresh, whether or not the refresh token changed.
                                oAuthToken.setLastTokenUpdateTime(Utils.getCurrentUnixTimestamp());

                                getPreferenceStore().updateValue("last_token_update_timestamp", String.valueOf(oAuthToken.getLastTokenUpdateTime()));

                                getPreferenceStore().updateValue("access_token", oAuthToken.getAccessToken());
                                getPreferenceStore().updateValue("access_token_expires_in", String.valueOf(oAuthToken.getAccessExpiresIn()));
                                getPreferenceStore().updateValue("token_type", oAuthToken.getTokenType());

                                AppLogger.info(TAG, "Fetched new Token" );
                                listener.success(oAuthToken);
                            }
                            catch (Exception ex)
                            {
                                AppLogger.error(TAG, "Fetching new Token error : [%s] ", ex.getMessage() );
                                listener.error(ex);
                            }
                        }
                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                            AppLogger.error(TAG, "NetworkException : %s ", "Token fetch failed");
                            listener.error(new NetworkResponseException("Token fetch failed", error));
                        }
                    }
            )
            {
                @Override
                public String getBodyContentType()
                {
                    // Together with getParams, this makes Volley send the body as URL-encoded form
                    // fields rather than JSON.
                    return "application/x-www-form-urlencoded; charset=UTF-8";
                }

                @Override
                public Map<String, String> getParams()
                {
                    Map<String, String> params = new HashMap<>();
                    params.put("client_id", clientId);
                    params.put("client_secret", "");
                    params.put("refresh_token", refreshToken);
                    params.put("grant_type", grantType);
                    params.put("scope", scope);
                    return params;
                }

                @Override
                public Map<String, String> getHeaders()
                {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    return headers;
                }
            };

            // A 2500 ms timeout with zero retries means a failed refresh is reported once and the
            // token request is not resent.
            request.setRetryPolicy(new DefaultRetryPolicy(2500, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // The tag groups token requests so they can be cancelled together through the queue.
            request.setTag(getTag());
            // Caching is off, so each refresh contacts the endpoint.
            request.setShouldCache(false);
            // Shares the queue used for the calendar data requests.
            Utils.calendarRequestQueue.add(request);
        }
        catch (Exception ex)
        {
            listener.error(ex);
        }
    }
}
