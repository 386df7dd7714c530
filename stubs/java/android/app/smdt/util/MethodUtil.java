// Stand-in for the SMDT SDK's MethodUtil constants, which are not served: the name the SMDT system
// service is registered under in ServiceManager, and the debug levels the managers log with.
package android.app.smdt.util;

public class MethodUtil {
    public static final String SERVICENAME = "smdtservice";
    public static final int DEBUG_LEVEL2 = 2;
    public static final int DEBUG_LEVEL3 = 3;
}
