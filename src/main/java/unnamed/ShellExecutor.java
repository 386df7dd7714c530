package unnamed;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Locale;

/**
 * Runs a device command through the root shell ("su -c") and formats log messages.
 */
public final class ShellExecutor {

    /**
     * Runs the command as root and returns what it printed on standard output, one line per line.
     */
    public static String execute(String command) throws Exception {
        Process process = new ProcessBuilder("su", "-c", command).redirectErrorStream(true).start();
        StringBuilder output = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                output.append(line).append("\n");
            }
        } finally {
            reader.close();
        }
        int exitCode = process.waitFor();
        if (exitCode != 0) {
            AppLogger.warn("ShellExecutor", "Command [%s] exited with %d", command, exitCode);
        }
        return output.toString();
    }

    /**
     * Formats the message with its arguments; a message without arguments is returned as it is.
     */
    public static String format(String message, Object... args) {
        return args.length == 0 ? message : String.format(Locale.US, message, args);
    }
}
