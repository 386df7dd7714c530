/*
 * Stores a room's opening hours for one weekday as an ORMLite table row, keeping the day as a
 * number from 1 to 7 and the open and close times as separate hour and minute columns. Callers
 * name the day in lowercase English, and getWorkingDayValue and getWorkingDayString translate
 * between that name and the stored number. Times arrive as Joda LocalTime, are split into hours
 * and minutes, and are rebuilt by getOpenTime and getCloseTime, which isOpenAt and isOpenBetween
 * use to test a given time. The time-taking constructor and both time setters reject an opening
 * time that is later than the closing time.
 */
package rs.brivirio.tiger.Models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.security.InvalidParameterException;

import org.joda.time.LocalTime;

import unnamed.AppLogger;
import unnamed.StringBuilderUtils;

/**
 * WorkingTime model class.
 * WorkingTime is related to Room.
 *
 */
@DatabaseTable
public class WorkingTime extends Entity<WorkingTime> {
    private static final String TAG = WorkingTime.class.getSimpleName();

    /**
     * These names are matched exactly by getWorkingDayValue, so "Monday" or " monday" is rejected.
     */
    private static final String DAY_MONDAY_NAME = "monday";
    private static final String DAY_TUESDAY_NAME = "tuesday";
    private static final String DAY_WEDNESDAY_NAME = "wednesday";
    private static final String DAY_THURSDAY_NAME = "thursday";
    private static final String DAY_FRIDAY_NAME = "friday";
    private static final String DAY_SATURDAY_NAME = "saturday";
    private static final String DAY_SUNDAY_NAME = "sunday";

    /**
     * Numbering runs from Monday = 1 to Sunday = 7, and these are the values stored in the day
     * column.
     */
    private final static int DAY_MONDAY = 1;
    private final static int DAY_TUESDAY = 2;
    private final static int DAY_WEDNESDAY = 3;
    private final static int DAY_THURSDAY = 4;
    private final static int DAY_FRIDAY = 5;
    private final static int DAY_SATURDAY = 6;
    private final static int DAY_SUNDAY = 7;

    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    private int id;

    /**
     * Boxed so that a row can have no day; getDayString then throws, because getWorkingDayString
     * rejects null.
     */
    @DatabaseField
    private Integer day;

    /**
     * With the defaults below, a row built by the no-argument constructor spans 00:00 to 23:59.
     */
    @DatabaseField
    private int openTimeHours = 0;

    @DatabaseField
    private int openTimeMinute = 0;

    @DatabaseField
    private int closeTimeHours = 23;

    @DatabaseField
    private int closeTimeMinute = 59;

    /**
     * Foreign field: the row stores the Room's id, which links this opening window to one room.
     */
    @DatabaseField(foreign = true)
    private Room room;

    /**
     * Creates new WorkingTime with open and close times
     *
     * @param day       Name of the day of the week.
     * @param openTime  Time when room opens
     * @param closeTime Time when room closes
     */
    public WorkingTime(String day, LocalTime openTime, LocalTime closeTime) {
        this(getWorkingDayValue(day), openTime, closeTime);
    }

    /**
     * ORMLite needs this no-argument constructor to create instances when reading rows; it
     * performs no validation.
     */
    public WorkingTime() {

    }

    /**
     * Creates new WorkingTime with open and close times
     *
     * @param day       Date day of the week.
     * @param openTime  Time when room opens
     * @param closeTime Time when room closes
     */
    private WorkingTime(Integer day, LocalTime openTime, LocalTime closeTime) {
        if (day == null) {
            throw StringBuilderUtils.logAndCreateException(TAG, "IllegalArgumentException : %s", new Object[]{"No day defined"}, "No day defined");
        }

        // Equal times pass, giving a window that is open only during that one minute.
        if (openTime.isAfter(closeTime)) {
            String msg = "Invalid opening time defined for entity: " + getId();
            throw StringBuilderUtils.logAndCreateException(TAG, "IllegalArgumentException : %s", new Object[]{msg}, msg);
        }

        this.day = day;
        // Seconds and milliseconds are dropped here, so 09:15:40 is stored as 09:15.
        this.openTimeHours = openTime.getHourOfDay();
        this.openTimeMinute = openTime.getMinuteOfHour();
        this.closeTimeHours = closeTime.getHourOfDay();
        this.closeTimeMinute = closeTime.getMinuteOfHour();
    }

    /**
     * Gives string day value
     *
     * @param day Day int value
     */
    public static String getWorkingDayString(Integer day) {
        // Null and any value outside 1–7 end in an exception that
        // StringBuilderUtils.logAndCreateException logs and builds.
        if (day == null) {
            throw StringBuilderUtils.logAndCreateException(TAG, "IllegalArgumentException : %s ", new Object[]{"Day value is null"}, "Day value is null");
        }

        switch (day) {
            case DAY_MONDAY:
                return DAY_MONDAY_NAME;
            case DAY_TUESDAY:
                return DAY_TUESDAY_NAME;
            case DAY_WEDNESDAY:
                return DAY_WEDNESDAY_NAME;
            case DAY_THURSDAY:
                return DAY_THURSDAY_NAME;
            case DAY_FRIDAY:
                return DAY_FRIDAY_NAME;
            case DAY_SATURDAY:
                return DAY_SATURDAY_NAME;
            case DAY_SUNDAY:
                return DAY_SUNDAY_NAME;
            default:
                String msg = "No such day: " + day;
                throw StringBuilderUtils.logAndCreateException(TAG, "IllegalArgumentException : %s", new Object[]{msg}, msg);
        }
    }

    /**
     * Maps an exact lowercase day name to 1–7, e.g. "friday" gives 5; any other string, and null,
     * throws.
     */
    public static Integer getWorkingDayValue(String day) {
        if (day == null) {
            throw StringBuilderUtils.logAndCreateException(TAG, "IllegalArgumentException : %s", new Object[]{"Day name is null"}, "Day name is null");
        }

        switch (day) {
            case DAY_MONDAY_NAME:
                return DAY_MONDAY;
            case DAY_TUESDAY_NAME:
                return DAY_TUESDAY;
            case DAY_WEDNESDAY_NAME:
                return DAY_WEDNESDAY;
            case DAY_THURSDAY_NAME:
                return DAY_THURSDAY;
            case DAY_FRIDAY_NAME:
                return DAY_FRIDAY;
            case DAY_SATURDAY_NAME:
                return DAY_SATURDAY;
            case DAY_SUNDAY_NAME:
                return DAY_SUNDAY;
            default:
                String msg = "No such day: " + day;
                throw StringBuilderUtils.logAndCreateException(TAG, "IllegalArgumentException : %s", new Object[]{msg}, msg);
        }
    }

    public LocalTime getCloseTime() {
        return new LocalTime(closeTimeHours, closeTimeMinute);
    }

    public Integer getDay() {
        return day;
    }

    public String getDayString() {
        return getWorkingDayString(day);
    }

    public int getId() {
        return id;
    }

    public LocalTime getOpenTime() {
        return new LocalTime(openTimeHours, openTimeMinute);
    }

    public Room getRoom() {
        return this.room;
    }

    /**
     * Compares against the rebuilt hour-minute times, and both ends count as open: with
     * 08:00–17:00, 17:00 is open but 17:00:30 is not, because the stored close has zero seconds.
     */
    public boolean isOpenAt(LocalTime time) {
        final LocalTime openingTime = getOpenTime();
        final LocalTime closingTime = getCloseTime();
        AppLogger.debug(TAG, "Checking if room is open at : %s", time);

        // Opening hours wrap past midnight
        if (openingTime.isAfter(closingTime)) {
            // Example with 22:00–06:00: 23:30 is open through the first test, 05:00 through the
            // second, and 12:00 fails both.
            return time.compareTo(openingTime) >= 0 || time.compareTo(closingTime) <= 0;
        }

        return openingTime.compareTo(time) <= 0 && time.compareTo(closingTime) <= 0;
    }

    /**
     * Tests only the two end times and logs the outcome using this row's toString; times between
     * them are not checked.
     */
    public boolean isOpenBetween(LocalTime from, LocalTime to) {
        final boolean isOpenAtTime = isOpenAt(from) && isOpenAt(to);

        if (isOpenAtTime)
            AppLogger.debug(TAG, "Room :[%s] : is OPEN from: [%s] to [%s]", this.toString(), from, to);
        else
            AppLogger.debug(TAG, "Room :[%s]: is  NOT OPEN from: [%s] to [%s]", this.toString(), from, to);

        return isOpenAtTime;
    }

    /**
     * The check uses the current opening time, so the order of calls matters when moving a window:
     * to go from 08:00–12:00 to 14:00–18:00, call setCloseTime(18:00) and then setOpenTime(14:00).
     * Setting the opening first fails, because 14:00 is after the current 12:00 close.
     */
    public void setCloseTime(LocalTime closeTime) {
        if (closeTime.isBefore(getOpenTime())) {
            AppLogger.error(TAG, "InvalidParameterException : %s", "Closing time should be before opening time");
            throw new InvalidParameterException("Closing time should be before opening time");
        }

        closeTimeHours = closeTime.getHourOfDay();
        closeTimeMinute = closeTime.getMinuteOfHour();
    }

    public void setDay(Integer day) {
        this.day = day;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The mirror check uses the current closing time; an opening equal to the close is accepted.
     */
    public void setOpenTime(LocalTime openTime) {
        if (openTime.isAfter(getCloseTime())) {
            AppLogger.error(TAG, "InvalidParameterException : %s", "Opening time should be before closing time");
            throw new InvalidParameterException("Opening time should be before closing time");
        }

        openTimeHours = openTime.getHourOfDay();
        openTimeMinute = openTime.getMinuteOfHour();
    }

    public void setRoom(Room room) {
        this.room = room;
    }

    /**
     * Replaces the room with the row that the inherited database tool returns for roomId.
     */
    public void setRoomById(Integer roomId) {
        this.room = getDatabaseTool().getById(Room.class, roomId);
    }

    @Override
    public String toString() {
        // Joins labels and values in declaration order and shows the room by its id, or as "room
        // is null".
        return "id: " + id + "day: " + day + "openTimeHours: " + openTimeHours + "openTimeMinute: " + openTimeMinute +
                "closeTimeHours: " + closeTimeHours + "closeTimeMinute: " + closeTimeMinute +
                "roomId: " + ((room == null) ? "room is null" : room.getId());
    }
}
