package unnamed;

import java.io.IOException;

public final class StreamResetException extends IOException {
    public final ErrorCode2 errorCode;

    public StreamResetException(ErrorCode2 errorCode) {
        // The message embeds the code's string form; errorCode keeps the value for callers to
        // inspect.
        super("stream was reset: " + errorCode);
        this.errorCode = errorCode;
    }
}
