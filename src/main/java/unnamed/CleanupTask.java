/*
 * Computes a delay in System.nanoTime units from a(), in one of two modes fixed by the constructor
 * that was used. Mode 0 scans the connections in the owner's list d and evicts at most one idle
 * connection, returning 0 after an eviction attempt; otherwise it returns the wait until the
 * oldest idle connection reaches the idle limit pool.a. Mode 1 calls the owner's a() and returns
 * -1.
 */
package unnamed;

import java.util.Iterator;

public final class CleanupTask extends qr0 {
  public final byte kind;
  public final Object owner;

  public CleanupTask(pi0 connectionPool, String str) {
    super(str, true);
    this.kind = 0;
    this.owner = connectionPool;
  }

  public final long a() {
    switch (this.kind) {
      case 0:
        {
          pi0 pool = (pi0) this.owner;
          long nanoTime = System.nanoTime();
          // Connections idle since before this cutoff have been idle for at least pool.a. With
          // pool.a = 100 and nanoTime = 1000 the cutoff is 901, so a connection idle since 900
          // qualifies and one idle since 950 does not.
          long evictIdleAt = nanoTime - pool.a + 1L;
          Iterator iterator = pool.d.iterator();
          iterator.getClass();
          long oldestIdleAt = Long.MAX_VALUE;
          int idleCount = 0;
          int inUseCount = 0;
          mi0 toEvict = null;
          mi0 oldest = null;
          while (iterator.hasNext()) {
            mi0 connection = (mi0) iterator.next();
            connection.getClass();
            synchronized (connection) {
              // A positive pool.a(connection, nanoTime) counts the connection as in use, and only
              // the other connections can be evicted.
              if (pool.a(connection, nanoTime) > 0) {
                inUseCount++;
              } else {
                long idleAt = connection.q;
                if (idleAt < evictIdleAt) {
                  toEvict = connection;
                  evictIdleAt = idleAt;
                }
                idleCount++;
                if (idleAt < oldestIdleAt) {
                  oldest = connection;
                  oldestIdleAt = idleAt;
                }
              }
            }
          }
          // When no connection is past the limit, the oldest idle one is evicted only if more than
          // 5 are idle.
          if (toEvict == null) {
            if (idleCount > 5) {
              toEvict = oldest;
              evictIdleAt = oldestIdleAt;
            } else {
              evictIdleAt = -1L;
              toEvict = null;
            }
          }
          long delay;
          if (toEvict != null) {
            evict: {
              synchronized (toEvict) {
                // Skip if the connection got used again in the meantime.
                if (!toEvict.p.isEmpty() || toEvict.q != evictIdleAt) {
                  break evict;
                }
                toEvict.j = true;
                pool.d.remove(toEvict);
              }
              b21.b(toEvict.e);
              if (pool.d.isEmpty()) {
                pool.b.a();
              }
            }
            delay = 0L;
          } else {
            // With the oldest idle since 950, pool.a = 100 and nanoTime = 1000, this is 50. With
            // only in-use connections it is pool.a, and with no connections at all it is -1.
            delay = oldest != null ? oldestIdleAt + pool.a - nanoTime : inUseCount > 0 ? pool.a : -1L;
          }
          return delay;
        }
      default:
        ((qv) this.owner).a();
        return -1L;
    }
  }

  public CleanupTask(String str, qv task) {
    super(str, true);
    this.kind = 1;
    this.owner = task;
  }
}
