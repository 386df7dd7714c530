/*
 * Task that passes a stream id and increment to t() on the connection's k; an IOException there
 * goes to connection.e(2, 2, e) instead of escaping. The task name is the format string filled
 * with args.
 */
package unnamed;

import java.io.IOException;

public final class WindowUpdateTask extends wa0 {
    public final kz connection;
    public final int streamId;
    public final long increment;

    public WindowUpdateTask(kz connection, Object[] args, int streamId, long increment) {
        super("OkHttp Window Update %s stream %d", args);
        this.connection = connection;
        this.streamId = streamId;
        this.increment = increment;
    }

    @Override
    public final void a() {
        kz http2Connection = this.connection;
        try {
            http2Connection.k.t(this.streamId, this.increment);
        } catch (IOException e) {
            http2Connection.e(2, 2, e);
        }
    }
}
