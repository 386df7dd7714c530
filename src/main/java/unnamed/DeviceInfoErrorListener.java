package unnamed;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import rs.brivirio.tiger.Helpers.ApiStatsManager;

/**
 * Logs a get_info request to a peer that failed; the peer's row is left as it is.
 */
public final class DeviceInfoErrorListener implements Response.ErrorListener {
    private static final String TAG = "nb0";

    public final String host;
    public final int port;

    public DeviceInfoErrorListener(String host, int port) {
        this.host = host;
        this.port = port;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        ApiStatsManager.recordOutboundMeshCall("get_info", false);
        AppLogger.error(TAG, "Device info request to [%s:%d] failed: %s", host, port, new NetworkResponseException(error).getMessage());
    }
}
