package rs.brivirio.tiger.readers;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import java.util.Date;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import rs.brivirio.tiger.AppHost;
import rs.brivirio.tiger.Common.Utils;
import rs.brivirio.tiger.Models.Preference;
import rs.brivirio.tiger.Models.Reservation;
import rs.brivirio.tiger.WebMainActivity;
import standin.AuthValidationServer;

/** The app started as a booking screen, room 1 in a meeting, and the validation server up. */
final class ReaderRig {
    final AppHost host = new AppHost();
    final AuthValidationServer server;

    ReaderRig() throws Exception {
        server = new AuthValidationServer(18107);
    }

    ReaderRig start() throws Exception {
        host.start();
        host.chooseScreen(DialogInterface.BUTTON_POSITIVE);
        Utils.getDatabaseHelper(RuntimeEnvironment.getApplication()).getDaoObject(Preference.class)
                .create(new Preference("self", "company_id", "42"));
        Reservation meeting = new Reservation(1);
        meeting.setId("m1");
        meeting.setAuthor("ann@example.org");
        meeting.setStartDateInGMT(new Date(System.currentTimeMillis() - 600_000));
        meeting.setEndDateInGMT(new Date(System.currentTimeMillis() + 600_000));
        meeting.setState(0);
        Utils.getDatabaseHelper(RuntimeEnvironment.getApplication()).getDaoObject(Reservation.class).create(meeting);
        return this;
    }

    WebMainActivity activity() {
        for (Object a : host.activities) {
            if (a instanceof WebMainActivity) return (WebMainActivity) a;
        }
        throw new IllegalStateException("no WebMainActivity among " + host.activities);
    }

    /** Turns the main looper until the validation answer has been acted on; returns the request. */
    JSONObject awaitValidation() throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!server.requests.isEmpty() && "access_granted".equals(lastToast())) break;
            Thread.sleep(50);
        }
        return server.requests.isEmpty() ? null : server.requests.get(0);
    }

    static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    void stop() {
        server.stop();
    }
}
