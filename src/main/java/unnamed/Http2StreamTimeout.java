/*
 * Handles a stream timeout by cancelling the stream and then sending a ping on its connection,
 * unless an earlier ping is still unanswered.
 */
package unnamed;

import java.net.SocketTimeoutException;

public final class Http2StreamTimeout extends wa {
    public final xz stream;

    public Http2StreamTimeout(xz stream) {
        this.stream = stream;
    }

    @Override
    public final void j() {
        this.stream.f(wq.CANCEL);
        jz connection = this.stream.e;
        synchronized (connection) {
            long received = connection.q;
            long sent = connection.p;
            // Sending only when received has caught up with sent keeps at most one ping
            // outstanding; its deadline is one second away.
            if (received >= sent) {
                connection.p = sent + 1;
                connection.r = System.nanoTime() + 1000000000;
            } else {
                return;
            }
        }
        vr0.c(connection.k, StringBuilderUtils.concat(new StringBuilder(), connection.f, " ping"), new ax(connection, (byte) 2));
    }

    public final void throwIfTimedOut() throws SocketTimeoutException {
        if (i()) {
            throw new SocketTimeoutException("timeout");
        }
    }
}
