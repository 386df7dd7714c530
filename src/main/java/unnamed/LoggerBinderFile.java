package unnamed;

// Loading the class registers a logger for it.
public final class LoggerBinderFile {
    static {
        // The returned logger is discarded; only the side effect of the call matters.
        ClassInitializer.getLogger(LoggerBinderFile.class);
    }
}
