/*
 * Pairs a set of trust anchors with an optional logger and gives value equality and hashing over
 * both.
 */
package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

/**
 * A set of trust anchors with an optional logger.
 */
public final class TrustSet {
    public static final TrustSet EMPTY;

    public final Set trustAnchors;
    public final AppLogger logger;

    static {
        ArrayList list = new ArrayList<>();
        // EMPTY holds an empty LinkedHashSet and no logger.
        EMPTY = new TrustSet(new LinkedHashSet<>(list), null);
    }

    public TrustSet(Set set, AppLogger logger) {
        this.trustAnchors = set;
        this.logger = logger;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof TrustSet) {
            TrustSet other = (TrustSet) obj;
            // The logger comparison through Objects.equals also handles a null logger.
            return other.trustAnchors.equals(this.trustAnchors) && Objects.equals(other.logger, this.logger);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Example: an empty anchor set hashes to 0, giving (0 + 1517) * 41 = 62197, plus 0 for a
        // null logger.
        int hashCode = (this.trustAnchors.hashCode() + 1517) * 41;
        AppLogger logger = this.logger;
        return hashCode + (logger != null ? logger.hashCode() : 0);
    }
}
