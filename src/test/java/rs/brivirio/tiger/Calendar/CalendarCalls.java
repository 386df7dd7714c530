/*
 * Helpers that let the calendar tests call a CalendarIntentService subclass the way the app does
 * and wait for its answer. Static methods prepare the data: a started AppHost, a device
 * preference, a stored Room and an unsaved Reservation. send starts the service with a
 * ResultReceiver that queues the result code and bundle, turns the host, then polls while idling
 * the main looper. read and save wrap send, fail the test unless the code is 1, and return the
 * reservation list from the bundle.
 */
package rs.brivirio.tiger.Calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;

import rs.brivirio.tiger.AppHost;
import rs.brivirio.tiger.Common.DeviceInfo;
import rs.brivirio.tiger.Common.PreferenceStore;
import rs.brivirio.tiger.Common.Utils;
import rs.brivirio.tiger.Models.Preference;
import rs.brivirio.tiger.Models.Reservation;
import rs.brivirio.tiger.Models.Room;

/** Sends the two calendar intents as the app does (startService with a ResultReceiver) and waits for the answer. */
public final class CalendarCalls {
    private final AppHost host;
    private final Class<? extends CalendarIntentService> service;

    public CalendarCalls(AppHost host, Class<? extends CalendarIntentService> service) {
        this.host = host;
        this.service = service;
    }

    /** The app started as on a device, with the booking screen chosen at the first start. */
    public static AppHost startedApp() {
        AppHost host = new AppHost().start();
        host.chooseScreen(DialogInterface.BUTTON_POSITIVE);
        return host;
    }

    /** Sets a preference of this device, as the settings sync stores it. */
    public static void setting(String key, String value) {
        PreferenceStore store = new PreferenceStore(RuntimeEnvironment.getApplication());
        // An existing key is updated; otherwise a row is created under this device's id, so
        // calling this again with the same key updates instead of adding a second row.
        if (store.get(key) != null) {
            store.updateValue(key, value);
        } else {
            Utils.getDatabaseHelper(RuntimeEnvironment.getApplication()).getDaoObject(Preference.class)
                    .create(new Preference(new DeviceInfo().getDeviceId(), key, value));
        }
    }

    public static Room room(String exchangeId) {
        Room room = new Room();
        room.setName("Room A");
        room.setExchangeId(exchangeId);
        Utils.getDatabaseHelper(RuntimeEnvironment.getApplication()).getDaoObject(Room.class).create(room);
        return room;
    }

    public static Reservation booking(Room room, Room.Type type, long startMinutes, long minutes) {
        Reservation reservation = new Reservation();
        reservation.setRoom(room);
        reservation.setType(type);
        reservation.setName("Standup");
        reservation.setDescription("Standup");
        reservation.setAuthor("ana");
        reservation.setState(Reservation.STATE_LOCAL_APPROVED);
        // Rounds now down to a whole minute, then shifts it by startMinutes. At 10:07:42 with
        // startMinutes -10 the start is 09:57:00, and with minutes 60 the end is 10:57:00.
        long start = (System.currentTimeMillis() / 60000 + startMinutes) * 60000;
        reservation.setStartDateInGMT(new Date(start));
        reservation.setEndDateInGMT(new Date(start + minutes * 60000));
        return reservation;
    }

    @SuppressWarnings("unchecked")
    public List<Reservation> read(Room room) {
        return (List<Reservation>) ok(send(CalendarIntentService.ACTION_GET_RESERVATION, CalendarIntentService.EXTRA_ROOM, room)).getSerializable(CalendarIntentService.EXTRA_RESERVATIONS);
    }

    @SuppressWarnings("unchecked")
    public List<Reservation> save(Reservation reservation) {
        return (List<Reservation>) ok(send(CalendarIntentService.ACTION_ADD_RESERVATION, CalendarIntentService.EXTRA_RESERVATION, reservation)).getSerializable(CalendarIntentService.EXTRA_RESERVATIONS);
    }

    /** The result code and bundle the service sent. */
    public Object[] send(String action, String key, Serializable value) {
        // A ResultReceiver with a null Handler calls onReceiveResult on whatever thread sends the
        // result, so answers go through a thread-safe queue to this thread.
        LinkedBlockingQueue<Object[]> answers = new LinkedBlockingQueue<>();
        Context context = RuntimeEnvironment.getApplication();
        context.startService(new Intent(context, service).setAction(action).putExtra(key, value)
                .putExtra(CalendarIntentService.EXTRA_RESULT_RECEIVER, new ResultReceiver(null) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        answers.add(new Object[]{resultCode, resultData});
                    }
                }));
        host.turn();
        try {
            // Up to 600 rounds of idling the main looper plus a 50 ms poll, about 30 seconds,
            // before failing with an AssertionError that names the service.
            for (int i = 0; i < 600; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Object[] answer = answers.poll(50, TimeUnit.MILLISECONDS);
                if (answer != null) {
                    return answer;
                }
            }
        } catch (InterruptedException e) {
            // An interrupt is rethrown unchecked, so send needs no throws clause.
            throw new IllegalStateException(e);
        }
        throw new AssertionError("no answer from " + service.getSimpleName());
    }

    /**
     * Fails with the bundle's EXTRA_EXCEPTION as the message unless the result code is 1, so a
     * service error shows in the test output.
     */
    private static Bundle ok(Object[] answer) {
        Bundle bundle = (Bundle) answer[1];
        assertEquals(String.valueOf(bundle.getSerializable(CalendarIntentService.EXTRA_EXCEPTION)), 1, answer[0]);
        return bundle;
    }
}
