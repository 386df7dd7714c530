/*
 * Converts between Yandex CalDAV calendar data for one room and local Reservation objects. It
 * reads from either a free/busy period string or a VEVENT text block, or from a Reservation, and
 * both directions go through the same fields (id, summary, description, author, state, start and
 * end). getReservation turns those fields into a Reservation, and getExternalEntity turns them
 * into VEVENT property lines with UTC times. Parsed times are moved to Etc/GMT. The state codes
 * come from iCalendar STATUS and the room attendee's PARTSTAT.
 */
package rs.brivirio.tiger.Calendar.Yandex;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONException;

import rs.brivirio.tiger.Calendar.ExternalCalendarResource;
import rs.brivirio.tiger.Common.Utils;
import rs.brivirio.tiger.Models.Description;
import rs.brivirio.tiger.Models.Reservation;
import rs.brivirio.tiger.Models.Room;

import unnamed.Checks;

public class YandexCalendarEventResource extends ExternalCalendarResource<YandexCalendarEventResource.YandexExternalEntity, String> {

    /**
     * Holds exactly one of two raw forms, a VEVENT property block or a single free/busy period,
     * with the other field left null. The private constructor and the two factories make sure of
     * this, and constructFromExternalEntity picks its branch by which field is set.
     */
    public static class YandexExternalEntity {
        final String icsVeventFragment;
        final String freeBusyPeriod;

        private YandexExternalEntity(String icsVeventFragment, String freeBusyPeriod) {
            this.icsVeventFragment = icsVeventFragment;
            this.freeBusyPeriod    = freeBusyPeriod;
        }

        public static YandexExternalEntity fromIcsEvent(String ics) {
            return new YandexExternalEntity(ics, null);
        }

        public static YandexExternalEntity fromFreeBusyPeriod(String period) {
            return new YandexExternalEntity(null, period);
        }
    }

    private static final String TAG = YandexCalendarEventResource.class.getSimpleName();

    /**
     * iCalendar PARTSTAT and STATUS values, matched without regard to case when reading and used
     * as they are when mapping state codes to remote values.
     */
    private static final String PARTSTAT_ACCEPTED      = "ACCEPTED";
    private static final String PARTSTAT_DECLINED      = "DECLINED";
    private static final String PARTSTAT_NEEDS_ACTION = "NEEDS-ACTION";
    private static final String STATUS_CANCELLED       = "CANCELLED";

    /**
     * Formats and parses the UTC form: eight date digits, a literal T, six time digits and a
     * trailing Z. Values are printed in UTC whatever zone the DateTime carries.
     */
    private static final DateTimeFormatter ICAL_UTC_FORMAT =
            DateTimeFormat.forPattern("yyyyMMdd'T'HHmmss'Z'").withZone(DateTimeZone.UTC);
    /**
     * Same layout with no Z. It has no zone of its own, so it parses in the default zone unless
     * parseIcsDateTime adds the TZID zone.
     */
    private static final DateTimeFormatter ICAL_LOCAL_FORMAT =
            DateTimeFormat.forPattern("yyyyMMdd'T'HHmmss");
    /**
     * Date-only values. They parse to midnight of that day in the zone in effect.
     */
    private static final DateTimeFormatter ICAL_DATE_FORMAT =
            DateTimeFormat.forPattern("yyyyMMdd");

    private Room room;

    /**
     * Built by Reservation.generateId from the remote identifier and the room id.
     * getExternalEntity recovers the remote part with Reservation.getOriginalId.
     */
    private String id;
    private String summary;
    private String description;
    private String author;
    // 0 = waiting for response, 1 = accepted, 2 = declined
    private int state;

    private DateTime startDate;
    private DateTime endDate;

    public YandexCalendarEventResource(YandexExternalEntity externalEntity, Room room) throws JSONException {
        super(externalEntity, room);
    }

    public YandexCalendarEventResource(Reservation reservation) {
        super(reservation);
    }

    @Override
    public void constructFromExternalEntity(YandexExternalEntity externalEntity, Room room) {
        this.room = room;

        // The free/busy form is checked first. The factories never set both fields, so exactly one
        // branch applies.
        if (externalEntity.freeBusyPeriod != null) {
            constructFromFreeBusyPeriod(externalEntity.freeBusyPeriod, room);
        } else {
            constructFromIcsBlock(externalEntity.icsVeventFragment, room);
        }
    }

    private void constructFromFreeBusyPeriod(String period, Room room) {
        // A period "A/B" gives start A and end B. A value with no slash, such as "A", uses A for
        // both, which gives a zero-length slot.
        String[] dateRange = period.split("/");
        String start = dateRange[0].trim();
        String end   = (dateRange.length > 1 ? dateRange[1] : dateRange[0]).trim();

        startDate   = parseIcsDateTime(start);
        endDate     = parseIcsDateTime(end);
        // The id seed is the fb_ prefix plus the trimmed start and end texts. A busy slot is
        // always counted as accepted (1) and has no description or author.
        id          = Reservation.generateId("fb_" + start + "_" + end, room.getId());
        summary     = "Busy";
        description = null;
        author      = null;
        state       = 1;
    }

    private void constructFromIcsBlock(String ics, Room room) {
        // Unfolds iCalendar continuation lines by removing each line break that is followed by a
        // space or tab. A SUMMARY wrapped over two lines then reaches the line loop as one line.
        ics = ics.replaceAll("\r?\n[ \t]", "");

        String uid        = null;
        String dtStartRaw = null;
        String dtEndRaw   = null;
        String dtStartTz  = null;
        String dtEndTz    = null;
        String partstat   = null;
        String status     = null;
        String roomEmail  = room.getGoogleId();

        // Properties are matched by prefix, and DTSTART and DTEND are matched without the colon so
        // that parameters like ;TZID= may follow. A property seen twice keeps its last value. The
        // ATTENDEE test is a case-insensitive search for the room email anywhere on the line.
        for (String line : ics.split("\r?\n")) {
            if      (line.startsWith("UID:"))
                uid        = line.substring(4).trim();
            else if (line.startsWith("DTSTART")) {
                dtStartRaw = valueAfterColon(line);
                dtStartTz  = extractParam(line, "TZID");
            }
            else if (line.startsWith("DTEND")) {
                dtEndRaw   = valueAfterColon(line);
                dtEndTz    = extractParam(line, "TZID");
            }
            else if (line.startsWith("SUMMARY:"))
                summary    = unescapeIcsText(line.substring(8).trim());
            else if (line.startsWith("DESCRIPTION:"))
                description = unescapeIcsText(line.substring(12).trim());
            else if (line.startsWith("STATUS:"))
                status     = line.substring(7).trim();
            else if (line.startsWith("ORGANIZER"))
                author     = extractOrganizer(line);
            else if (line.startsWith("ATTENDEE")
                    && roomEmail != null
                    && line.toLowerCase().contains(roomEmail.toLowerCase()))
                partstat   = extractParam(line, "PARTSTAT");
        }

        // uid stays null when the block has no UID line, and the null is passed to generateId as
        // is.
        id = Reservation.generateId(uid, room.getId());

        // A missing DTSTART or DTEND leaves that date unset rather than failing.
        if (dtStartRaw != null) startDate = parseIcsDateTime(dtStartRaw, dtStartTz);
        if (dtEndRaw   != null) endDate   = parseIcsDateTime(dtEndRaw, dtEndTz);

        // Precedence: a cancelled event is declined (2) whatever the room answered; then a
        // declined room gives 2; a missing room attendee or NEEDS-ACTION gives 0; any other
        // PARTSTAT, such as ACCEPTED or TENTATIVE, gives 1. For example, STATUS:CANCELLED with
        // PARTSTAT=ACCEPTED gives 2.
        if (STATUS_CANCELLED.equalsIgnoreCase(status)) {
            state = 2;
        } else if (PARTSTAT_DECLINED.equalsIgnoreCase(partstat)) {
            state = 2;
        } else if (partstat == null || PARTSTAT_NEEDS_ACTION.equalsIgnoreCase(partstat)) {
            state = 0;
        } else {
            state = 1;
        }
    }

    @Override
    public void constructFromReservation(Reservation reservation) {
        id          = reservation.getId();
        description = reservation.getDescription();
        summary     = reservation.getName();
        author      = reservation.getAuthor();
        state       = reservation.getState();
        startDate   = new DateTime(Utils.localDateToGMT(reservation.getStartDate()));
        endDate     = new DateTime(Utils.localDateToGMT(reservation.getEndDate()));
        room        = reservation.getRoom();
    }

    @Override
    public YandexExternalEntity getExternalEntity() {
        // Emits only property lines, without BEGIN:VEVENT or END:VEVENT. Each line ends in CRLF,
        // so a caller can append more properties and wrap the result. startDate and endDate must
        // be non-null here.
        StringBuilder sb = new StringBuilder();
        // Reuses the remote identifier inside id when it is present and non-empty; otherwise each
        // call invents a new random UUID.
        sb.append("UID:").append(
                Reservation.getOriginalId(id) == null || Reservation.getOriginalId(id).isEmpty()
                        ? UUID.randomUUID().toString()
                        : Reservation.getOriginalId(id));
        sb.append("\r\nDTSTAMP:").append(ICAL_UTC_FORMAT.print(new DateTime(DateTimeZone.UTC)));
        sb.append("\r\nDTSTART:").append(ICAL_UTC_FORMAT.print(startDate.withZone(DateTimeZone.UTC)));
        sb.append("\r\nDTEND:") .append(ICAL_UTC_FORMAT.print(endDate.withZone(DateTimeZone.UTC)));
        // A null or blank summary becomes "Meeting". Commas, semicolons, backslashes and newlines
        // are escaped.
        sb.append("\r\nSUMMARY:")
                .append(escapeIcsText( summary == null || summary.trim().isEmpty() ? "Meeting" : summary));
        sb.append("\r\n");

        String combinedDescription = Description.createCombinedDescription(description, author);
        // The DESCRIPTION line is left out entirely when the combined description and author text
        // is null or blank.
        if (combinedDescription != null && !combinedDescription.trim().isEmpty()) {
            sb.append("DESCRIPTION:")
                    .append(escapeIcsText(combinedDescription))
                    .append("\r\n");
        }

        return YandexExternalEntity.fromIcsEvent(sb.toString());
    }

    @Override
    public Reservation getReservation() {
        Reservation reservation = new Reservation();
        reservation.setId(id);
        reservation.setName(summary);
        reservation.setDescription(description);
        reservation.setAuthor(author);
        // Dates are copied only when set, so a VEVENT without DTSTART leaves the Reservation's
        // start untouched.
        if (startDate != null) reservation.setStartDate(startDate.toDate());
        if (endDate   != null) reservation.setEndDate(endDate.toDate());
        reservation.setState(state);
        reservation.setRoom(room);
        reservation.setType(Room.Type.YANDEX);
        return reservation;
    }

    @Override
    public boolean isUpcoming() {
        // Compares the end instant with the current time. A null end, or an end at or before now,
        // gives false.
        return endDate != null && new DateTime(endDate).isAfter(new DateTime());
    }

    @Override
    public String localStateToRemoteState(int localState) {
        switch (localState) {
            case 0: return PARTSTAT_NEEDS_ACTION;
            case 1: return PARTSTAT_ACCEPTED;
            case 2: return PARTSTAT_DECLINED;
            default:
                // Codes outside 0 to 2 are reported through Checks and map to null.
                Checks.reportError("Unhandled event state: " + localState);
                return null;
        }
    }

    @Override
    public Integer remoteStateToLocalState(String remoteState) {
        // A null value or any value other than ACCEPTED and DECLINED, compared without regard to
        // case, maps to 0.
        if (remoteState == null) return 0;
        switch (remoteState.toUpperCase()) {
            case PARTSTAT_ACCEPTED: return 1;
            case PARTSTAT_DECLINED: return 2;
            default:                return 0;
        }
    }

    private String valueAfterColon(String line) {
        // Takes the text after the last colon, so for "DTSTART;TZID=X:VALUE" it returns VALUE.
        // Returns null when the line has no colon.
        int colon = line.lastIndexOf(':');
        return colon >= 0 ? line.substring(colon + 1).trim() : null;
    }

    private String extractParam(String line, String param) {
        // The parameter value runs up to the next ';' or ':'. A quoted TZID keeps its quotes here,
        // and parseIcsDateTime strips them.
        Matcher matcher = Pattern.compile(param + "=([^;:]+)").matcher(line);
        return matcher.find() ? matcher.group(1) : null;
    }

    private String extractOrganizer(String line) {
        // Prefers the CN parameter. Otherwise it takes everything after "mailto:",
        // case-insensitively, to the end of the line, and returns null if neither is present.
        String cn = extractParam(line, "CN");
        if (cn != null && !cn.isEmpty()) return cn;

        Matcher m = Pattern.compile("mailto:(.+)$", Pattern.CASE_INSENSITIVE).matcher(line);
        return m.find() ? m.group(1).trim() : null;
    }

    private String unescapeIcsText(String text) {
        // Turns \n into a newline and \, \; \\ into the bare character. For example, a\,b\nc
        // becomes "a,b", a newline, then "c". quoteReplacement is needed because backslashes are
        // special in replacement strings.
        Matcher m = Pattern.compile("\\\\([n,;\\\\])").matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String c = m.group(1);
            m.appendReplacement(sb, Matcher.quoteReplacement("n".equals(c) ? "\n" : c));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private String escapeIcsText(String text) {
        // Backslashes are escaped first so that the backslashes added for commas, semicolons and
        // newlines are not doubled. For example, "a,b" becomes a\,b.
        return text
                .replace("\\", "\\\\")
                .replace(",", "\\,")
                .replace(";", "\\;")
                .replace("\n", "\\n");
    }

    private DateTime parseIcsDateTime(String value) {
        return parseIcsDateTime(value, null);
    }

    private DateTime parseIcsDateTime(String value, String tzid) {
        // A trailing Z means UTC; anything else is read in the TZID zone when known, else in the
        // default zone. A date-only value starts at midnight. The result is always moved to
        // Etc/GMT without changing the instant.
        if (value.endsWith("Z")) {
            return ICAL_UTC_FORMAT.parseDateTime(value).withZone(DateTimeZone.forID("Etc/GMT"));
        }
        // A value with no T is treated as a date only. Parse errors from either formatter
        // propagate to the caller.
        DateTimeFormatter format = value.indexOf('T') < 0 ? ICAL_DATE_FORMAT : ICAL_LOCAL_FORMAT;
        if (tzid != null) {
            try {
                format = format.withZone(DateTimeZone.forID(tzid.replace("\"", "")));
            } catch (IllegalArgumentException e) {
                // Unknown zone id: keep the default zone.
            }
        }
        return format.parseDateTime(value).withZone(DateTimeZone.forID("Etc/GMT"));
    }

}
