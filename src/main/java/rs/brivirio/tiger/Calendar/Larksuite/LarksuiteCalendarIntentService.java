/*
 * Connects rooms to a Lark or Feishu calendar through the Lark open-API SDK, fetching and
 * inserting reservations on background threads. One static client is shared by every instance and
 * is rebuilt only when the room type changes, with clientType recording which base URL it targets.
 * API calls can go through executeWithTokenRetry, which reads the stored token, refreshes it ahead
 * of expiry or after certain error codes, and reruns the task. Refreshed tokens are written back
 * to TokenStore so later loads see the new expiry times. Fetched instances are wrapped per room,
 * filtered by device type and sorted.
 */
package rs.brivirio.tiger.Calendar.Larksuite;

import android.os.Handler;
import android.os.Looper;

import com.lark.oapi.Client;
import com.lark.oapi.core.enums.BaseUrlEnum;
import com.lark.oapi.core.request.RequestOptions;
import com.lark.oapi.core.response.BaseResponse;
import com.lark.oapi.service.calendar.v4.model.Calendar;
import com.lark.oapi.service.calendar.v4.model.Instance;
import com.lark.oapi.service.calendar.v4.model.ListCalendarReq;
import com.lark.oapi.service.calendar.v4.model.ListCalendarRespBody;
import com.lark.oapi.service.ext.enums.GrantTypeEnum;
import com.lark.oapi.service.ext.model.RefreshAuthenAccessTokenReq;
import com.lark.oapi.service.ext.model.RefreshAuthenAccessTokenReqBody;
import com.lark.oapi.service.ext.model.UserAccessTokenInfo;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONException;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.Calendar.ExternalCalendarIntentService;
import rs.brivirio.tiger.Models.Reservation;
import rs.brivirio.tiger.Models.Room;

import unnamed.TokenStateManager;
import rs.brivirio.tiger.Calendar.IReservationResponseListener;
import rs.brivirio.tiger.Calendar.IReservationPaginationResponseListener;
import rs.brivirio.tiger.Common.Utils;
import unnamed.FetchReservationsTask;
import unnamed.ApiCall;
import unnamed.AppLogger;
import rs.brivirio.tiger.Calendar.OAuthToken;
import unnamed.ResponseChecks;
import unnamed.InsertReservationTask;
import unnamed.TokenStore;

public class LarksuiteCalendarIntentService extends ExternalCalendarIntentService<LarksuiteEventResource> {

    private static final String LOG_TAG = LarksuiteCalendarIntentService.class.getSimpleName();

    /**
     * Shared by all instances and threads; initClient replaces it, so a call for another room type
     * swaps the client that other callers then use.
     */
    public static Client client;

    /**
     * Room type the current client was built for; initClient compares it to decide whether to
     * rebuild, and getApiUrl reads it to pick the base URL. It is null until the first initClient.
     */
    public static Room.Type clientType;

    /**
     * Runnables posted here run on the main (UI) thread, whichever thread posts them.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public LarksuiteCalendarIntentService() {
        super("LarksuiteCalendarIntentService");
    }

    /**
     * Wraps each instance for the given room, keeps every one on an overview screen and only
     * upcoming ones elsewhere, then returns the result of the shared sort. An empty array yields
     * an empty list.
     */
    public final ArrayList<LarksuiteEventResource> filterInstances(Instance[] instances, Room room) throws JSONException {
        ArrayList<LarksuiteEventResource> filteredEvents = new ArrayList<>();

        for (Instance instance : instances) {
            LarksuiteEventResource event = new LarksuiteEventResource(instance, room);
            room.getType();
            // The overview screen shows all events; other screens only those still to come
            if (deviceInfo.getDeviceType().equals("overview-screen")) {
                filteredEvents.add(event);
            } else {
                if (event.isUpcoming()) {
                    filteredEvents.add(event);
                }
            }
        }
        return ExternalCalendarIntentService.sortReservations(filteredEvents);
    }

    /**
     * Asks for up to 50 calendars in one page and returns the id of the first whose type is
     * "primary". Returns null when the request fails or no primary calendar is among those
     * returned; only the second case is logged.
     */
    public static String getPrimaryCalendarId(Client client, String accessToken) throws Exception {
        ListCalendarReq listCalendarReq = ListCalendarReq.newBuilder()
                .pageSize(50)
                .build();

        // The user access token in RequestOptions makes the list call act for that user.
        BaseResponse<ListCalendarRespBody> listCalResp = client.calendar().v4().calendar().list(listCalendarReq,
                RequestOptions.newBuilder()
                        .userAccessToken(accessToken)
                        .build());

        if (listCalResp.success()) {
            Calendar[] calendars = listCalResp.getData().getCalendarList();
            for (Calendar cal : calendars) {
                if (cal.getType().equals("primary")) {
                    return cal.getCalendarId();
                }
            }
            AppLogger.warn(LOG_TAG, "Primary calendar not found");
        }
        return null;
    }

    /**
     * Aligns the shared client with the room type, then runs the fetch on a new thread so the
     * caller returns at once; FetchReservationsTask fills the list and reports to the callback.
     */
    @Override
    public final void getReservations(Room room, DateTime minTime, DateTime maxTime, IReservationResponseListener callback) {

        initClient(room.getType());

        AppLogger.log(LOG_TAG, "Fetching reservations for room: [%s]", room.toString());

        // The default window applies only when both bounds are null; if just one is null, both are
        // passed on unchanged. The window reaches back by a number of hours and forward by a
        // number of days, both read from app integer values.
        if (minTime == null && maxTime == null) {
            minTime = new DateTime().minusHours(App.getIntFromValues(2131296262));
            maxTime = new DateTime().plusDays(App.getIntFromValues(2131296261));
        }

        // Empty list for the task to fill; no page token is passed.
        ArrayList<LarksuiteEventResource> reservations = new ArrayList<>();
        new Thread(new FetchReservationsTask(this, room, minTime, maxTime, null, reservations, callback)).start();
    }

    /**
     * Runs the insert on a new thread after matching the client to the reservation's room type;
     * InsertReservationTask completes the callback.
     */
    @Override
    public final void insertReservation(Reservation reservation, IReservationResponseListener callback) {
        AppLogger.log(LOG_TAG, "Inserting Lark/Feishu reservation: [%s]", reservation.toString());

        initClient(reservation.getRoom().getType());

        new Thread(new InsertReservationTask(this, reservation, callback, 4)).start();
    }

    /**
     * Example: if the stored token expires at now + 60000 ms and the refresh margin is larger than
     * 60000, the refresh runs before the task. If the expiry is null or not positive, the check is
     * skipped and the task runs with whatever token is stored.
     */
    public final Object executeWithTokenRetry(ApiCall task, Room.Type type) throws Exception {
        TokenStore tokenStore = new TokenStore();
        tokenStore.load();
        if (tokenStore.accessTokenExpiresAt != null && tokenStore.accessTokenExpiresAt > 0) {
            long nowMillis = Utils.getCurrentUnixTimestamp();
            if ((tokenStore.accessTokenExpiresAt - nowMillis) < TokenStore.refreshMarginMillis()) {
                // Locking on the class object serialises refreshes across all instances and
                // threads, since the client and the token store are shared.
                synchronized (LarksuiteCalendarIntentService.class) {
                    AppLogger.log(LOG_TAG, "Proactively refreshing Lark/Feishu token before executing API task...");
                    refreshAccessToken(type);
                }
            }
        }

        // The task runs once here. A result that is not a BaseResponse, or a successful one, is
        // returned as is, and exceptions propagate to the caller.
        Object response = task.execute();

        if (ResponseChecks.isBaseResponse(response)) {
            BaseResponse<?> baseResp = (BaseResponse<?>) response;
            if (!baseResp.success()) {
                int code = baseResp.getCode();

                // Token rejected: refresh it and run the task once more
                if (code == 99991677 || code == 99991668) {
                    // The refresh and the rerun share one lock, so another thread cannot refresh
                    // between them. The second result is returned without checking, so there is at
                    // most one retry.
                    synchronized (LarksuiteCalendarIntentService.class) {
                        refreshAccessToken(type);
                        return task.execute();
                    }
                }

                // Retry once without refreshing the token
                if (code == 99991661) {
                    // This rerun happens outside the lock, and its result is returned unchecked.
                    return task.execute();
                }
            }
        }
        return response;
    }

    /**
     * Rebuilds the client only when none exists or the room type differs. LARK selects the
     * LarkSuite base URL, and any other type selects Feishu.
     */
    public final void initClient(Room.Type type) {
        String appId = getPreferenceStore().getValue("client_id");
        String appSecret = getPreferenceStore().getValue("client_secret");

        if (client != null && clientType == type) {
            return;
        }
        AppLogger.log(LOG_TAG, "Init Client : Is changed : Type : [%s]", type.name());
        Client.Builder clientBuilder = Client.newBuilder(appId, appSecret);
        BaseUrlEnum brand = null;

        if (type == Room.Type.LARK) {
            brand = BaseUrlEnum.LarkSuite;
            AppLogger.log(LOG_TAG, "Base Url  Lark reservation: [%s]", brand);
        } else {
            brand = BaseUrlEnum.FeiShu;
            AppLogger.log(LOG_TAG, "Base Url  Lark(Feishu) reservation: [%s]", brand);
        }
        // Every client built here logs its requests at debug level.
        client = clientBuilder.openBaseUrl(brand.getUrl()).logReqAtDebug(true).build();
        clientType = type;
    }

    /**
     * Takes the refresh token from TokenStore and falls back to the preference store. It returns
     * quietly when neither holds a non-blank value. A failed response saves nothing and throws
     * nothing.
     */
    public final void refreshAccessToken(Room.Type type) throws Exception {
        initClient(type);

        TokenStore tokenStore = new TokenStore();
        tokenStore.load();
        String currentRefreshToken = tokenStore.refreshToken;

        if (currentRefreshToken == null || currentRefreshToken.trim().isEmpty()) {
            currentRefreshToken = getPreferenceStore().getValue("refresh_token");
        }

        if (currentRefreshToken == null || currentRefreshToken.trim().isEmpty()) {
            AppLogger.warn(LOG_TAG, "No refresh token available!");
            return;
        }

        RefreshAuthenAccessTokenReqBody refreshBody = RefreshAuthenAccessTokenReqBody.newBuilder()
                .refreshToken(currentRefreshToken)
                .grantType(GrantTypeEnum.REFRESH_TOKEN)
                .build();

        RefreshAuthenAccessTokenReq refreshRequest = RefreshAuthenAccessTokenReq.newBuilder()
                .body(refreshBody)
                .build();

        BaseResponse<UserAccessTokenInfo> response = client.ext().refreshAuthenAccessToken(refreshRequest, RequestOptions.newBuilder().build());
        if (response.success()) {
            AppLogger.log(LOG_TAG, "Lark/Feishu successful token refresh : Type : [%s]", type);
            // A new TokenStore is filled and saved, so any field not set below comes from a fresh
            // store rather than from the one loaded above.
            TokenStore ts = new TokenStore();
            Long nowMillis = Utils.getCurrentUnixTimestamp();
            ts.setUpdatedAt(nowMillis);
            ts.accessToken = response.getData().getAccessToken();
            ts.expiresIn = response.getData().getExpiresIn();
            // Expiry is now plus expiresIn seconds in milliseconds: nowMillis 1,000,000 and
            // expiresIn 7200 give 1,000,000 + 7,200,000 = 8,200,000.
            ts.accessTokenExpiresAt = TokenStore.timestamp(
                    (nowMillis + (response.getData().getExpiresIn() * 1000L))
            );
            ts.tokenType = response.getData().getTokenType();

            // The refresh-token fields are set only when the response carries a new refresh token;
            // otherwise they stay unset in the saved store.
            if (response.getData().getRefreshToken() != null) {
                ts.refreshToken = response.getData().getRefreshToken();
                ts.refreshExpiresIn = response.getData().getRefreshExpiresIn();
                ts.refreshTokenExpiresAt = TokenStore.timestamp(
                        (nowMillis + (response.getData().getRefreshExpiresIn() * 1000L))
                );
            }

            ts.setUpdatedAt(nowMillis);
            ts.save();

            // Other listeners are notified first. initClient then returns early, because the
            // client and type already match from the call at the top.
            TokenStateManager.onTokenRefreshed();
            initClient(type);
        }
    }

    /**
     * This depends on clientType, so before any initClient it is null and the Feishu URL is
     * returned.
     */
    @Override
    public String getApiUrl() {
        return clientType == Room.Type.LARK ? BaseUrlEnum.LarkSuite.getUrl() : BaseUrlEnum.FeiShu.getUrl();
    }

    /**
     * Returns null, so this service supplies no date format.
     */
    @Override
    public String getDateFormat() {
        return null;
    }

    /**
     * Returns null, so this service supplies no token URL.
     */
    @Override
    public String getTokenUrl() {
        return null;
    }

    /**
     * Uses the runtime class, so a subclass reports its own name.
     */
    @Override
    public String getTag() {
        return this.getClass().getSimpleName();
    }

    @Override
    public void getReservationsWithPagination(OAuthToken token, Room room, String pageToken, IReservationPaginationResponseListener responseListener) {
        // Instances come in one answer per time window; the listener is never called here.
        AppLogger.info(LOG_TAG, "This shouldn't be used");
    }
}
