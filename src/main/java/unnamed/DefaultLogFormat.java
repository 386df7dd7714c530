package unnamed;

/**
 * The format a FileLogConfig falls back to when none was set; it names files and lines as
 * LogFormat does.
 */
public class DefaultLogFormat extends LogFormat {
}
