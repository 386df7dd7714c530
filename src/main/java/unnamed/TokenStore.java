package unnamed;

import rs.brivirio.tiger.Common.SharedPrefs;

/**
 * The Lark/Feishu user token pair with its lifetimes, kept in shared preferences under the same
 * keys as OAuthToken. Expiry timestamps are in milliseconds; the expires-in values in seconds.
 */
public final class TokenStore {

    /**
     * A token this close to its expiry is refreshed before it is used.
     */
    private static final long REFRESH_MARGIN_MILLIS = 5 * 60 * 1000L;

    public String accessToken;
    public String refreshToken;
    public String tokenType;
    public Integer expiresIn;
    public Integer refreshExpiresIn;
    public Long accessTokenExpiresAt;
    public Long refreshTokenExpiresAt;
    private Long updatedAt;

    private final SharedPrefs sharedPrefs = new SharedPrefs();

    public static long refreshMarginMillis() {
        return REFRESH_MARGIN_MILLIS;
    }

    /**
     * Values below 30,000,000,000 are taken as seconds and turned into milliseconds.
     */
    public static Long timestamp(long value) {
        return value < 30000000000L ? value * 1000L : value;
    }

    public void setUpdatedAt(Long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void load() {
        accessToken = sharedPrefs.getString(SharedPrefs.ACCESS_TOKEN);
        refreshToken = sharedPrefs.getString(SharedPrefs.REFRESH_TOKEN);
        tokenType = sharedPrefs.getString(SharedPrefs.TOKEN_TYPE);
        expiresIn = sharedPrefs.getInt(SharedPrefs.ACCESS_TOKEN_EXPIRES_IN);
        refreshExpiresIn = sharedPrefs.getInt(SharedPrefs.REFRESH_TOKEN_EXPIRES_IN);
        accessTokenExpiresAt = sharedPrefs.getLong(SharedPrefs.ACCESS_TOKEN_EXPIRY_TIMESTAMP);
        refreshTokenExpiresAt = sharedPrefs.getLong(SharedPrefs.REFRESH_TOKEN_EXPIRY_TIMESTAMP);
        updatedAt = sharedPrefs.getLong(SharedPrefs.LAST_TOKEN_UPDATE_TIMESTAMP);
    }

    /**
     * Only fields that are set are written, so a refresh answer without a new refresh token keeps
     * the stored one.
     */
    public void save() {
        if (accessToken != null) {
            sharedPrefs.putString(SharedPrefs.ACCESS_TOKEN, accessToken);
        }
        if (refreshToken != null) {
            sharedPrefs.putString(SharedPrefs.REFRESH_TOKEN, refreshToken);
        }
        if (tokenType != null) {
            sharedPrefs.putString(SharedPrefs.TOKEN_TYPE, tokenType);
        }
        if (expiresIn != null) {
            sharedPrefs.putInt(SharedPrefs.ACCESS_TOKEN_EXPIRES_IN, expiresIn);
        }
        if (refreshExpiresIn != null) {
            sharedPrefs.putInt(SharedPrefs.REFRESH_TOKEN_EXPIRES_IN, refreshExpiresIn);
        }
        if (accessTokenExpiresAt != null) {
            sharedPrefs.putLong(SharedPrefs.ACCESS_TOKEN_EXPIRY_TIMESTAMP, accessTokenExpiresAt);
        }
        if (refreshTokenExpiresAt != null) {
            sharedPrefs.putLong(SharedPrefs.REFRESH_TOKEN_EXPIRY_TIMESTAMP, refreshTokenExpiresAt);
        }
        if (updatedAt != null) {
            sharedPrefs.putLong(SharedPrefs.LAST_TOKEN_UPDATE_TIMESTAMP, updatedAt);
        }
    }
}
