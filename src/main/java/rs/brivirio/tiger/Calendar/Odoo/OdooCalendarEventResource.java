/*
 * Converts between Odoo calendar event JSON and the app's Reservation model. An object is filled
 * either from an event record (constructFromExternalEntity) or from a local Reservation
 * (constructFromReservation). getExternalEntity then writes the fields Odoo accepts back as JSON,
 * and getReservation builds a Reservation of type ODOO. Times cross as UTC strings in
 * ODOO_DATE_FORMAT. The local state code never comes from Odoo: it is taken from a matching local
 * database row or from the reservation, and remoteStateToLocalState always yields 1. OdooConfig
 * parses the connection settings string.
 */
package rs.brivirio.tiger.Calendar.Odoo;

import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.Calendar.ExternalCalendarResource;
import rs.brivirio.tiger.Common.Utils;
import rs.brivirio.tiger.Models.Description;
import rs.brivirio.tiger.Models.Reservation;
import rs.brivirio.tiger.Models.Room;

public class OdooCalendarEventResource extends ExternalCalendarResource<JSONObject, String> {
    private static final String TAG = "OdooCalendarEvent";

    /**
     * Odoo datetime strings carry no zone, so both parsing and printing treat them as UTC.
     */
    public static final DateTimeFormatter ODOO_DATE_FORMAT =
            DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").withZoneUTC();

    private DateTime startDate;
    private DateTime endDate;
    private String summary;
    private String description;
    private String author;
    private String id;
    private Room room;
    /**
     * The app's integer state code; it is never read from the Odoo record.
     */
    private int localState;

    public static class OdooConfig {
        public final String hostUrl;
        public final String db;
        public final String user;
        public final String password;
        public int partnerId;
        /**
         * Splits the string on the literal "_#and#_" into host, database, user, password and
         * partner id, in that order. Missing parts become "" or 0, so "h//_#and#_d_#and#_u" gives
         * hostUrl "h", db "d", user "u", password "" and partnerId 0. A non-numeric fifth part
         * throws NumberFormatException. Without the separator, the whole string becomes the host,
         * trailing slashes included.
         */
        public OdooConfig(String str) {
            if (str != null && str.contains("_#and#_")) {
                String[] parts = str.split("_#and#_");
                this.hostUrl = (parts.length > 0) ? parts[0].replaceAll("/+$", "") : "";
                this.db = (parts.length > 1) ? parts[1] : "";
                this.user = (parts.length > 2) ? parts[2] : "";
                this.password = (parts.length > 3) ? parts[3] : "";
                this.partnerId = (parts.length > 4) ? Integer.parseInt(parts[4]) : 0;
            } else {
                this.hostUrl = (str != null) ? str : "";
                this.db = "";
                this.user = "";
                this.password = "";
                this.partnerId = 0;
            }
        }
        /**
         * Appends /jsonrpc to the host, so "h" becomes "h/jsonrpc".
         */
        public String getJsonRpcUrl() {
            return hostUrl + "/jsonrpc";
        }
    }

    public OdooCalendarEventResource(JSONObject jsonObject, Room room) throws JSONException {
        super(jsonObject, room);
    }

    public OdooCalendarEventResource(Reservation reservation) {
        super(reservation);
    }

    @Override
    public void constructFromExternalEntity(JSONObject json, Room room) {
        this.room = room;
        // A record without an id uses 0 as the event id.
        this.id = Reservation.generateId(String.valueOf(json.optInt("id", 0)), room.getId());
        this.summary = json.optString("name", "Meeting");

        // Odoo answers false for an empty text field.
        Object rawValue = json.opt("description");
        String rawDescription = rawValue instanceof String ? (String) rawValue : "";
        Description parsedDescription = new Description(rawDescription);
        this.description = parsedDescription.getDescription();
        this.author = parsedDescription.getAuthor();

        // When the description names no author, the second element of the user_id array is used,
        // so [7, "Name"] gives "Name".
        if (this.author == null || this.author.isEmpty() || this.author.equals("No Author")) {
            JSONArray userIdArr = json.optJSONArray("user_id");
            if (userIdArr != null && userIdArr.length() > 1) {
                this.author = userIdArr.optString(1);
            }
        }

        String startStr = json.optString("start", null);
        String stopStr = json.optString("stop", null);
        // A missing or empty time leaves the date null. A string that does not match
        // ODOO_DATE_FORMAT makes DateTime.parse throw IllegalArgumentException.
        if (startStr != null && !startStr.isEmpty()) {
            this.startDate = DateTime.parse(startStr, ODOO_DATE_FORMAT);
        }
        if (stopStr != null && !stopStr.isEmpty()) {
            this.endDate = DateTime.parse(stopStr, ODOO_DATE_FORMAT);
        }

        // The state is copied from the local row with the same id. If there is no such row, or the
        // database call throws anything, the state defaults to 1.
        try {
            List<Reservation> existing = Utils.getDatabaseHelper(App.getContext())
                    .getDaoObject(Reservation.class)
                    .queryForEq("id", this.id);
            if (existing != null && !existing.isEmpty()) {
                this.localState = existing.get(0).getState();
            } else {
                this.localState = 1;
            }
        } catch (Exception e) {
            this.localState = 1;
        }
    }

    @Override
    public void constructFromReservation(Reservation reservation) {
        this.room = reservation.getRoom();
        this.id = reservation.getId();
        this.summary = reservation.getName();
        this.description = reservation.getDescription();
        this.author = reservation.getAuthor();
        this.localState = reservation.getState();

        Date start = reservation.getStartDateInGMT();
        Date end = reservation.getEndDateInGMT();

        // A reservation in state 2 that started more than a minute ago is closed off now instead
        if (localState == 2 && start != null) {
            if (System.currentTimeMillis() - start.getTime() > 60000) {
                localState = 1;
                end = new Date();
            }
        }

        if (start != null) this.startDate = new DateTime(start, DateTimeZone.UTC);
        if (end != null) this.endDate = new DateTime(end, DateTimeZone.UTC);
    }

    @Override
    public JSONObject getExternalEntity() throws JSONException {
        JSONObject json = new JSONObject();
        // Odoo always receives a non-blank name: the summary, otherwise the description, otherwise
        // "-". Whitespace-only text counts as blank, but a value that is used is sent untrimmed.
        String finalSummary = summary;
        if (finalSummary == null || finalSummary.trim().isEmpty()) {
            if (description != null && !description.trim().isEmpty()) {
                finalSummary = description;
            } else {
                finalSummary = "-";
            }
        }

        json.put("name", finalSummary);
        json.put("description", Description.createCombinedDescription(this.description, this.author));
        // Times are sent only when set, and no id or state goes into the JSON.
        if (startDate != null) json.put("start", startDate.toString(ODOO_DATE_FORMAT));
        if (endDate != null) json.put("stop", endDate.toString(ODOO_DATE_FORMAT));
        return json;
    }

    @Override
    public Reservation getReservation() {
        Reservation r = new Reservation();
        r.setId(id);
        r.setName(summary);
        r.setDescription(description);
        r.setAuthor(author);
        r.setRoom(room);
        r.setType(Room.Type.ODOO);
        // Dates go to the GMT setters, the counterparts of the getStartDateInGMT and
        // getEndDateInGMT values read in constructFromReservation.
        if (startDate != null) r.setStartDateInGMT(startDate.toDate());
        if (endDate != null) r.setEndDateInGMT(endDate.toDate());
        r.setState(this.localState);
        return r;
    }

    @Override
    public boolean isUpcoming() {
        // The end is compared with the current instant; an event with no end time is not upcoming.
        return endDate != null && endDate.isAfterNow();
    }

    @Override
    public String localStateToRemoteState(int local) {
        // The decimal form of the code, so 2 becomes "2".
        return String.valueOf(local);
    }

    @Override
    public Integer remoteStateToLocalState(String remote) {
        // Every remote value, null included, maps to 1; the state a Reservation actually gets
        // comes from localState.
        return 1;
    }
}
