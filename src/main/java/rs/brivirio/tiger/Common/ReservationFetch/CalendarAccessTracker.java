package rs.brivirio.tiger.Common.ReservationFetch;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import rs.brivirio.tiger.Models.Room;

/**
 * Tracks consecutive calendar fetch failures per room and whether the
 * inaccessible-calendar message should be shown.
 */
public class CalendarAccessTracker
{
    /**
     * Broadcast action for a change in calendar access.
     */
    public static final String ACTION_CALENDAR_ACCESS_CHANGED =
            "ACTION_CALENDAR_ACCESS_CHANGED";
    /**
     * Boolean extra on {@link #ACTION_CALENDAR_ACCESS_CHANGED} broadcasts:
     * whether calendar access works.
     */
    public static final String EXTRA_ACCESSIBLE = "ACCESSIBLE";

    // Consecutive failures of one room after which the message is shown.
    static final int FAILURES_BEFORE_MESSAGE = 2;

    // Consecutive failures per room. A successful fetch removes the room.
    private final Map<Integer, Integer> consecutiveFailures = new HashMap<>();

    /** Whether calendar access should be tracked for the room, given its type and permission state. */
    public static boolean tracks(Room.Type type, boolean fetchesCalendar, boolean msalSignedIn)
    {
        // LOCAL rooms are never tracked.
        if (type == Room.Type.LOCAL)
            return false;

        // A room that fetches its calendar is not tracked until msalSignedIn is true.
        if (fetchesCalendar && !msalSignedIn)
            return false;

        // iCalendar rooms are not tracked when signed in.
        return !fetchesCalendar || type != Room.Type.ICALENDAR;
    }

    /**
     * Records a failed fetch and says whether the room has reached
     * {@link #FAILURES_BEFORE_MESSAGE} consecutive failures.
     */
    public synchronized boolean recordFailure(int roomId)
    {
        // The count keeps growing, so every failure from the second one on returns true, not only
        // the failure that reaches the threshold.
        int count = consecutiveFailures.getOrDefault(roomId, 0) + 1;
        consecutiveFailures.put(roomId, count);
        return count >= FAILURES_BEFORE_MESSAGE;
    }

    /** Records a successful fetch, clearing the room's failure streak; returns true when that clears the message. */
    public synchronized boolean recordSuccess(int roomId)
    {
        // True only on the change from shown to hidden. If another room still has two or more
        // failures, the message stays and this returns false.
        boolean wasInaccessible = isMessageShown();
        consecutiveFailures.remove(roomId);
        return wasInaccessible && !isMessageShown();
    }

    /** Drops state for rooms not in the given ids; returns true when that clears the message. */
    public synchronized boolean retainRooms(Collection<Integer> activeRoomIds)
    {
        boolean wasInaccessible = isMessageShown();
        // retainAll on the key set view removes the map entries. An empty collection clears every
        // room.
        consecutiveFailures.keySet().retainAll(activeRoomIds);
        return wasInaccessible && !isMessageShown();
    }

    private boolean isMessageShown()
    {
        // The message is shared by all rooms: it shows while any one room is at the threshold.
        for (int count : consecutiveFailures.values())
            if (count >= FAILURES_BEFORE_MESSAGE)
                return true;
        return false;
    }
}
