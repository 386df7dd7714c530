/*
 * Cancels one pooled connection. It drops the connection from the pool and clears it if it is the
 * pool's active connection. It then detaches this canceler from the connection and fires and
 * clears the connection's timer.
 */
package unnamed;

public final class ConnectionCanceler implements Cancelable {
    public final ConnectionPool2 pool;
    public final PooledConnection connection;
    public ConnectionCanceler(ConnectionPool2 pool, PooledConnection connection) {
        this.pool = pool;
        this.connection = connection;
    }
    @Override
    public final void cancel() {
        ConnectionSet connections = pool.connections;
        PooledConnection connection = this.connection;
        connections.remove(connection);
        // handleCancel runs only for the active connection, before the pool's reference to it is
        // cleared.
        if (BundleUtils.areEqual(pool.activeConnection, connection)) {
            connection.handleCancel();
            pool.activeConnection = null;
        }
        connection.cancelables.remove(this);
        ConnectionTimer timer = connection.timer;
        if (timer != null) {
            timer.invoke();
        }
        connection.timer = null;
    }
}
