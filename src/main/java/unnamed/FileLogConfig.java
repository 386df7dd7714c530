package unnamed;

import android.content.Context;

/**
 * Settings of the file logger. retentionPolicy 0 keeps every file; any other policy keeps only the
 * newest maxFileCount files.
 */
public class FileLogConfig {
    public final Context context;
    public LogFormat format;
    public boolean enabled;
    public String directory;
    public byte retentionPolicy;
    public int maxFileCount;
    public String appName;

    public FileLogConfig(Context context) {
        this.context = context;
    }
}
