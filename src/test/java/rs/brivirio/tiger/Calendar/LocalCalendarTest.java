/*
 * Books a room of type local through CalendarHost and checks the database rows that the booking
 * and its cancellation leave behind. The test polls the Reservation table by id until the stored
 * row appears and then until its state changes, so it does not rely on when those writes land.
 */
package rs.brivirio.tiger.Calendar;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.Common.Utils;
import rs.brivirio.tiger.Models.Reservation;
import rs.brivirio.tiger.Models.Room;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LocalCalendarTest {

    @Test
    public void storesAndCancelsABookingInTheDatabase() throws Exception {
        CalendarHost app = new CalendarHost();
        // A local room has neither a calendar address nor a feed address, so both are null.
        app.room("local", null, null);
        Reservation booked = app.book(CalendarHost.booking(300, 330, Room.Type.LOCAL)).get(0);
        // stored returns null while no row exists, so this wait ends once the booking has been
        // written.
        app.host.until(() -> stored(booked.getId()) != null);
        booked.setState(2);
        app.book(booked);
        app.host.until(() -> stored(booked.getId()).getState() == 2);
        // The cancellation changes only the state; the stored name is still the booking's title.
        assertEquals("Standup", stored(booked.getId()).getName());
    }

    private static Reservation stored(String id) {
        // queryForId returns the row whose id is the reservation id, or null when there is none.
        return Utils.getDatabaseHelper(App.getContext()).<Reservation, String>getDaoObject(Reservation.class).queryForId(id);
    }
}
