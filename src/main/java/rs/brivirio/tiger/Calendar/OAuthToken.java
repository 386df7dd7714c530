/*
 * Holds an access token, a refresh token and a tenant token, each with a lifetime in seconds and
 * an absolute expiry time in milliseconds, all backed by SharedPrefs keys.
 * populateFromSharedPreferences and saveToSharedPreferences move the eleven values between fields
 * and storage, and saving reconciles each lifetime with its expiry from the last update time.
 * toJson and updateFromJson exchange these values as JSON, with the token strings encrypted by
 * CryptLib. An update always ends by saving and reloading, and it invalidates cached sync data
 * when a newer update time arrives.
 */
package rs.brivirio.tiger.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import rs.brivirio.tiger.Common.SharedPrefs;
import rs.brivirio.tiger.Common.Utils;
import rs.brivirio.tiger.Helpers.ApiCacheManager;
import rs.brivirio.tiger.Helpers.CryptLib;

import unnamed.AppLogger;

public class OAuthToken {

    private final static String TAG = OAuthToken.class.getSimpleName();

    private String accessToken, refreshToken, tenantToken, tokenType;
    private int accessExpiresIn, refreshExpiresIn, tenantExpiresIn;
    /**
     * Only lastTokenUpdateTime starts at 0. The three expiry timestamps stay null until they are
     * set, populated or computed while saving.
     */
    private Long accessExpiryTimestamp, refreshExpiryTimestamp, tenantExpiryTimestamp, lastTokenUpdateTime = 0L;

    private SharedPrefs sharedPrefs;

    /**
     * Random delay of 60 to 300 seconds, in milliseconds.
     */
    public static Long getJitter() {
        // The int cast of Math.random() * 241 gives 0 to 240, so each call picks one of 241
        // whole-second values.
        return (long) (1000 * (60 + ((int) (Math.random() * 241))));
    }

    /**
     * Converts a timestamp in seconds to milliseconds; values that are already in milliseconds are kept.
     */
    private Long toTimestamp(final Long timestamp) {
        // The cut at 30,000,000,000 separates the units. For example, 1,600,000,000 is below it
        // and becomes 1,600,000,000,000; that result is above the cut and is kept, so normalising
        // twice changes nothing.
        return timestamp == null || timestamp == 0L ? 0L :
                timestamp < 30000000000L ? (timestamp * 1000L) : timestamp;
    }

    public OAuthToken() {
        sharedPrefs = new SharedPrefs();
    }

    /**
     * Removes the same eleven keys that saveToSharedPreferences writes. The fields of this
     * instance keep their values.
     */
    public void clearFromSharedPreferences() {
        sharedPrefs.remove("access_token");
        sharedPrefs.remove("refresh_token");
        sharedPrefs.remove("tenant_token");
        sharedPrefs.remove("token_type");
        sharedPrefs.remove("access_token_expires_in");
        sharedPrefs.remove("refresh_token_expires_in");
        sharedPrefs.remove("tenant_token_expires_in");
        sharedPrefs.remove("access_token_expiry_timestamp");
        sharedPrefs.remove("refresh_token_expiry_timestamp");
        sharedPrefs.remove("tenant_token_expiry_timestamp");
        sharedPrefs.remove("last_token_update_timestamp");

        AppLogger.info(TAG, "Saved token values were cleared");
    }

    public int getAccessExpiresIn() {
        return accessExpiresIn;
    }

    public Long getAccessExpiryTimestamp() {
        return accessExpiryTimestamp;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public Long getLastTokenUpdateTime() {
        return lastTokenUpdateTime;
    }

    public int getRefreshExpiresIn() {
        return refreshExpiresIn;
    }

    public Long getRefreshExpiryTimestamp() {
        return refreshExpiryTimestamp;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public int getTenantExpiresIn() {
        return tenantExpiresIn;
    }

    public Long getTenantExpiryTimestamp() {
        return tenantExpiryTimestamp;
    }

    public String getTenantToken() {
        return tenantToken;
    }

    public String getTokenType() {
        return tokenType;
    }

    public void populateFromSharedPreferences() {
        this.accessToken = sharedPrefs.getString("access_token");
        this.refreshToken = sharedPrefs.getString("refresh_token");
        this.tenantToken = sharedPrefs.getString("tenant_token");
        this.tokenType = sharedPrefs.getString("token_type");
        this.accessExpiresIn = sharedPrefs.getInt("access_token_expires_in");
        this.refreshExpiresIn = sharedPrefs.getInt("refresh_token_expires_in");
        this.tenantExpiresIn = sharedPrefs.getInt("tenant_token_expires_in");
        this.accessExpiryTimestamp = sharedPrefs.getLong("access_token_expiry_timestamp");
        this.refreshExpiryTimestamp = sharedPrefs.getLong("refresh_token_expiry_timestamp");
        this.tenantExpiryTimestamp = sharedPrefs.getLong("tenant_token_expiry_timestamp");
        // Only the update time has an explicit default of 0. Values are loaded as stored, without
        // toTimestamp normalisation.
        this.lastTokenUpdateTime = sharedPrefs.getLong("last_token_update_timestamp", 0L);

    }

    public void saveToSharedPreferences() {
        sharedPrefs.putString("access_token", this.accessToken);
        sharedPrefs.putString("refresh_token", this.refreshToken);
        sharedPrefs.putString("tenant_token", this.tenantToken);
        sharedPrefs.putString("token_type", this.tokenType);

        // Timestamp calculation
        final Long lastUpdateTime = lastTokenUpdateTime != null && lastTokenUpdateTime > 0L ? lastTokenUpdateTime : Utils.getCurrentUnixTimestamp();

        // A positive lifetime wins and rewrites the expiry: 3600 s with update time T gives T +
        // 3,600,000. Otherwise a known expiry yields the remaining whole seconds, floored at 0: an
        // expiry of T + 90,500 gives 90, and one already past gives 0. The refresh and tenant
        // pairs follow the same rule.
        if (accessExpiresIn > 0) {
            accessExpiryTimestamp = (accessExpiresIn * 1000L) + lastUpdateTime;
        } else if (accessExpiryTimestamp != null && accessExpiryTimestamp > 0L) {
            accessExpiresIn = (int) Math.max(0L, (accessExpiryTimestamp - lastUpdateTime) / 1000L);
        }

        if (refreshExpiresIn > 0) {
            refreshExpiryTimestamp = (refreshExpiresIn * 1000L) + lastUpdateTime;
        } else if (refreshExpiryTimestamp != null && refreshExpiryTimestamp > 0L) {
            refreshExpiresIn = (int) Math.max(0L, (refreshExpiryTimestamp - lastUpdateTime) / 1000L);
        }

        if (tenantExpiresIn > 0) {
            tenantExpiryTimestamp = (tenantExpiresIn * 1000L) + lastUpdateTime;
        } else if (tenantExpiryTimestamp != null && tenantExpiryTimestamp > 0L) {
            tenantExpiresIn = (int) Math.max(0L, (tenantExpiryTimestamp - lastUpdateTime) / 1000L);
        }

        sharedPrefs.putInt("access_token_expires_in", accessExpiresIn);
        sharedPrefs.putInt("refresh_token_expires_in", refreshExpiresIn);
        sharedPrefs.putInt("tenant_token_expires_in", tenantExpiresIn);
        // An unknown expiry is stored as 0, which getOAuthToken treats as due for refresh.
        sharedPrefs.putLong("access_token_expiry_timestamp", accessExpiryTimestamp != null ? accessExpiryTimestamp : 0L);
        sharedPrefs.putLong("refresh_token_expiry_timestamp", refreshExpiryTimestamp != null ? refreshExpiryTimestamp : 0L);
        sharedPrefs.putLong("tenant_token_expiry_timestamp", tenantExpiryTimestamp != null ? tenantExpiryTimestamp : 0L);
        // This stores the field, not the fallback time, so a token that was never given an update
        // time still saves 0.
        sharedPrefs.putLong("last_token_update_timestamp", lastTokenUpdateTime);

        AppLogger.info(TAG, "Token values saved");
    }

    public void setAccessExpiresIn(int accessExpiresIn) {
        this.accessExpiresIn = accessExpiresIn;
    }

    /**
     * Accepts seconds or milliseconds and stores milliseconds through toTimestamp, with null
     * becoming 0; the refresh and tenant expiry setters do the same.
     */
    public void setAccessExpiryTimestamp(Long accessExpiryTimestamp) {
        this.accessExpiryTimestamp = toTimestamp(accessExpiryTimestamp);
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Unlike the other setters, this one writes to SharedPrefs immediately, so the update time
     * persists even if saveToSharedPreferences is never called.
     */
    public void setLastTokenUpdateTime(Long lastTokenUpdateTime) {
        this.lastTokenUpdateTime = toTimestamp(lastTokenUpdateTime);

        sharedPrefs.putLong("last_token_update_timestamp", this.lastTokenUpdateTime);
    }

    public void setRefreshExpiresIn(int refreshExpiresIn) {
        this.refreshExpiresIn = refreshExpiresIn;
    }

    public void setRefreshExpiryTimestamp(Long refreshExpiryTimestamp) {
        this.refreshExpiryTimestamp = toTimestamp(refreshExpiryTimestamp);
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setTenantExpiresIn(int tenantTokenExpiresIn) {
        this.tenantExpiresIn = tenantTokenExpiresIn;
    }

    public void setTenantExpiryTimestamp(Long tenantExpiryTimestamp) {
        this.tenantExpiryTimestamp = toTimestamp(tenantExpiryTimestamp);
    }

    public void setTenantToken(String tenantToken) {
        this.tenantToken = tenantToken;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    /**
     * The tenant lifetime and tenant expiry are not written, so feeding this output back into
     * updateFromJson leaves the tenant times unchanged.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject oAuthTokenObject = new JSONObject();
        oAuthTokenObject.put("access_token", CryptLib.encrypt(this.accessToken));
        oAuthTokenObject.put("refresh_token", CryptLib.encrypt(this.refreshToken));
        oAuthTokenObject.put("tenant_token", CryptLib.encrypt(this.tenantToken));
        oAuthTokenObject.put("access_token_expires_in", this.accessExpiresIn);
        oAuthTokenObject.put("refresh_token_expires_in", this.refreshExpiresIn);
        oAuthTokenObject.put("access_token_expiry_timestamp", this.accessExpiryTimestamp);
        oAuthTokenObject.put("refresh_token_expiry_timestamp", this.refreshExpiryTimestamp);
        oAuthTokenObject.put("token_type", this.tokenType);
        oAuthTokenObject.put("last_token_update_timestamp", this.lastTokenUpdateTime);
        return oAuthTokenObject;
    }

    /**
     * Applies only the keys that are present, so absent values keep their current state. Token
     * strings are decrypted, and expiry times are normalised through their setters.
     */
    public void updateFromJson(JSONObject jsonObj) throws JSONException {
        boolean refreshNeeded = false;

        if (jsonObj.has("access_token")) {
            this.setAccessToken(CryptLib.decrypt(jsonObj.getString("access_token")));
        }
        if (jsonObj.has("refresh_token")) {
            this.setRefreshToken(CryptLib.decrypt(jsonObj.getString("refresh_token")));
        }
        if (jsonObj.has("tenant_token")) {
            this.setTenantToken(CryptLib.decrypt(jsonObj.getString("tenant_token")));
        }
        if (jsonObj.has("access_token_expires_in")) {
            this.setAccessExpiresIn(jsonObj.getInt("access_token_expires_in"));
        }
        if (jsonObj.has("refresh_token_expires_in")) {
            this.setRefreshExpiresIn(jsonObj.getInt("refresh_token_expires_in"));
        }
        if (jsonObj.has("tenant_token_expires_in")) {
            this.setTenantExpiresIn(jsonObj.getInt("tenant_token_expires_in"));
        }
        if (jsonObj.has("token_type")) {
            this.setTokenType(jsonObj.getString("token_type"));
        }
        if (jsonObj.has("access_token_expiry_timestamp")) {
            this.setAccessExpiryTimestamp(jsonObj.optLong("access_token_expiry_timestamp", 0L));
        }
        if (jsonObj.has("refresh_token_expiry_timestamp")) {
            this.setRefreshExpiryTimestamp(jsonObj.optLong("refresh_token_expiry_timestamp", 0L));
        }
        if (jsonObj.has("tenant_token_expiry_timestamp")) {
            this.setTenantExpiryTimestamp(jsonObj.optLong("tenant_token_expiry_timestamp", 0L));
        }

        // The update time is handled only when an access expiry is present. newerUpdate is
        // computed before the overwrite: with a current time of 1,000,000,000,000 and an incoming
        // 1,000,000,500, the normalised 1,000,000,500,000 is newer and sets refreshNeeded. The
        // incoming value is stored even when it is older, and a missing value is stored as 0.
        if (jsonObj.has("access_token_expiry_timestamp")) {
            final Long TokenUpdateTime = toTimestamp(jsonObj.optLong("last_token_update_timestamp", 0L));
            final boolean newerUpdate = TokenUpdateTime > 0L && TokenUpdateTime > this.lastTokenUpdateTime;
            this.setLastTokenUpdateTime(jsonObj.optLong("last_token_update_timestamp", 0L));
            if(newerUpdate) {
                this.setLastTokenUpdateTime(TokenUpdateTime);
                refreshNeeded = true;
            }
        }

        // Saving recomputes the expiry from any positive lifetime, so an incoming lifetime
        // overrides an incoming expiry. Reloading then makes the fields match what was stored.
        this.saveToSharedPreferences();
        this.populateFromSharedPreferences();

        // Runs only for a strictly newer update time.
        if (refreshNeeded) {
            ApiCacheManager.invalidateGetSyncData();
        }
    }

}
