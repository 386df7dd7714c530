package rs.brivirio.tiger.Calendar.Domino;

import rs.brivirio.tiger.Models.Room;

import unnamed.Checks;

/**
 * Decodes the Domino room identifier stored in Room.exchangeId.
 *
 * Identifiers lacking the {@code domino_rnr_} or {@code domino_rest_}
 * prefix are treated as mailbox rooms. Legacy {@code domino_shared_#and#_}
 * identifiers are rejected and the rooms must be reimported.
 *
 * Format (SEPARATOR = {@code _#and#_}):
 * <ul>
 *   <li>MAILBOX : {@code domino_mailbox_#and#_<mailfilePath>}</li>
 *   <li>RNR     : {@code domino_rnr_#and#_<mailfilePath>_#and#_<roomAddress>_#and#_<roomName>[_#and#_<reservationsDbPath>]}</li>
 *   <li>REST    : {@code domino_rest_#and#_<restScope>_#and#_<roomAddress>_#and#_<roomName>}</li>
 * </ul>
 */
class DominoRoomTarget {
    static final String MAILBOX_PREFIX = "domino_mailbox_#and#_";
    static final String RNR_PREFIX = "domino_rnr_#and#_";
    static final String REST_PREFIX = "domino_rest_#and#_";

    /** Legacy prefix; rooms carrying it must be reimported. */
    private static final String LEGACY_SHARED_DB_PREFIX = "domino_shared_#and#_";

    private static final String SEPARATOR = "_#and#_";

    /** Kind of room identifier this target was decoded from. */
    enum Mode { MAILBOX, RNR, REST }

    /** Identifier kind; MAILBOX for unprefixed identifiers. */
    final Mode mode;

    /** Normalized mail file path (MAILBOX and RNR modes). */
    final String mailFilePath;

    /** Trimmed room address (RNR and REST modes). */
    final String roomAddress;

    /** Display label of the room (RNR and REST modes). */
    final String roomName;

    /**
     * Normalized reservations database path for RNR mode; empty when the
     * identifier has none.
     */
    final String reservationsDbPath;

    /** Trimmed REST scope (REST mode). */
    final String restScope;

    public DominoRoomTarget(Room room) {
        String raw = room.getExchangeId();
        if (raw == null) {
            Checks.fail("Room is missing its Domino identifier");
        } else if (raw.startsWith(RNR_PREFIX)) {
            // The -1 limit keeps trailing empty parts, so a trailing separator adds an empty
            // element that still counts against the 3-to-4 bound. The separator holds no regex
            // metacharacters, so split matches it literally.
            String[] parts = raw.substring(RNR_PREFIX.length()).split(SEPARATOR, -1);
            // The mail file path and room name must be non-empty. The room address may be empty,
            // which makes isBookable false.
            if (parts.length < 3 || parts.length > 4
                    || parts[0].isEmpty() || parts[2].isEmpty()) {
                Checks.warn("Malformed Domino room identifier: " + raw);
            } else {
                mode = Mode.RNR;
                mailFilePath = normalizePath(parts[0]);
                roomAddress = parts[1].trim();
                // The room name is kept as read, unlike the trimmed address.
                roomName = parts[2];
                reservationsDbPath = parts.length == 4 ? normalizePath(parts[3].trim()) : "";
                restScope = null;
                return;
            }
        } else if (raw.startsWith(REST_PREFIX)) {
            String[] parts = raw.substring(REST_PREFIX.length()).split(SEPARATOR, -1);
            // REST needs exactly three parts, and the scope and room name must be non-empty.
            if (parts.length != 3 || parts[0].isEmpty() || parts[2].isEmpty()) {
                Checks.warn("Malformed Domino room identifier: " + raw);
            } else {
                mode = Mode.REST;
                restScope = parts[0].trim();
                roomAddress = parts[1].trim();
                roomName = parts[2];
                mailFilePath = null;
                reservationsDbPath = null;
                return;
            }
        } else if (raw.startsWith(LEGACY_SHARED_DB_PREFIX)) {
            Checks.warn("Room was imported with an unsupported Domino setup - reimport the Domino rooms");
        } else {
            // Any other identifier, with or without the mailbox prefix, is taken whole as the mail
            // file path.
            mode = Mode.MAILBOX;
            roomAddress = null;
            roomName = null;
            reservationsDbPath = null;
            restScope = null;
            mailFilePath = normalizePath(raw.startsWith(MAILBOX_PREFIX) ? raw.substring(MAILBOX_PREFIX.length()) : raw);
            return;
        }
        // Every branch that does not return falls through to here. A missing, malformed or legacy
        // identifier therefore always ends the constructor with an exception, and no partly filled
        // target is built.
        throw null;
    }

    /** Converts backslashes to slashes and strips leading slashes. */
    private static String normalizePath(String value) {
        if (value == null) {
            return null;
        }
        String normalized = value.replace('\\', '/');
        // For example, \mail\room.nsf becomes mail/room.nsf, and a value made only of slashes
        // becomes empty.
        while (normalized.startsWith("/")) {
            normalized = normalized.substring(1);
        }
        return normalized;
    }

    /** Whether this room has a reservations database path. */
    public boolean hasReservationDetails() {
        return reservationsDbPath != null && !reservationsDbPath.isEmpty();
    }

    /** Whether the room address looks like an e-mail address. */
    public boolean isBookable() {
        return roomAddress != null && roomAddress.contains("@");
    }
}
