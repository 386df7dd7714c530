package unnamed;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;

/**
 * Appends formatted lines to the current day's file in config.directory. Each time a new day's
 * file is opened, the oldest files beyond maxFileCount are deleted unless retentionPolicy is 0.
 */
public class FileLogger {
    private final FileLogConfig config;
    private String currentName;
    private Writer writer;

    public FileLogger(FileLogConfig config) {
        this.config = config;
    }

    public synchronized void write(int priority, String tag, String message) {
        if (!config.enabled || config.directory == null) {
            return;
        }
        long now = System.currentTimeMillis();
        String name = config.format.fileNameFor(now);
        try {
            if (!name.equals(currentName)) {
                if (writer != null) {
                    writer.close();
                }
                File folder = new File(config.directory);
                folder.mkdirs();
                writer = new FileWriter(new File(folder, name), true);
                currentName = name;
                removeOldFiles(folder);
            }
            writer.write(config.format.lineFor(now, priority, tag, message));
            writer.write('\n');
            writer.flush();
        } catch (IOException e) {
            // Logged to logcat only; a failing file must not recurse into AppLogger.
            Log.e("FileLogger", "failed to write log file " + name, e);
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                    // The handle is dropped either way.
                }
            }
            writer = null;
            currentName = null;
        }
    }

    // Files named by the format sort by date, so the names sort oldest first.
    private void removeOldFiles(File folder) {
        if (config.retentionPolicy == 0 || config.maxFileCount <= 0) {
            return;
        }
        File[] files = folder.listFiles();
        if (files == null || files.length <= config.maxFileCount) {
            return;
        }
        Arrays.sort(files);
        for (int i = 0; i < files.length - config.maxFileCount; i++) {
            files[i].delete();
        }
    }
}
