package rs.brivirio.tiger.hardware;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import java.nio.file.Path;
import java.time.Duration;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowBuild;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.AppHost;
import rs.brivirio.tiger.Constants;
import rs.brivirio.tiger.Common.Utils;
import rs.brivirio.tiger.Models.Reservation;
import standin.AuthValidationServer;

/**
 * A scan on a Newland's own scanner goes to the validation server (scanner_open_door); a granted
 * tag pulses the door. Its own class: the scanner manager registers its receiver once per process.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ValidationDoorTest {
    @Test
    public void grantedScanOpensTheDoor() throws Exception {
        Path dir = Hardware.stubDir();
        ShadowBuild.setManufacturer("Newland");
        AuthValidationServer server = new AuthValidationServer(18107);
        try {
            AppHost host = new AppHost().start();
            host.chooseScreen(DialogInterface.BUTTON_POSITIVE);
            Hardware.pref("company_id", "7");
            Hardware.pref("room_id", "1");
            // The meeting began a minute ago and ends in an hour, so it is running at scan time;
            // the request must carry its author and the company_id 7 stored above.
            Reservation meeting = new Reservation(1);
            meeting.setStartDateInGMT(new Date(System.currentTimeMillis() - 60000));
            meeting.setEndDateInGMT(new Date(System.currentTimeMillis() + 3600000));
            meeting.setAuthor("ann@example.org");
            meeting.setState(1);
            Utils.getDatabaseHelper(App.getContext()).getDaoObject(Reservation.class).create(meeting);
            server.allow("BADGE-1", "UNLOCK_DOOR");

            App.getContext().sendBroadcast(new Intent("elmeno.action.SCANNER_RESULT")
                    .putExtra("SCAN_STATE", "ok").putExtra("SCAN_BARCODE1", "BADGE-1"));
            assertEquals("1", Hardware.await(dir.resolve("nq_outputA"), "1"));
            JSONObject sent = server.requests.get(0);
            assertEquals("UNLOCK_DOOR ann@example.org 7", sent.getString("action") + " "
                    + sent.getString("email_address") + " " + sent.getInt("organization_id"));

            // Advancing the looper clock by exactly the pulse length runs the step that ends the
            // pulse, without waiting in real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Constants.DOOR_PULSE_DURATION));
            assertEquals("0", Hardware.read(dir.resolve("nq_outputA")));
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            server.stop();
        }
    }
}
