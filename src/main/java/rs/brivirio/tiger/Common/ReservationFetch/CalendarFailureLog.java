package rs.brivirio.tiger.Common.ReservationFetch;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rs.brivirio.tiger.Models.Room;

import unnamed.NetworkResponseException;

/**
 * Decides when a calendar fetch failure should be logged.
 * <p>
 * Each room is tracked separately:
 * - log the first failure,
 * - log a changed error,
 * - repeat the same failure at most once per hour,
 * - log a recovery after failures,
 * and at most {@link #MAX_LINES_PER_HOUR} lines are written per room per hour.
 * <p>
 * Each log line ends with two counters.
 * "failed fetches X in Y min" counts failed fetches since the last successful fetch.
 * "not logged since the last line" counts failures that were suppressed
 * since the previous logged line.
 */
public class CalendarFailureLog
{
    /**
     * One hour, 3,600,000 ms. It is both the repeat interval and the length of the line window.
     */
    static final long REPEAT_INTERVAL_MS = 60 * 60 * 1000L;
    // Lines per room within one hour.
    static final int MAX_LINES_PER_HOUR = 6;

    // Minimum length for a run of bytes to count as readable text in a decoded field.
    private static final int MIN_READABLE_LENGTH = 8;
    // A readable run must contain at least one letter.
    private static final Pattern HAS_LETTER = Pattern.compile("[A-Za-z]");
    // JSON Web Tokens.
    private static final Pattern JWT = Pattern.compile("eyJ[A-Za-z0-9_\\-.]{10,}");
    // Matched case-insensitively as plain text or as hex-encoded ASCII.
    static final String INSUFFICIENT_RIGHTS = "Insufficient rights";
    private static final String INSUFFICIENT_RIGHTS_TEXT = INSUFFICIENT_RIGHTS.toLowerCase(Locale.ROOT);
    /**
     * The message is lowercased before matching, and %02x yields lowercase digits, so uppercase
     * hex in the message also matches.
     */
    private static final String INSUFFICIENT_RIGHTS_HEX = toHex(INSUFFICIENT_RIGHTS);
    // Credentials packed after the `_#and#_` separator.
    private static final Pattern PACKED_ROOM_CREDENTIALS = Pattern.compile("_#and#_\\S*");
    // Values of token, secret and password keys.
    private static final Pattern SECRET_VALUES = Pattern.compile("(?i)(\"?(?:access_token|refresh_token|client_secret|password)\"?\\s*[:=]\\s*\"?)[^\"&,\\s]+");
    /**
     * The lookahead skips key=value parameters after "Bearer", so only a token value is masked.
     */
    private static final Pattern BEARER_TOKEN = Pattern.compile("(?i)(bearer\\s+)(?![a-z_]+=)\\S+");

    private final Map<Integer, RoomState> rooms = new HashMap<>();

    /**
     * Creates an empty per-room failure state.
     */
    public static RoomState roomStateFor(Integer roomId)
    {
        // The id is unused. It is taken only to fit the computeIfAbsent mapping function.
        return new RoomState();
    }

    /**
     * Returns a short, sanitized description of the exception:
     * the HTTP status if known, an "Insufficient rights" marker,
     * the exception type and the shortened message.
     */
    public static String describe(Exception error)
    {
        // A null message becomes "null". Sanitizing before cutting means a cut can never leave
        // part of a secret unmasked.
        return summary(error) + " : " + cut(sanitize(String.valueOf(error.getMessage())), MAX_DETAIL_LENGTH);
    }

    // Maximum length of the message part in describe.
    static final int MAX_DETAIL_LENGTH = 300;
    // Maximum length of the full detail, used for first and changed failures.
    static final int MAX_FULL_DETAIL_LENGTH = 4000;

    /**
     * The full, sanitized detail of the fetch failure.
     * <p>
     * Adds diagnostic headers, readable text decoded from hex fields
     * and the cause chain to the summary.
     */
    public static String describeFull(Exception error)
    {
        Throwable lastCause = error;
        StringBuilder detail = new StringBuilder(summary(error));
        if (error instanceof NetworkResponseException)
        {
            NetworkResponseException networkError = (NetworkResponseException) error;

            // We capture headers for HTTP errors for this function only
            if (!networkError.getDiagnosticHeaders().isEmpty())
                detail.append(" : headers [").append(networkError.getDiagnosticHeaders()).append(']');
        }

        // The unsanitized message is needed to decode hex fields and to match causes. Sanitizing
        // happens once, over the whole assembled text.
        String raw = String.valueOf(error.getMessage());

        // Readable text hidden in hex-encoded bytes of the message.
        String text = readableTextInHex(raw);
        if (!text.isEmpty())
            detail.append(" : decoded [").append(text).append(']');
        // Starts at the first cause, because the error itself is already in the summary. It stops
        // at a cause that is its own cause.
        while ((lastCause = lastCause.getCause()) != null && lastCause != lastCause.getCause())
        {
            // Skip causes already contained in the message.
            if (!raw.contains(lastCause.toString()))
                detail.append(" : caused by ").append(lastCause);
        }

        // The result can be up to 4003 characters: 4000 plus "...".
        return cut(sanitize(detail.append(" : ").append(raw).toString()), MAX_FULL_DETAIL_LENGTH);
    }

    // Runs of at least eight hex-encoded bytes.
    private static final Pattern HEX_FIELD = Pattern.compile("(?:[0-9A-Fa-f]{2}){" + MIN_READABLE_LENGTH + ",}");
    // Numbers that change between otherwise equal failures.
    private static final Pattern NUMBERS = Pattern.compile("\\d+");
    // UUIDs.
    private static final Pattern IDS = Pattern.compile("(?i)[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}");

    private static String toHex(String text)
    {
        StringBuilder hex = new StringBuilder();
        for (byte octet : text.getBytes(StandardCharsets.US_ASCII))
            hex.append(String.format(Locale.ROOT, "%02x", octet));
        return hex.toString();
    }

    /**
     * Hex fields go first, so the token patterns never match inside hex runs. Any run of 16 or
     * more hex digits, including long decimal numbers, becomes <hex>.
     */
    private static String sanitize(String detail)
    {
        // Hex fields are replaced as a whole.
        String sanitized = HEX_FIELD.matcher(detail).replaceAll("<hex>");

        // Tokens and secrets are masked.
        sanitized = JWT.matcher(sanitized).replaceAll("***");
        sanitized = PACKED_ROOM_CREDENTIALS.matcher(sanitized).replaceAll("_#and#_***");
        // $1 keeps the key and separator. For example, password=abc becomes password=***.
        sanitized = SECRET_VALUES.matcher(sanitized).replaceAll("$1***");
        return BEARER_TOKEN.matcher(sanitized).replaceAll("$1***");
    }

    // Decodes hex fields to bytes and joins the readable text found in them.
    private static String readableTextInHex(String raw)
    {
        // Drops duplicate pieces and keeps them in first-seen order.
        Set<String> readable = new LinkedHashSet<>();
        Matcher match = HEX_FIELD.matcher(raw);
        while (match.find())
        {
            String hex = match.group();
            // The pattern matches whole pairs, so the length is always even.
            byte[] bytes = new byte[hex.length() / 2];
            for (int i = 0; i < bytes.length; i++)
                bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);

            // Single-byte text and two-byte text with a zero high byte.
            collectReadableText(bytes, 1, readable);
            // A step of 2 reads UTF-16LE text: a low byte with a zero high byte.
            collectReadableText(bytes, 2, readable);
        }

        StringBuilder pieces = new StringBuilder();
        for (Iterator<String> iterator = readable.iterator(); iterator.hasNext(); )
        {
            pieces.append(iterator.next());
            if (iterator.hasNext())
                pieces.append(" | ");
        }
        return pieces.toString();
    }

    // Extracts readable runs from the bytes, stepping by the given width
    // and flushing each run when it breaks or the bytes end.
    private static void collectReadableText(byte[] chunk, int offset, Set<String> out)
    {
        StringBuilder token = new StringBuilder();
        // The bound keeps chunk[index + 1] in range for a step of 2. A trailing odd byte is
        // ignored.
        for (int index = 0; index + offset <= chunk.length; index += offset)
        {
            byte value = chunk[index];

            // Printable ASCII; with a two-byte step the second byte must be zero.
            boolean visible = value >= 32 && value < 127 && (offset == 1 || chunk[index + 1] == 0);
            if (visible)
                token.append((char) value);
            // Flushes at the last step as well. For example, with 10 bytes and step 2, the last
            // index is 8, and 8 + 4 > 10.
            if (!visible || index + offset * 2 > chunk.length)
            {
                if (token.length() >= MIN_READABLE_LENGTH && HAS_LETTER.matcher(token).find())
                    out.add(token.toString().trim());
                token.setLength(0);
            }
        }
    }

    private static String summary(Exception error)
    {
        int statusCode = statusOf(error);
        String basicDetails = (statusCode == -1 ? "no HTTP status" : ("HTTP " + statusCode))
                + (reportsInsufficientRights(error.getMessage()) ? " : " + INSUFFICIENT_RIGHTS : "")
                + " : " + error.getClass().getSimpleName();
        return basicDetails;
    }

    // Walks the cause chain for the first known HTTP status.
    private static int statusOf(Throwable error)
    {
        while (error != null)
        {
            if (error instanceof NetworkResponseException && ((NetworkResponseException) error).getStatusCode() != -1)
                return ((NetworkResponseException) error).getStatusCode();
            if (error instanceof VolleyError && ((VolleyError) error).networkResponse != null)
            {
                NetworkResponse networkResponse = ((VolleyError) error).networkResponse;
                // The first VolleyError that has a response wins, even if a deeper cause has a
                // different status.
                return networkResponse.statusCode;
            }
            error = error.getCause();
        }
        return -1;
    }

    // Whether the message contains "Insufficient rights" as text or as hex.
    private static boolean reportsInsufficientRights(String response)
    {
        if (response == null)
            return false;
        String lowercase = response.toLowerCase(Locale.ROOT);
        // Also matches hex-encoded text, for example "496e73…" for "Ins…".
        return lowercase.contains(INSUFFICIENT_RIGHTS_TEXT)
                || lowercase.contains(INSUFFICIENT_RIGHTS_HEX);
    }

    public static class RoomState
    {
        long firstFailureAt;
        long lastLoggedAt;
        int failures;
        // The failure, without changing values, last logged for the room.
        String failure;
        // Start and line count of the current hourly window.
        long windowStart;
        int linesInWindow;
        // Failures suppressed since the last logged line.
        int notLogged;
    }

    private static long minutesSince(long sinceMs, long nowMs)
    {
        // Integer division rounds down: 119,999 ms gives 1 min.
        return (nowMs - sinceMs) / 60_000;
    }

    /**
     * Resets the counter, so call this only when the line is really logged.
     */
    private static String notLoggedSuffix(RoomState state)
    {
        if (state.notLogged == 0)
            return "";
        String suffix = " : " + state.notLogged + " not logged since the last line";
        state.notLogged = 0;
        return suffix;
    }

    // Identifies the room by its id, name and type; GRAPH and EXCHANGE rooms also show the endpoint.
    public static String roomLabel(int roomId, String roomName, Room.Type type, String endpoint)
    {
        StringBuilder label = new StringBuilder("room [").append(roomId).append("] [").append(roomName).append("] [").append(type).append(']');
        if (type == Room.Type.GRAPH || type == Room.Type.EXCHANGE)
            return label.append(" [").append(endpoint).append(']').toString();
        return label.toString();
    }

    /**
     * Updates one room's failure state after a failed calendar fetch and returns the line to log, or null.
     */
    public synchronized String failure(int roomId, String roomName, Exception error, long nowMs)
    {
        RoomState state = rooms.computeIfAbsent(roomId, CalendarFailureLog::roomStateFor);
        // Comparison uses the short description. Hex runs already read <hex> there, so differing
        // hex values still compare equal.
        String detail = describe(error);

        // To detect repeated errors, ignoring ids and numbers.
        String stableDetail = withoutChangingValues(detail);

        // Counts suppressed failures too. The start time is set only on the first failure after a
        // reset.
        if (++state.failures == 1)
            state.firstFailureAt = nowMs;

        boolean sameAsLast = stableDetail.equals(state.failure);
        // A changed failure always qualifies. The same failure qualifies again one hour after the
        // last logged line.
        boolean wouldRepeat = !sameAsLast || nowMs - state.lastLoggedAt >= REPEAT_INTERVAL_MS;
        // Short-circuit: a line slot is used only when the failure qualifies.
        if (!wouldRepeat || !takeLine(state, nowMs))
        {
            // Count the failure, but don't log it
            state.notLogged++;
            return null;
        }

        String message;

        // The first and changed failures get the full detail.
        if (state.failure == null)
            message = "Calendar fetch failed for " + roomName + " : " + describeFull(error);
        else if (sameAsLast)
            message = "Calendar fetch still failing for " + roomName + " : " + detail;
        else
            message = "Calendar fetch error changed for " + roomName + " : " + describeFull(error);

        message += " : failed fetches " + state.failures + " in " + minutesSince(state.firstFailureAt, nowMs) + " min" + notLoggedSuffix(state);

        // Remember what was logged, to limit repeats.
        state.failure = stableDetail;
        state.lastLoggedAt = nowMs;
        return message;
    }

    /**
     * Resets the room after a successful calendar fetch and returns the recovery message, or null.
     */
    public synchronized String success(int roomId, String roomName, long nowMs)
    {
        RoomState state = rooms.get(roomId);
        if (state == null || state.failures == 0)
            return null;

        String message = null;
        // The recovery line can be dropped by the hourly cap. The state is reset either way.
        if (takeLine(state, nowMs))
            message = "Calendar fetch recovered for " + roomName + " : after " + state.failures + " failed fetches in " + minutesSince(state.firstFailureAt, nowMs) + " min" + notLoggedSuffix(state);

        // Start over: the next failure is logged as a first failure.
        state.failures = 0;
        state.failure = null;
        // The line window is not reset, so the hourly cap spans recoveries.
        state.lastLoggedAt = 0;
        return message;
    }

    /**
     * Claims one log line for the room, at most {@link #MAX_LINES_PER_HOUR} per hour.
     */
    private static boolean takeLine(RoomState state, long nowMs)
    {
        // A window starts at its first line, not on a clock hour. For example, lines at 0, 10, …
        // 50 min fill the six slots. A seventh before 60 min is refused, and at 60 min a new
        // window starts.
        if (state.linesInWindow == 0 || nowMs - state.windowStart >= REPEAT_INTERVAL_MS)
        {
            state.windowStart = nowMs;
            state.linesInWindow = 0;
        }
        if (state.linesInWindow >= MAX_LINES_PER_HOUR)
            return false;
        state.linesInWindow++;
        return true;
    }

    /**
     * The failure text with UUIDs and numbers removed, so that otherwise equal failures compare equal.
     */
    private static String withoutChangingValues(String detail)
    {
        // UUIDs must go before digits. Stripping only the digits would leave differing letter
        // fragments, such as "fa-" from "3f2a-".
        detail = IDS.matcher(detail).replaceAll("");
        return NUMBERS.matcher(detail).replaceAll("");
    }

    private static String cut(String value, int maxLength)
    {
        if (value.length() <= maxLength)
            return value;
        // The result can be maxLength + 3 characters.
        return value.substring(0, maxLength) + "...";
    }
}
