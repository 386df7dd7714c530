/*
 * A Writer that collects characters and sends each completed line to Log.d under the tag
 * FragmentManager. A newline ends a line and is not logged itself; flush and close send any
 * partial line.
 */
package unnamed;

import android.util.Log;

import java.io.Writer;

public final class LogWriter extends Writer {
    public final StringBuilder buffer;
    public final String tag;
    public LogWriter() {
        buffer = new StringBuilder(128);
        tag = "FragmentManager";
    }
    @Override
    public final void close() {
        flushBuffer();
    }
    public final void flushBuffer() {
        // An empty buffer is skipped, so blank lines produce no log entry.
        if (buffer.length() > 0) {
            Log.d(tag, buffer.toString());
            buffer.delete(0, buffer.length());
        }
    }
    @Override
    public final void flush() {
        flushBuffer();
    }
    @Override
    public final void write(char[] charBuffer, int start, int count) {
        for (int i = 0; i < count; i++) {
            char charAt = charBuffer[start + i];
            if (charAt == '\n') {
                flushBuffer();
            } else {
                buffer.append(charAt);
            }
        }
    }
}
