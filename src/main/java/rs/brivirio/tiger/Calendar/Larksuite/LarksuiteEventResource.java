/*
 * Converts events between Larksuite's calendar API model and the app's Reservation model for one
 * room. An object is filled in one of two ways: constructFromExternalEntity takes a Larksuite
 * CalendarEvent or recurring Instance and picks the mapper by runtime type, and
 * constructFromReservation takes a local Reservation. Both ways write the same private fields.
 * getReservation reads those fields into a new Reservation, and getExternalEntity reads them into
 * a CalendarEvent for the API. Times are held as UTC DateTimes and sent to Larksuite as
 * second-precision timestamps. States pass through the lower-case string constants and the local
 * integer codes 0, 1 and 2.
 */
package rs.brivirio.tiger.Calendar.Larksuite;

import com.lark.oapi.service.calendar.v4.enums.CalendarEventEventStatusEnum;
import com.lark.oapi.service.calendar.v4.model.CalendarEvent;
import com.lark.oapi.service.calendar.v4.model.CalendarEventAttendee;
import com.lark.oapi.service.calendar.v4.model.Instance;
import com.lark.oapi.service.calendar.v4.model.TimeInfo;

import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONException;

import rs.brivirio.tiger.Calendar.ExternalCalendarResource;
import rs.brivirio.tiger.Models.Description;
import rs.brivirio.tiger.Models.Reservation;
import rs.brivirio.tiger.Models.Room;

import unnamed.Checks;

public class LarksuiteEventResource
    extends ExternalCalendarResource<Object, String>
{
  private static final String TAG = LarksuiteEventResource.class.getSimpleName();

  /**
   * Lower-case Larksuite state strings. mapStatus lowercases its input before matching them, while
   * remoteStateToLocalState matches them with case intact.
   */
  private static final String STATE_LARKSUTE_CONFIRMED = "confirmed";
  private static final String STATE_LARKSUTE_TENTATIVE = "tentative";
  private static final String STATE_LARKSUTE_CANCELLED = "cancelled";

  /**
   * Held in UTC; null when the source had no timestamp, and getExternalEntity and getReservation
   * then leave that time out.
   */
  private DateTime startDate;
  private DateTime endDate;
  private String summary;
  private String description;
  private Room room;
  private Room.Type type;
  /**
   * A Larksuite state string, copied from the remote event or produced by localStateToRemoteState
   * from a reservation's integer state.
   */
  private String status;
  private String author;
  /**
   * Either Reservation.generateId of the remote event id and room id, or the reservation's own id.
   */
  private String id;


  /**
   * The room must be non-null, since its type is read right after the super call.
   */
  public LarksuiteEventResource(CalendarEvent event, Room room) throws JSONException
  {
    super(event, room);
    this.type = room.getType();
  }

  public LarksuiteEventResource(Instance instance, Room room) throws JSONException
  {
    super(instance, room);
    this.type = room.getType();
  }

  public LarksuiteEventResource(Reservation reservation)
  {
    super(reservation);
  }

  /**
   * Returns null when timeInfo or its timestamp is missing. The timestamp is absolute, so the
   * timezone does not move the instant; the result is only re-expressed in UTC. For example,
   * "1700000000" becomes 1700000000000 ms. A non-numeric timestamp throws NumberFormatException, and an
   * unknown zone id throws IllegalArgumentException.
   */
  private DateTime convertTimeInfoToUTC(TimeInfo timeInfo)
  {
    if (timeInfo != null && timeInfo.getTimestamp() != null) {
      // Larksuite API returns timestamps in seconds, not milliseconds
      long timestampSeconds = Long.parseLong(timeInfo.getTimestamp());
      long timestampMillis = timestampSeconds * 1000L;

      DateTimeZone sourceZone = timeInfo.getTimezone() != null
              ? DateTimeZone.forID(timeInfo.getTimezone())
              : DateTimeZone.UTC;
      return new DateTime(timestampMillis, sourceZone).withZone(DateTimeZone.UTC);
    }
    return null;
  }

  private void mapCalendarEvent(CalendarEvent event, Room room)
  {
    // The id combines the event id with this room's id through Reservation.generateId.
    this.id = Reservation.generateId(event.getEventId(), room.getId());
    this.summary = event.getSummary();
    // A missing description is replaced by an empty string before parsing, so Description does not
    // receive null on this path.
    this.description = new Description(event.getDescription() != null ? event.getDescription() : "").getDescription();
    this.room = room;
    this.startDate = convertTimeInfoToUTC(event.getStartTime());
    this.endDate = convertTimeInfoToUTC(event.getEndTime());
    // The status is stored verbatim; casing and unknown values are only handled later, by
    // mapStatus or remoteStateToLocalState.
    this.status = event.getStatus();

    // An explicit event organizer wins. Otherwise the organizer among the attendees is used, and author
    // stays null when neither exists.
    if (event.getEventOrganizer() == null) {
      if (event.getAttendees() != null) {
        this.author = findOrganizer(Arrays.asList(event.getAttendees()));
      }
    } else {
      this.author = event.getEventOrganizer().getDisplayName();
    }
  }

  /**
   * Returns the display name of the first attendee whose organizer flag is TRUE, or null for a null list or no match.
   * The null check avoids an unboxing NullPointerException.
   */
  private String findOrganizer(List<CalendarEventAttendee> attendees)
  {
    if (attendees != null) {
      for (CalendarEventAttendee attendee : attendees) {
        if (attendee.getIsOrganizer() != null && attendee.getIsOrganizer()) {
          return attendee.getDisplayName();
        }
      }
    }
    return null;
  }

  /**
   * Build internal representation from an individual recurring event
   * instance.
   */
  private void mapCalendarEventInstance(Instance instance, Room room)
  {
    // Description receives the instance description as returned, without the null-to-empty
    // substitution that mapCalendarEvent applies.
    Description description = new Description(instance.getDescription());

    this.id = Reservation.generateId(instance.getEventId(), room.getId());
    this.summary = instance.getSummary();
    this.description = description.getDescription();
    this.room = room;
    this.startDate = convertTimeInfoToUTC(instance.getStartTime());
    this.endDate = convertTimeInfoToUTC(instance.getEndTime());
    this.status = instance.getStatus();

    // The author is chosen in the same order as for a whole event: the explicit organizer, then
    // the flagged attendee, otherwise null.
    if (instance.getEventOrganizer() == null) {
      if (instance.getAttendees() != null) {
        this.author = findOrganizer(Arrays.asList(instance.getAttendees()));
      }
    } else {
      this.author = instance.getEventOrganizer().getDisplayName();
    }
  }

  /**
   * Maps a Larksuite state string to the SDK enum for outgoing events. Null gives TENTATIVE, and
   * matching ignores case, so "Cancelled" gives CANCELLED. Any unrecognised string falls through
   * to CONFIRMED.
   */
  public static CalendarEventEventStatusEnum mapStatus(String larksuiteState)
  {
    if (larksuiteState == null) {
      return CalendarEventEventStatusEnum.TENTATIVE;
    }

    switch (larksuiteState.toLowerCase()) {
      case STATE_LARKSUTE_TENTATIVE:
        return CalendarEventEventStatusEnum.TENTATIVE;
      case STATE_LARKSUTE_CANCELLED:
        return CalendarEventEventStatusEnum.CANCELLED;
      case STATE_LARKSUTE_CONFIRMED:
      default:
        return CalendarEventEventStatusEnum.CONFIRMED;
    }
  }

  @Override
  public void constructFromExternalEntity(Object externalEntity, Room room)
  {
    // Only CalendarEvent and Instance are accepted; any other object, including null, reaches
    // Checks.fail.
    if (externalEntity instanceof CalendarEvent) {
      mapCalendarEvent((CalendarEvent) externalEntity, room);
    } else if (externalEntity instanceof Instance) {
      mapCalendarEventInstance((Instance) externalEntity, room);
    } else {
      Checks.fail("Unsupported external entity type");
    }
  }

  @Override
  public void constructFromReservation(Reservation reservation)
  {
    // Copies the reservation's fields directly. The integer state becomes a Larksuite string here,
    // and mapStatus later turns that string into the enum.
    this.id = reservation.getId();
    this.description = reservation.getDescription();
    this.summary = reservation.getName();
    this.status = localStateToRemoteState(reservation.getState());
    this.author = reservation.getAuthor();
    // reservation.getRoom() must be non-null, because both the type and the room are read from it.
    this.type = reservation.getRoom().getType();
    // The GMT dates are wrapped as UTC DateTimes, keeping the same instant.
    this.startDate = new DateTime(reservation.getStartDateInGMT(), DateTimeZone.UTC);
    this.endDate = new DateTime(reservation.getEndDateInGMT(), DateTimeZone.UTC);
    this.room = reservation.getRoom();
  }

  @Override
  public CalendarEvent getExternalEntity()
  {
    // Only the summary, status, description and start and end times are set. The author is not a
    // separate field; createCombinedDescription folds it into the description.
    CalendarEvent.Builder builder = new CalendarEvent.Builder();

    builder.summary(this.summary);
    builder.status(mapStatus(this.status));
    builder.description(Description.createCombinedDescription(this.description, this.author));

    if (this.startDate != null) {
      // Convert millis to seconds for Larksuite API
      String timestamp = String.valueOf(this.startDate.getMillis() / 1000L);
      TimeInfo.Builder startTimeBuilder = new TimeInfo.Builder();
      startTimeBuilder.timestamp(timestamp);
      builder.startTime(new TimeInfo(startTimeBuilder));
    }

    if (this.endDate != null) {
      // Convert millis to seconds for Larksuite API
      String timestamp = String.valueOf(this.endDate.getMillis() / 1000L);
      TimeInfo.Builder endTimeBuilder = new TimeInfo.Builder();
      endTimeBuilder.timestamp(timestamp);
      builder.endTime(new TimeInfo(endTimeBuilder));
    }

    return new CalendarEvent(builder);
  }

  @Override
  public Reservation getReservation()
  {
    Reservation reservation = new Reservation();

    reservation.setId(this.id);
    reservation.setName(this.summary);
    reservation.setDescription(this.description);
    reservation.setRoom(this.room);
    // The type comes from the room, so this.room must be set. An object built from a reservation
    // gets its room from reservation.getRoom().
    reservation.setType(this.room.getType());
    reservation.setAuthor(this.author);

    if (startDate != null) {
      // toDate keeps the instant, so the UTC zone of the DateTime does not shift the stored time.
      reservation.setStartDate(startDate.toDate());
    }

    if (endDate != null) {
      reservation.setEndDate(endDate.toDate());
    }

    // A status outside the three constants, including different casing, makes
    // remoteStateToLocalState reach Checks.fail.
    reservation.setState(remoteStateToLocalState(this.status));

    return reservation;
  }

  @Override
  public boolean isUpcoming()
  {
    // True only while the end lies strictly after the current UTC instant; an event with no end
    // time is not upcoming.
    return this.endDate != null && this.endDate.isAfter(DateTime.now(DateTimeZone.UTC));
  }

  @Override
  public String localStateToRemoteState(int local)
  {
    // Local codes are 1 confirmed, 0 tentative and 2 cancelled, the inverse of
    // remoteStateToLocalState. Other codes reach Checks.fail, and null is returned if that call
    // returns.
    switch (local) {
      case 1:
        return STATE_LARKSUTE_CONFIRMED;
      case 0:
        return STATE_LARKSUTE_TENTATIVE;
      case 2:
        return STATE_LARKSUTE_CANCELLED;
      default:
        Checks.fail("Unhandled reservation state: " + local);
        return null;
    }
  }

  @Override
  public Integer remoteStateToLocalState(String remote)
  {
    // A missing remote status reads as tentative (0), which agrees with the null case of
    // mapStatus.
    if (remote == null) {
      return 0;
    }

    switch (remote) {
      case STATE_LARKSUTE_CANCELLED:
        return 2;
      case STATE_LARKSUTE_CONFIRMED:
        return 1;
      case STATE_LARKSUTE_TENTATIVE:
        return 0;
      default:
        Checks.fail("Unhandled event state: " + remote);
        return null;
    }
  }

  /**
   * Immutable pair of a room id and a Larksuite calendar id; toString prints both.
   */
  public static class RoomCalendar
  {
    private final String roomId;
    private final String calendarId;

    public RoomCalendar(String roomId, String calendarId)
    {
      this.roomId = roomId;
      this.calendarId = calendarId;
    }

    public String getCalendarId()
    {
      return calendarId;
    }

    public String getRoomId()
    {
      return roomId;
    }

    @Override
    public String toString()
    {
      return "RoomCalendar{" + "roomId='" + roomId + '\'' + ", calendarId='" + calendarId + '\'' + '}';
    }
  }
}
