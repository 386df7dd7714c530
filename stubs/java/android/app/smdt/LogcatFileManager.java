// Stand-in for the SMDT SDK's LogcatFileManager, which is not served: SmdtManager.getLogcatInterface
// only hands out its single instance.
package android.app.smdt;

public class LogcatFileManager {
    private static LogcatFileManager instance;

    private LogcatFileManager() {
    }

    public static synchronized LogcatFileManager getInstance() {
        if (instance == null) {
            instance = new LogcatFileManager();
        }
        return instance;
    }
}
