/*
 * Models a room reservation persisted by ORMLite, with the room as a foreign key and the start and
 * end dates stored in GMT. Date getters without the InGMT suffix convert to local time through
 * Utils.GMTDateToLocal, while both setter forms store the given Date unchanged. Static helpers
 * derive ids: generateId appends "##" and a count to a reservation id, and getOriginalId strips
 * that suffix off. isDateTimeDefinitionValid checks that both dates exist and are ordered, then
 * asks the room whether it is open for the whole span.
 */
package rs.brivirio.tiger.Models;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.UUID;

import org.joda.time.DateTime;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.Common.Utils;
import rs.brivirio.tiger.Helpers.DatabaseHelper;

import unnamed.AppLogger;
import unnamed.Checks;
import unnamed.StringBuilderUtils;

@DatabaseTable
public class Reservation extends Entity<Reservation> {

    private static final String TAG = Reservation.class.getSimpleName();

    /**
     * Values for the state field, which tracks the reservation locally.
     */
    public static final int STATE_LOCAL_PENDING = 0;
    public static final int STATE_LOCAL_APPROVED = 1;
    public static final int STATE_LOCAL_CANCELLED = 2;

    @DatabaseField
    private Room.Type type;

    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    @Deprecated
    private String name;

    @DatabaseField
    private String description;

    @DatabaseField
    private Integer state;   // local state of reservation

    @DatabaseField
    private String author;

    @DatabaseField(dataType = DataType.DATE_LONG)
    protected Date startDate; // in GMT timezone

    @DatabaseField(dataType = DataType.DATE_LONG)
    private Date endDate;     // in GMT timezone

    @DatabaseField(foreign = true)
    private Room room;

    @DatabaseField
    private String timeZoneId;

    /**
     * Loads the room from the database. If no room matches, room stays null, and
     * isDateTimeDefinitionValid later takes its no-room branch. A null id is logged and reported,
     * then throw null raises a NullPointerException.
     */
    public Reservation(Integer roomId) {
        if(roomId == null) {
            AppLogger.error(TAG, "NullPointerException : %s", "Room Id is null");
            Checks.nullPointer("Room Id is null");
            throw null;
        }

        Room room = this.getRoomById(roomId);
        if(room != null) {
            this.room = room;

            AppLogger.info(TAG, "Room to be Reserved : %s", room.toString());
        }
    }

    public Reservation() {
        super();
    }

    //region methods

    public static String generateId(String reservationId, int count) {
        return reservationId != null ? reservationId + "##" + count : null;
    }

    public static String generateRandomId() {
        return UUID.randomUUID().toString();
    }

    /**
     * Reverses generateId: "abc##3" gives "abc", and an id without "##", or null, is returned as
     * it is.
     */
    public static String getOriginalId(String id) {
        return (id != null && id.contains("##")) ? id.split("##")[0] : id;
    }

    /**
     * getHelper and releaseHelper are paired in finally, so the helper's reference count stays
     * balanced even when the query throws. queryForId returns null when no row matches.
     */
    private Room getRoomById(int roomId) {
        DatabaseHelper helper = OpenHelperManager.getHelper(App.getContext(), DatabaseHelper.class);
        try {
            return helper.getDaoObject(Room.class).queryForId(roomId);
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

    /**
     * Returns room.isOpened for the span. Without a room, it logs, calls Checks.nullPointer and
     * returns false if that call returns.
     */
    private static boolean isReservationCreationAllowed(Room room, DateTime start, DateTime end) {
        if (room != null) {
            boolean isOpened = room.isOpened(start, end);

            if(isOpened) {
                AppLogger.debug(TAG, "Reservation room : [%s] is OPEN from [%s] to [%s]", room, start, end);
            } else {
                AppLogger.debug(TAG, "Reservation room : [%s] is NOT OPEN from [%s] to [%s]", room, start, end);
            }

            return isOpened;
        } else {
            AppLogger.error(TAG, "NullPointerException : %s", "No room defined to reservation");
            Checks.nullPointer("No room defined to reservation");
            return false;
        }
    }

    /**
     * When local reservation is created, or is about to be created the method checks validity of
     * start date and end date.
     *
     * @return true if the room is open for the whole period.<br><br>
     * @throws IllegalArgumentException - in two cases: <br>
     * 1. When start date or end date is not set (are null) <br>
     * 2. When start date is after end date <br><br>
     */
    public boolean isDateTimeDefinitionValid() {
        if (this.startDate == null || this.endDate == null) {
            throw StringBuilderUtils.logAndCreateException(TAG, "IllegalArgumentException : %s",
                    new Object[]{"Missing start or end date"}, "Missing start or end date");
        } else {
            DateTime start = new DateTime(this.startDate);
            DateTime end = new DateTime(this.endDate);

            // Equal start and end dates pass, since isAfter is strict.
            if (start.isAfter(end)) {
                throw StringBuilderUtils.logAndCreateException(TAG, "IllegalArgumentException : %s",
                        new Object[]{"Start date cannot be after end date"}, "Start date cannot be after end date");
            } else {
                return isReservationCreationAllowed(this.room, start, end);
            }
        }
    }

    //endregion

    //region getters

    public String getAuthor() {
        return author;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Converts the stored GMT date to local time on each call, whereas setEndDate stores its
     * argument without any conversion.
     */
    public Date getEndDate() {
        return Utils.GMTDateToLocal(this.endDate);
    }

    public Date getEndDateInGMT() {
        return endDate;
    }

    public String getId() {
        return id;
    }

    @Deprecated
    public String getName() {
        return name;
    }

    public Room getRoom() {
        return room;
    }

    public Date getStartDate() {
        return Utils.GMTDateToLocal(this.startDate);
    }

    public Date getStartDateInGMT() {
        return startDate;
    }

    public Integer getState() {
        return state;
    }

    public Room.Type getType() {
        return type;
    }

    //endregion

    //region setters

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setEndDateInGMT(Date endDate) {
        this.endDate = endDate;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Deprecated
    public void setName(String name) {
        this.name = name;
    }

    public void setRoom(Room room) {
        this.room = room;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setStartDateInGMT(Date startDate) {
        this.startDate = startDate;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public void setType(Room.Type type) {
        this.type = type;
    }

    //endregion

    //region overrides

    @Override
    public String toString() {
        // Calls toString on both dates, so it throws NullPointerException when either is unset.
        // The room appears only as its id.
        return "Id: "+ this.id +
                "\nType (target): " + (this.type == null ? "null" : this.type)  +
                "\nName: " + this.name +
                "\nDescription: " + this.description +
                "\nState: " + this.state +
                "\nAuthor: " + this.author +
                "\nStartDate: " + this.startDate.toString() +
                "\nEndState: " + this.endDate.toString() +
                "\nRoom: " + (this.room != null ? this.room.getId() : "null");
    }

    //endregion
}
