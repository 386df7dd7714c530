/*
 * Holds the result codes of the device manager API and lazily provides one shared SmdtManagerNew
 * built from the application context.
 */
package rs.brivirio.tiger.Helpers;

import android.app.smdt.SmdtManagerNew;

import rs.brivirio.tiger.App;

public class ShimetaHelper {

    public static final int RET_API_OK = 0;
    public static final int RET_API_ERR_NG = -1;
    public static final int RET_API_ERR_PARA = -2;
    public static final int RET_API_ERR_FILE_EXISTS = -3;
    public static final int RET_API_ERR_PERMISSION_DENIED = -4;
    public static final int RET_API_ERR_EXCEPTION = -5;
    public static final int RET_API_ERR_PROPERTIES_EXISTS = -6;
    public static final int RET_API_ERR_METHOD = -7;
    private static SmdtManagerNew smdt;

    /**
     * The manager is created on the first call and the same one is returned afterwards.
     */
    public static SmdtManagerNew getSmdt() {
        if (smdt == null) {
            smdt = SmdtManagerNew.getInstance(App.getContext());
        }
        return smdt;
    }
}
