package unnamed;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.Common.PreferenceStore;
import rs.brivirio.tiger.Common.Utils;

/**
 * Copies a refreshed Lark/Feishu token pair from the TokenStore into the global preferences, as
 * the Exchange service does after its refresh.
 */
public final class TokenStateManager {

    private TokenStateManager() {
    }

    public static void onTokenRefreshed() {
        TokenStore tokenStore = new TokenStore();
        tokenStore.load();
        PreferenceStore preferenceStore = new PreferenceStore(App.getContext());
        preferenceStore.updateValue("access_token", tokenStore.accessToken);
        preferenceStore.updateValue("refresh_token", tokenStore.refreshToken);
        preferenceStore.updateValue("token_type", tokenStore.tokenType);
        preferenceStore.updateValue("last_token_update_timestamp", String.valueOf(Utils.getCurrentUnixTimestamp()));
    }
}
