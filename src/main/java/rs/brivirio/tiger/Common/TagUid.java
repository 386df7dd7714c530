package rs.brivirio.tiger.Common;

import java.util.Locale;

/**
 * Centralized handler for NFC/Wiegand tag identifiers.
 *
 * Accepts either:
 * - decimal NFC IDs / tag numbers, e.g. "320650301", normalized with endianness swap
 * - hex UIDs, e.g. "04A224321B6280", preserved as HEX
 *
 */
public final class TagUid {


    // Lengths in DECIMAL:
    //   up to 17 digits are converted, which still fits into a long.
    private static final int MAX_DECIMAL_LENGTH = 17;
    // Largest value that fits into 4 bytes
    private static final long MAX_4_BYTE_VALUE = 0xFFFFFFFFL;
    // Largest value that fits into 7 bytes
    private static final long MAX_7_BYTE_VALUE = 0x00FFFFFFFFFFFFFFL;

    // Lengths in HEX:
    private static final int MIN_HEX_LENGTH = 8;
    private static final int MAX_HEX_LENGTH = 20;
    // Upper bound for raw values of any format
    private static final int MAX_RAW_LENGTH = 64;


    private TagUid() {
        // This class is meant to be used statically
    }

    /**
     * Checks clearly invalid raw values.
     * For tag_uid_raw does not restrict host to only expected formats.
     */
    public static String cleanRaw(String input) {

        if (input == null) {
            return null;
        }

        String trimmed = input.trim();

        // Blank input and anything over 64 characters after trimming are rejected. Otherwise the
        // trimmed value is returned.
        if (trimmed.isEmpty() || trimmed.length() > MAX_RAW_LENGTH) {
            return null;
        }

        for (int i = 0; i < trimmed.length(); i++) {
            if (Character.isISOControl(trimmed.charAt(i))) {
                return null;
            }
        }

        return trimmed;
    }

    /**
     * Normalizes a tag ID to the canonical format sent to the host.
     * Returns null if the input cannot be normalized safely.
     *
     * Valid:
     * - decimal up to 17 digits (except lengths 8 and 14, which are taken as HEX),
     *   converted to byte-swapped HEX ("04A22432")
     * - hex even length, requires minimum length of 8 chars.
     */
    public static String normalize(String input) {

        if (input == null) {
            return null;
        }
        // Removing whitespace, colons and hyphens from the input string
        String cleaned = input.replaceAll("[\\s:-]", "");

        // Only hex characters are allowed
        if (!cleaned.matches("^[0-9A-Fa-f]+$")) {
            return null;
        }

        // Separators are stripped by now, so "04:a2-24 32" has become "04a22432", which has length
        // 8.
        int len = cleaned.length();

        boolean digitsOnly = cleaned.matches("^\\d+$");
        // Eight and fourteen are the hex lengths of 4- and 7-byte UIDs, so all-digit input of
        // those lengths stays hex: "12345678" is returned as is.
        boolean hostNeedsHex = len == 8 || len == 14;

        // For example, "320650301" is 0x131CBC3D and is sent as "3DBC1C13". All-digit strings of
        // 18 to 20 characters skip this path and pass as hex when their length is even.
        if (digitsOnly && !hostNeedsHex && len <= MAX_DECIMAL_LENGTH) {
            return fromDecimal(cleaned);
        }

        // HEX paths also must be valid (even)
        if (len % 2 != 0 || len < MIN_HEX_LENGTH || len > MAX_HEX_LENGTH) {
            return null;
        }

        // Otherwise it's HEX (may contain A-F)
        return cleaned.toUpperCase(Locale.ROOT);

    }

    private static String fromDecimal(String input) {

        // The input has at most 17 digits, so parsing cannot overflow a long.
        long value = Long.parseLong(input);

        if (value <= MAX_4_BYTE_VALUE) {
            // 4 bytes encoding
            String hex8 = String.format(Locale.ROOT, "%08X", value);
            return reverseHexBytes(hex8);
        }

        if (value <= MAX_7_BYTE_VALUE) {
            // 7 bytes encoding — 14 hex chars, byte-swapped
            // (must be even length so passes downstream validation)
            String hex14 = String.format(Locale.ROOT, "%014X", value);
            return reverseHexBytes(hex14);
        }

        // Seventeen-digit values above 0x00FFFFFFFFFFFFFF (72,057,594,037,927,935) fit neither
        // supported width.
        return null;
    }


    private static String reverseHexBytes(String hex) {

        StringBuilder out = new StringBuilder();

        for (int i = 0; i < hex.length(); i += 2) {
            // Prepending each pair reverses the byte order, so "AABBCCDD" becomes "DDCCBBAA". The
            // input length must be even.
            out.insert(0, hex.substring(i, i + 2));
        }

        return out.toString();
    }


    // The rate-limit between successive uids to handle
    // services sending the same data repeatedly
    public static final class DuplicateFilter {
        private final long windowMs;
        private String lastUid = null;
        private long lastSeenMs = 0;

        public DuplicateFilter(long windowMs) {
            this.windowMs = windowMs;
        }

        // Returns true if this uid is a duplicate within the allowed time window.
        public synchronized boolean isDuplicate(String uid, long nowMs) {
            // The first call never matches because lastUid starts null, and uid must not be null.
            // nowMs must not go backwards, or the negative gap counts as a repeat.
            boolean duplicate = uid.equals(lastUid) && (nowMs - lastSeenMs) < windowMs;
            // This is updated even for duplicates, so a tag repeated more often than the window
            // stays suppressed.
            lastUid = uid;
            lastSeenMs = nowMs;
            return duplicate;
        }

    }
}
