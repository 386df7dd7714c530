package unnamed;

/**
 * The logger that ClassInitializer keeps for a registered class, tagged with its name.
 */
public final class Logger2 {
    public final String tag;

    public Logger2(String tag) {
        this.tag = tag;
    }
}
