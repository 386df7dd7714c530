// Stand-in for the SMDT SDK's SystemLogcat, which is not served: the device saves its logcat to
// the given path on a timer; here setupTimer records the path it was told, for a test to read.
package android.app.smdt;

public class SystemLogcat {
    public static volatile String timerPath;

    public void setupTimer(String path) {
        timerPath = path;
    }
}
