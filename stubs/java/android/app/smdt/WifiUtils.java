// Stand-in for the SMDT SDK's WifiUtils, which is not served: SmdtManager.getWifiInterface only
// builds one for a context.
package android.app.smdt;

import android.content.Context;

public class WifiUtils {
    public final Context context;

    public WifiUtils(Context context) {
        this.context = context;
    }
}
