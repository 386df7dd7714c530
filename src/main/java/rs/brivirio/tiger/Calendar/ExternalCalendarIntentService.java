/*
 * Base for services that talk to an external calendar: the resource type T turns each remote
 * entity into a Reservation, and subclasses supply the API address, the token endpoint and the
 * date format. getOAuthToken loads the saved OAuthToken and returns it while its access expiry is
 * outside a random getJitter margin. Otherwise fetchOAuthToken posts the stored client credentials
 * and refresh token through Volley. A fetched token is written to the preference store and then to
 * SharedPrefs before the caller's listener receives it, and composeHeader turns it into the
 * Authorization header.
 */
package rs.brivirio.tiger.Calendar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.Common.DeviceInfo;
import rs.brivirio.tiger.Common.Utils;
import rs.brivirio.tiger.Models.Reservation;
import rs.brivirio.tiger.Models.Room;

import unnamed.AppLogger;
import unnamed.NetworkResponseException;
import unnamed.StringBuilderUtils;

public abstract class ExternalCalendarIntentService<T extends ExternalCalendarResource> extends CalendarIntentService implements IExternalCalendar<T> {

    private final static String TAG = ExternalCalendarIntentService.class.getSimpleName();

    protected DeviceInfo deviceInfo = new DeviceInfo();

    public static String getLogTag() {
        return TAG;
    }

    abstract public String getApiUrl();

    abstract public String getDateFormat();

    /**
     * Endpoint that fetchOAuthToken posts the refresh-token grant to.
     */
    abstract public String getTokenUrl();

    public ExternalCalendarIntentService(String tag) {
        super(tag);
    }

    /**
     * Fetch access token from backend API
     */
    private void fetchOAuthToken(final String clientId, final String clientSecret, final String refreshToken, final ITokenResponseListener listener) {

        AppLogger.info(TAG, "Fetching new Token ");

        // Null and empty credentials are rejected before any request is queued. The exception is
        // thrown up through getOAuthToken to its caller and is not passed to the listener.
        if (clientId == null || clientSecret == null || refreshToken == null || clientId.equals("") || clientSecret.equals("") || refreshToken.equals("")) {
            final String exceptionMessage = "Missing token part";
            throw StringBuilderUtils.createException(TAG, "IllegalArgumentException : %s ", new Object[]{exceptionMessage}, exceptionMessage);
        }

        StringRequest tokenRequest = new StringRequest(Request.Method.POST, getTokenUrl(),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Missing fields fall back as follows: no access_token gives null, no
                        // expires_in gives 0, token_type defaults to Bearer, and a response
                        // without refresh_token keeps the one just sent.
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            OAuthToken newToken = new OAuthToken();
                            newToken.setAccessToken(jsonResponse.optString("access_token", null));
                            newToken.setAccessExpiresIn(jsonResponse.optInt("expires_in", 0));
                            newToken.setTokenType(jsonResponse.optString("token_type", "Bearer"));
                            newToken.setRefreshToken(jsonResponse.optString("refresh_token", refreshToken));
                            // setLastTokenUpdateTime turns a seconds value into milliseconds and
                            // writes it to SharedPrefs at once.
                            newToken.setLastTokenUpdateTime(Utils.getCurrentUnixTimestamp());

                            getPreferenceStore().updateValue("access_token", newToken.getAccessToken());
                            getPreferenceStore().updateValue("last_token_update_timestamp", String.valueOf(newToken.getLastTokenUpdateTime()));
                            getPreferenceStore().updateValue("refresh_token", newToken.getRefreshToken());
                            // Expiry is the update time plus expires_in converted to milliseconds:
                            // for expires_in 3600 and update time T it is T + 3,600,000.
                            getPreferenceStore().updateValue("access_token_expiry_timestamp", String.valueOf(newToken.getLastTokenUpdateTime() + newToken.getAccessExpiresIn() * 1000L));
                            getPreferenceStore().updateValue("token_type", newToken.getTokenType());

                            AppLogger.info(TAG, "Fetched new Token");

                            listener.success(newToken);

                        } catch (JSONException e) {
                            // Only the JSONObject constructor can throw here, because the opt
                            // getters do not, so a malformed body reaches listener.error before
                            // anything is stored.
                            AppLogger.error(TAG, "Fetching new Token error : [%s] [%s] [%s]", response, e.getMessage(), e.getCause());

                            listener.error(e);
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Reading the cause is wrapped so that a failure while logging still falls
                        // through to the plain log and the listener call.
                        try {
                            AppLogger.error(TAG, "NetworkException : [%s] [%s]", "Token fetch failed", error.getCause());
                        } catch (Exception e) {
                            AppLogger.error(TAG, "NetworkException : [%s] [%s]", "Token fetch failed", error);
                        }
                        listener.error(new NetworkResponseException("Token fetch failed", error));
                    }

                }
        ) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

            @Override
            public Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                params.put("client_id", clientId);
                params.put("client_secret", clientSecret);
                params.put("refresh_token", refreshToken);
                params.put("grant_type", "refresh_token");
                return params;
            }
        };
        // The timeout is 10 s when App.isAndroidVersionFour() is true and 2.5 s otherwise, with no
        // retries, so a single failed attempt goes straight to the error listener.
        tokenRequest.setRetryPolicy(new DefaultRetryPolicy(App.isAndroidVersionFour() ? 10000 : 2500, 0, 1f));
        // Tagging lets Volley's cancelAll drop this request along with others that carry the same
        // tag. Caching is off, so a token response is never replayed from the cache.
        tokenRequest.setTag(getTag());
        tokenRequest.setShouldCache(false);
        Utils.calendarRequestQueue.add(tokenRequest);
    }

    /**
     * The prefix is always Bearer, whatever token type is stored.
     */
    public Map<String, String> composeHeader(OAuthToken token) {
        return new HashMap<String,String>(1){{put("Authorization", "Bearer " + token.getAccessToken());}};
    }

    /**
     * Keeps the input order, and an empty list gives an empty list.
     */
    public List<Reservation> externalCalendarResourceToReservation(List<T> entities) {
        List<Reservation> returnList = new ArrayList<>();
        for (T entity : entities) {
            returnList.add(entity.getReservation());
        }
        return returnList;
    }

    /**
     * Returns a copy of the list sorted by start time, earliest first.
     */
    public static <E extends ExternalCalendarResource<?, ?>> ArrayList<E> sortReservations(List<E> resources) {
        // Collections.sort is stable, so resources with equal start times keep their input order.
        // The caller's list is never reordered.
        ArrayList<E> sorted = new ArrayList<>(resources);
        Collections.sort(sorted, (first, second) -> first.getReservation().getStartDateInGMT().compareTo(second.getReservation().getStartDateInGMT()));
        return sorted;
    }

    public Reservation externalCalendarResourceToReservation(T entity) {
        return entity.getReservation();
    }

    /**
     * Empty here, so subclasses can override it.
     */
    public void handleRoomError(Exception error, Room room) throws SQLException{

    }

    /**
     * Checks if the current access token is expired and if it's expired returns a new one, if it's not returns the old one
     */
    public void getOAuthToken(final ITokenResponseListener listener) {
        OAuthToken token = new OAuthToken();
        token.populateFromSharedPreferences();
        // A new jitter is drawn on every call. A stored expiry of 0, which saveToSharedPreferences
        // writes when none is known, always triggers a fetch. A difference of 120,000 is exceeded
        // by 180 of the 241 jitter values (121,000 to 300,000), which then refresh.
        if (token.getAccessExpiryTimestamp() - Utils.getCurrentUnixTimestamp() < OAuthToken.getJitter()) {
            AppLogger.info(TAG, "Fetching new token");
            fetchOAuthToken(getPreferenceStore().getValue("client_id"), getPreferenceStore().getValue("client_secret"), getPreferenceStore().getValue("refresh_token"), new ITokenResponseListener() {
                @Override
                public void error(Exception error) {
                    AppLogger.error(TAG, "Fetching new token : Error : [%s] [%s]", error.getMessage(), error.getCause());

                    listener.error(error);
                }

                @Override
                public void success(OAuthToken token) {
                    // Inside OAuthToken this fills the access expiry from expires_in and persists
                    // every token field.
                    token.saveToSharedPreferences();
                    AppLogger.info(TAG, "Fetched new token");

                    listener.success(token);
                }
            });
        } else {
            // A still-valid token is delivered synchronously on the calling thread, while a
            // refreshed one arrives from the Volley callback.
            listener.success(token);
        }
    }

    /**
     * Each completed request calls exactly one of these two methods.
     */
    public interface ITokenResponseListener {
        void success(OAuthToken token);
        void error(Exception error);
    }
}
