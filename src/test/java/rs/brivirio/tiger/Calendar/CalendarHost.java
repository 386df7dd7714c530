/*
 * Test fixture holding a started AppHost with the first-start screen choice confirmed, for
 * calendar tests that use room 1. Setup methods store device preferences, turn room 1 into a
 * calendar room and can reroute the calendar Volley queue's requests to a local port. call starts
 * a calendar service with a ResultReceiver and waits in host.until for its answer. read builds on
 * call, while book runs ReservationTool.insertReservationSynchronised on a separate thread and
 * also waits through host.until.
 */
package rs.brivirio.tiger.Calendar;

import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.android.volley.toolbox.Volley;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.AppHost;
import rs.brivirio.tiger.Common.DeviceInfo;
import rs.brivirio.tiger.Common.PreferenceStore;
import rs.brivirio.tiger.Common.Ref;
import rs.brivirio.tiger.Common.Utils;
import rs.brivirio.tiger.Helpers.ApiCacheManager;
import rs.brivirio.tiger.Models.Preference;
import rs.brivirio.tiger.Models.Reservation;
import rs.brivirio.tiger.Models.Room;

/** The running app with one calendar room (room 1, the device's own), for the calendar tests. */
final class CalendarHost {
    final AppHost host = new AppHost().start();
    /**
     * Maps host prefixes to local base URLs; insertion order is kept, so the first added prefix
     * that matches a URL wins.
     */
    private final Map<String, String> rewrites = new LinkedHashMap<>();

    CalendarHost() {
        host.chooseScreen(DialogInterface.BUTTON_POSITIVE);
    }

    /** Sends the calendar queue's requests for a fixed host to a stand-in, as a resolver would. */
    void redirect(String from, int port) {
        rewrites.put(from, "http://127.0.0.1:" + port + "/");
        // Each call replaces the shared calendarRequestQueue with a new queue that carries every
        // rewrite added so far.
        Utils.calendarRequestQueue = Volley.newRequestQueue(RuntimeEnvironment.getApplication(), new OkHttpStack(url -> {
            for (Map.Entry<String, String> rewrite : rewrites.entrySet()) {
                // Appends the part of the URL after the matched prefix to the local base, so path
                // and query stay as they were; a URL that no prefix matches goes out unchanged.
                if (url.startsWith(rewrite.getKey())) return rewrite.getValue() + url.substring(rewrite.getKey().length());
            }
            return url;
        }));
    }

    /** Stores a setting as the settings screen does: the device's own row, created if missing. */
    void pref(String key, String value) {
        PreferenceStore store = new PreferenceStore(App.getContext());
        if (store.get(key) != null) store.updateValue(key, value);
        else Utils.getDatabaseHelper(App.getContext()).getDaoObject(Preference.class)
                .create(new Preference(new DeviceInfo().getDeviceId(), key, value));
    }

    /** Makes room 1 a calendar room of the given calendar type. */
    Room room(String calendarType, String googleId, String exchangeId) {
        pref("calendar_type", calendarType);
        // Invalidated after calendar_type is stored, so no cached API answer from before the
        // change is used.
        ApiCacheManager.invalidateAll();
        // Room 1 must already be in the database: queryForId returns null otherwise, and the next
        // line would throw.
        Room room = Utils.getDatabaseHelper(App.getContext()).<Room, Integer>getDaoObject(Room.class).queryForId(1);
        room.setGoogleId(googleId);
        room.setExchangeId(exchangeId);
        Utils.getDatabaseHelper(App.getContext()).getDaoObject(Room.class).update(room);
        return room;
    }

    /** Sends an intent to a calendar service as the fetch task does; answers [code, bundle]. */
    Object[] call(Class<?> service, String action, String extra, Serializable value) {
        Ref<Object[]> answer = new Ref<>();
        Intent intent = new Intent(App.getContext(), service).setAction(action).putExtra(extra, value)
                .putExtra(CalendarIntentService.EXTRA_RESULT_RECEIVER, new ResultReceiver(null) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        // Stored in a Ref that the wait condition below checks.
                        answer.value = new Object[]{resultCode, resultData};
                    }
                });
        App.getContext().startService(intent);
        host.until(() -> answer.value != null);
        return answer.value;
    }

    @SuppressWarnings("unchecked")
    List<Reservation> read(Class<?> service, Room room) {
        Object[] answer = call(service, CalendarIntentService.ACTION_GET_RESERVATION, CalendarIntentService.EXTRA_ROOM, room);
        // Fails with the bundle's EXTRA_EXCEPTION text unless the result code is 1.
        assertTrue(String.valueOf(((Bundle) answer[1]).get(CalendarIntentService.EXTRA_EXCEPTION)), (int) answer[0] == 1);
        return (List<Reservation>) ((Bundle) answer[1]).getSerializable(CalendarIntentService.EXTRA_RESERVATIONS);
    }

    /** A booking of room 1 in GMT, from now plus the given minutes. */
    static Reservation booking(int fromMinutes, int toMinutes, Room.Type type) {
        // Offsets are minutes from now, so booking(300, 330, ...) starts in five hours and lasts
        // 30 minutes; the long literal keeps large offsets from overflowing int.
        Reservation reservation = new Reservation(1);
        long now = System.currentTimeMillis();
        reservation.setStartDateInGMT(new Date(now + fromMinutes * 60000L));
        reservation.setEndDateInGMT(new Date(now + toMinutes * 60000L));
        reservation.setName("Standup");
        reservation.setDescription("Standup");
        reservation.setAuthor("Ann");
        reservation.setState(1);
        reservation.setType(type);
        return reservation;
    }

    /** Posts a booking as the API's post_reservation does (insertReservationSynchronised). */
    List<Reservation> book(Reservation reservation) throws Exception {
        Ref<List<Reservation>> result = new Ref<>();
        Ref<Exception> error = new Ref<>();
        // The insert runs on a separate thread so this one can keep waiting in host.until; an
        // exception is carried back in a Ref and rethrown here.
        Thread thread = new Thread(() -> {
            try {
                result.value = ReservationTool.insertReservationSynchronised(App.getContext(), reservation);
            } catch (Exception e) {
                error.value = e;
            }
        });
        thread.start();
        host.until(() -> !thread.isAlive());
        if (error.value != null) throw error.value;
        return result.value;
    }
}
