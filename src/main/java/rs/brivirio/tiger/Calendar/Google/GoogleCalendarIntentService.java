/*
 * Reads and writes Google Calendar events for rooms through Volley requests, each sent with an
 * OAuth token. Each public operation first asks getOAuthToken for a token, then queues requests on
 * Utils.calendarRequestQueue with headers from composeHeader. Fetching starts in getReservations,
 * which builds an events URL for a time window. getReservationsWithPagination fetches one page,
 * converts its items and passes back nextPageToken; the listener in getReservations gathers the
 * pages and asks for the next one until no token is left. Each fetched page also starts a
 * room-name check. insertReservation creates or replaces one event and saves the returned id in
 * the local database.
 */
package rs.brivirio.tiger.Calendar.Google;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.sql.SQLException;
import java.util.ArrayList;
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
import unnamed.StringBuilderUtils;

/**
 * Service interacting with Google Calendar
 */
public class GoogleCalendarIntentService extends ExternalCalendarIntentService<GoogleCalendarEventResource> {
    private static final String TAG = GoogleCalendarIntentService.class.getSimpleName();

    public GoogleCalendarIntentService() {
        super(TAG);
    }

    /**
     * Base URL of the Google Calendar API
     */
    @Override
    public String getApiUrl() {
        // Prefix for every events URL built in this class.
        return "https://www.googleapis.com/calendar/v3/";
    }

    /**
     * Date format for Google Calendar
     */
    @Override
    public String getDateFormat() {
        // The literal 'Z' is correct only because every time is shifted to GMT before being
        // formatted with this pattern.
        return "yyyy-MM-dd'T'HH:mm:ss'Z'";
    }

    /**
     * Fetch a list of Reservations for a particular Room between two dates
     */
    @Override
    public void getReservations(Room room, DateTime startDate, DateTime endDate, IReservationResponseListener listener) {
        // All fetching happens inside the token callback; a token failure goes straight to the
        // caller's listener.
        getOAuthToken(new ITokenResponseListener() {
            @Override
            public void success(OAuthToken token) {
                AppLogger.log(TAG, "Fetching reservations from : [%s] to : [%s] for room : [%s] ", startDate, endDate, room.toString());
                // Gathers the Reservations of every page; the page listener below adds to it and
                // hands it over once the pages run out.
                final ArrayList reservationsResponseList = new ArrayList();
                // This URL, with no time bounds, survives only when exactly one of the two dates
                // is null; both the both-given and the both-null branches replace it.
                String initialRequest = getApiUrl() + "calendars/" + room.getGoogleId() + "/events?singleEvents=true&orderBy=startTime&timeZone=GMT&maxResults=500";
                // Both bounds are shifted to GMT and formatted, so 10:00+02:00 is sent as
                // 08:00:00Z.
                if (startDate != null && endDate != null) {
                    DateTime startDateInGMT = startDate.withZone(DateTimeZone.forID("GMT"));
                    DateTime endDateInGMT = endDate.withZone(DateTimeZone.forID("GMT"));
                    String startDateInGMTDateLiteral = startDateInGMT.toString(DateTimeFormat.forPattern(getDateFormat()));
                    String endDateInGMTDateLiteral = endDateInGMT.toString(DateTimeFormat.forPattern(getDateFormat()));
                    initialRequest = StringBuilderUtils.buildUrl(new StringBuilder().append(getApiUrl()).append("calendars/").append(room.getGoogleId()).append("/events?timeMin=").append(startDateInGMTDateLiteral).append("&timeMax="), endDateInGMTDateLiteral, "&timeZone=GMT&singleEvents=true&maxResults=500");
                }
                // With no bounds given, the window runs from now minus DEFAULT_LOOK_BACK_HOURS to
                // now plus DEFAULT_LOOK_AHEAD_DAYS. With values 2 and 7, for instance, it spans
                // two hours back and seven days ahead.
                if (startDate == null && endDate == null) {
                    DateTime startFetchingFromDate = new DateTime().minusHours(App.getIntFromValues(CalendarDefaults.DEFAULT_LOOK_BACK_HOURS)).withZone(DateTimeZone.forID("GMT"));
                    DateTime FetchingUntillDate = new DateTime().plusDays(App.getIntFromValues(CalendarDefaults.DEFAULT_LOOK_AHEAD_DAYS)).withZone(DateTimeZone.forID("GMT"));
                    String startDateLiteral = startFetchingFromDate.toString(DateTimeFormat.forPattern(getDateFormat()));
                    String endDateLiteral = FetchingUntillDate.toString(DateTimeFormat.forPattern(getDateFormat()));
                    initialRequest = StringBuilderUtils.buildUrl(new StringBuilder().append(getApiUrl()).append("calendars/").append(room.getGoogleId()).append("/events?timeMin=").append(startDateLiteral).append("&timeMax="), endDateLiteral, "&timeZone=GMT&singleEvents=true&maxResults=500");
                }

                // Each later page URL is built from this first URL plus one pageToken, not from
                // the previous page's URL, so the tokens never pile up.
                final String initialUrl = initialRequest;
                IReservationPaginationResponseListener requestListener = new IReservationPaginationResponseListener() {
                    @Override
                    public void success(List<Reservation> response, String pageToken) {
                        AppLogger.log(TAG, "Reservation fetch Successful : next page : [%s]", pageToken);
                        reservationsResponseList.addAll(response);
                        if (pageToken != null && !pageToken.isEmpty()) {
                            getReservationsWithPagination(token, room, StringBuilderUtils.buildUrlWithToken(new StringBuilder(), initialUrl, "&pageToken=", pageToken), this);
                        } else {
                            listener.success(reservationsResponseList);
                        }
                    }

                    @Override
                    public void error(Exception ex) {
                        listener.error(ex);
                    }
                };
                // First page; all later pages are requested from requestListener.success.
                getReservationsWithPagination(token, room, initialRequest, requestListener);
            }

            @Override
            public void error(Exception ex) {
                listener.error(ex);
            }
        });
    }

    @Override
    public void getReservationsWithPagination(OAuthToken token, Room room, final String initialUrl, final IReservationPaginationResponseListener listener) {
        try {
            Request<JSONObject> request = new JsonObjectRequest(Request.Method.GET, initialUrl, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    AppLogger.log(TAG, "Reservations fetched for '%s'", room.getGoogleId());
                    try {
                        // Runs before the conversion. For resource calendars it only starts
                        // another request and does not wait for the name.
                        updateRoomNameIfNecessary(jsonObject, room);
                        // nextPageToken is null when absent. An exception from the conversion or
                        // from the listener itself lands in the catch below, so the success stat
                        // is recorded only when neither throws.
                        listener.success(responseToReservationList(jsonObject, room), jsonObject.optString("nextPageToken", null));
                        ApiStatsManager.recordExternalCalendarCall("google", true);
                    } catch (Exception e) {
                        listener.error(e);
                        ApiStatsManager.recordExternalCalendarCall("google", false);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        // handleRoomError sees the failure first. If it throws SQLException, the
                        // listener gets the raw VolleyError instead of the wrapped one. Either way
                        // exactly one failure stat is recorded.
                        handleRoomError(new Exception(error), room);
                        listener.error(new NetworkResponseException("Failed to fetch reservations for " + room.getGoogleId(), error));
                        ApiStatsManager.recordExternalCalendarCall("google", false);
                    } catch (SQLException e) {
                        listener.error(error);
                        ApiStatsManager.recordExternalCalendarCall("google", false);
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    // Headers are composed from the token captured for this request.
                    return composeHeader(token);
                }
            };
            request.setTag(getTag());
            request.setShouldCache(false);
            Utils.calendarRequestQueue.add(request);
        } catch (Exception ex) {
            // A failure while building or queueing the request is reported to the listener instead
            // of being thrown.
            listener.error(ex);
        }

    }

    /**
     * Tag for Volley requests
     */
    @Override
    public String getTag() {
        // The same tag is shared by every request this class queues, which lets Volley's
        // cancelAll(tag) reach them as a group.
        return getClass().getSimpleName();
    }


    @Override
    public String getTokenUrl() {
        // Token endpoint used by the shared token logic.
        return "https://www.googleapis.com/oauth2/v4/token";
    }

    /**
     * Store/Register the given
     * Reservation into Google Calendar
     */
    @Override
    public void insertReservation(final Reservation reservation, final IReservationResponseListener listener) {
        AppLogger.log(TAG, "Inserting  reservation : [%s] ", reservation.toString());
        getOAuthToken(new ITokenResponseListener() {
            @Override
            public void success(OAuthToken token) {
                try {
                    AppLogger.log(TAG, "Inserting reservation : Fetched OAuthToken for reservation : %s ", reservation.toString());
                    // Runs before any request is built; anything it throws reaches the listener
                    // through the catch at the end of this callback.
                    throwErrorIfRoomIsNotFree(reservation);
                    String collectionUrl = getApiUrl() + "calendars/" + reservation.getRoom().getGoogleId() + "/events";
                    String requestUrl = collectionUrl;
                    // With no id, the event is POSTed to the collection URL and Google creates it;
                    // with an id, it is PUT to that event's URL. The URL uses the reservation's id
                    // as stored, while the body carries Reservation.getOriginalId of it.
                    if(reservation.getId() != null) {
                        requestUrl = getApiUrl() + "calendars/" + reservation.getRoom().getGoogleId() + "/events/" + reservation.getId();
                    }
                    // The body comes from getExternalEntity, so a cancelled reservation that
                    // started over a minute ago goes out as confirmed, ending now.
                    Request<JSONObject> request = new JsonObjectRequest(reservation.getId() == null ? Request.Method.POST : Request.Method.PUT, requestUrl, new GoogleCalendarEventResource(reservation).getExternalEntity(), new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            try {
                                if(reservation.getId() == null) {
                                    AppLogger.log(TAG, "Reservation inserted into %s", reservation.getRoom().getGoogleId());
                                } else {
                                    AppLogger.log(TAG, "Reservation [%s] inserted into %s", reservation.getId(), reservation.getRoom().getGoogleId());
                                }
                                List<Reservation> reservationsResponseList = new ArrayList<>();
                                // The response is parsed with the same room, so its id gets the
                                // composite form. Only that id is copied onto the caller's
                                // reservation, and that reservation, not the parsed one, is what
                                // the listener receives.
                                Reservation reservationFromResponse = new GoogleCalendarEventResource(jsonObject, reservation.getRoom()).getReservation();
                                reservation.setId(reservationFromResponse.getId());
                                reservationsResponseList.add(reservation);
                                // The database write is handed to DatabaseExecutor at NORMAL
                                // priority rather than run on this callback; listener.success
                                // follows without waiting on it here.
                                DatabaseExecutor.execute(DatabaseExecutor.Priority.NORMAL, () -> {
                                    getHelper().getDaoObject(Reservation.class).createOrUpdate(reservation);
                                });
                                listener.success(reservationsResponseList);

                            } catch (Exception e) {
                                listener.error(e);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // The message tells apart a failed creation from a failed change to an
                            // existing event.
                            if(reservation.getId() == null) {
                                listener.error(new NetworkResponseException("Failed to insert reservation into " + reservation.getRoom().getGoogleId(), volleyError));
                            } else {
                                listener.error(new NetworkResponseException(
                                        "Failed to modify reservation [" + reservation.getId() + "] in room " + reservation.getRoom().getGoogleId(), volleyError));
                            }
                        }
                    }) {
                        @Override
                        public Map<String, String> getHeaders() {
                            return composeHeader(token);
                        }
                    };
                    request.setTag(getTag());
                    request.setShouldCache(false);
                    // Creation requests get zero retries, because a retried POST could create the
                    // event twice. Updates keep Volley's default retries, since repeating a PUT to
                    // the same id replaces the same event.
                    request.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, reservation.getId() == null ? 0 : DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    Utils.calendarRequestQueue.add(request);
                } catch (Exception e) {
                    listener.error(e);
                }

            }

            @Override
            public void error(Exception ex) {
                // Token failure; no request is made.
                listener.error(ex);
            }
        });
    }

    /**
     * Convert a response of a fetch of reservations to a List of Reservations
     */
    private List<Reservation> responseToReservationList(final JSONObject response, final Room room) throws JSONException {
        JSONArray reservations = response.optJSONArray("items");
        List<GoogleCalendarEventResource> entities = new ArrayList<>();
        for (int i = 0; i < reservations.length(); i++) {
            GoogleCalendarEventResource entity = new GoogleCalendarEventResource(reservations.optJSONObject(i), room);
            // Overview-screen devices keep every event in the window, past ones included; other
            // devices keep only events whose end is still ahead.
            if(deviceInfo.getDeviceType().equals("overview-screen")) {
                entities.add(entity);
            } else {
                if (entity.isUpcoming()) entities.add(entity);
            }
        }
        // The filtered resources are turned into Reservations by the inherited
        // externalCalendarResourceToReservation.
        return externalCalendarResourceToReservation(entities);
    }


    /**
     * Looks up the remote room name and passes it on to be compared with the local one.
     * For resource calendars this starts an asynchronous request.
     */
    private void updateRoomNameIfNecessary(JSONObject response, Room room) {
        // Resource calendars, recognised by "resource.calendar.google" in their Google id, get
        // their name from the Directory API; any other calendar uses the "summary" of the events
        // response. A failed lookup is only logged, so the fetch result is not affected.
        AppLogger.log(TAG, "Check and update room name if remote and local naming varies : [%s]", room.toString());
        if (room.getGoogleId().contains("resource.calendar.google")) {
            AppLogger.log(TAG, "Check and update : type is Google: [%s]", room.toString());
            getGSuiteRoomName(room, new IRoomResourceListener() {
                @Override
                public void success(String roomName) {
                    updateRoomNameIfNecessary(roomName, room);
                }

                @Override
                public void error(Exception ex) {
                    AppLogger.error(TAG, "Failed to obtain room name : Error : [%s]", ex.getMessage());
                }
            });
        } else {
            AppLogger.log(TAG, "Check and update : type is Simple - Google: [%s]", room.toString());
            // optString without a default returns an empty string when "summary" is missing, and
            // that empty name is what gets passed on.
            String newRoomName = response.optString("summary");
            updateRoomNameIfNecessary(newRoomName, room);
        }
    }

    /**
     * Get GSuite room name which is not the same as calendar name.
     */
    private void getGSuiteRoomName(final Room room, final IRoomResourceListener roomResourceListener) {
        AppLogger.log(TAG, "Fetching Google room name for : [%s]", room.toString());
        // The token comes from shared preferences, not from the token used for the events request.
        // It is sent as an access_token query parameter rather than in a header.
        final OAuthToken oAuthToken = new OAuthToken();
        oAuthToken.populateFromSharedPreferences();
        String tokenString = oAuthToken.getAccessToken();
        // Lists the calendar resources of the account's own customer; only the items in this
        // single response are searched.
        String tokenURL = "https://www.googleapis.com/admin/directory/v1/customer/my_customer/resources/calendars?access_token=" + tokenString;
        Request request = new JsonObjectRequest(Request.Method.GET, tokenURL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray valuesArray = response.optJSONArray("items");
                    if (valuesArray != null) {
                        // success fires once for each item whose resourceEmail matches the room's
                        // Google id, ignoring case. It can therefore fire several times, or never
                        // if nothing matches.
                        for (int i = 0; i < valuesArray.length(); i++) {
                            JSONObject carRoom = valuesArray.getJSONObject(i);
                            String resourceEmail = carRoom.optString("resourceEmail");
                            String resourceName = carRoom.optString("resourceName");
                            if (resourceName != null && room.getGoogleId().equalsIgnoreCase(resourceEmail))
                                roomResourceListener.success(resourceName);
                        }
                    }
                } catch (JSONException ex) {
                    // A malformed item aborts the scan; items not yet checked are skipped.
                    roomResourceListener.error(ex);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are wrapped so the listener always receives an Exception.
                Exception ex = new NetworkResponseException("Failed to get room name", error);
                roomResourceListener.error(ex);
            }
        });
        request.setTag(getTag());
        request.setShouldCache(false);
        Utils.calendarRequestQueue.add(request);
    }

    /**
     * Carries the looked-up resource name, or the failure, back from getGSuiteRoomName.
     */
    private interface IRoomResourceListener {
        void success(String roomName);

        void error(Exception ex);
    }
}
