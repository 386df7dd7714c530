/*
 * Reads bytes into an okio Buffer under a timeout, and can be closed.
 */
package unnamed;

import java.io.Closeable;

import okio.Buffer;
import okio.Timeout;

public interface StreamSource extends Closeable {
    long read(Buffer buffer, long byteCount);

    Timeout timeout();
}
