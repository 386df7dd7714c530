/*
 * Builds pool state once in the constructor (a five-minute keep-alive, a route record from the
 * settings, a named cleanup task and an empty connection queue) and prunes call references whose
 * referents are gone from an allocation. cleanup logs each dropped reference with its captured
 * call stack, and it reads keepAliveNanos only when the allocation's list becomes empty.
 */
package unnamed;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

public final class ConnectionPool {
    public final long keepAliveNanos;
    public final ConcurrentLinkedQueue connections;
    public final CleanupTask cleanupTask;
    public final RouteDatabase routeDatabase;

    public ConnectionPool(PoolSettings settings) {
        TimeUnit unit = TimeUnit.MINUTES;
        unit.getClass();
        // Five minutes is 300,000,000,000 nanoseconds.
        this.keepAliveNanos = unit.toNanos(5);

        this.routeDatabase = settings.newQueue();

        String name = StringUtil.buildString(new StringBuilder(), Util.okHttpName, " ConnectionPool connection closer");

        CleanupTask task = new CleanupTask(this, name);
        this.cleanupTask = task;

        this.connections = new ConcurrentLinkedQueue();
    }

    /** Drops references whose owner was garbage collected and returns how many are still alive. */
    public final int cleanup(Allocation allocation, long keepAliveDurationNs) {
        TimeZone timeZone = Util.UTC;
        ArrayList references = allocation.calls;

        int index = 0;
        while (index < references.size()) {
            Reference reference = (Reference) references.get(index);

            // A live entry advances the index; a removal leaves the index in place, so the element
            // that shifted into that slot is checked next instead of being skipped.
            if (reference.get() != null) {
                index++;
                continue;
            }

            Connection connection = (Connection) reference;
            String message = "A connection to " + allocation.route.address.url + " was leaked. Did you forget to close a response body?";
            PlatformLogger logger = PlatformLogger.instance;
            PlatformLogger.instance.logLeak(connection.callStackTrace, message);

            references.remove(index);

            if (references.isEmpty()) {
                // Stamps idleAtNs one keep-alive window before the passed value, e.g.
                // 1,000,000,000,000 gives 700,000,000,000, then reports zero live references.
                allocation.idleAtNs = keepAliveDurationNs - keepAliveNanos;
                return 0;
            }
        }

        return references.size();
    }
}
