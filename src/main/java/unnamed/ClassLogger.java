package unnamed;

/**
 * The logger that ClassInitializer keeps for a registered class, tagged with its name.
 */
public final class ClassLogger {
    public final String tag;

    public ClassLogger(String tag) {
        this.tag = tag;
    }
}
