/*
 * Pairs a copied biweekly VEvent with a calendar time zone that later date conversion falls back
 * on.
 */
package rs.brivirio.tiger.Calendar.icalendar;

import biweekly.component.VEvent;

import java.util.TimeZone;

public class ICalendarEvent extends VEvent {
    TimeZone timeZone;

    public ICalendarEvent(VEvent vEvent, TimeZone timeZone) {
        super(vEvent);
        this.timeZone = timeZone;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

}
