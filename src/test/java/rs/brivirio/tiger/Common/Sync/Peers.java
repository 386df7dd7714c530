/*
 * Its helpers read the app's own settings and database, so the sync tests check what the app
 * stored rather than what a peer sent.
 */
package rs.brivirio.tiger.Common.Sync;

import android.content.DialogInterface;

import java.util.function.BooleanSupplier;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.AppHost;
import rs.brivirio.tiger.Models.Device;

import unnamed.CalendarDefaults;

/** The peer-sync tests' part: the app started as a booking screen, and turning until a peer's effect shows. */
final class Peers {
    private Peers() {
    }

    static AppHost startApp() {
        AppHost host = new AppHost().start();
        host.chooseScreen(DialogInterface.BUTTON_POSITIVE);
        return host;
    }

    static int broadcastPort() {
        return App.getIntFromValues(CalendarDefaults.BROADCAST_PORT);
    }

    static Device storedDevice(String id) {
        // Null when no device with this id has been stored.
        return App.getHelper().getDaoObject(Device.class).queryForId(id);
    }

    static void turnUntil(AppHost host, BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds of 100 ms, about ten seconds. It returns quietly when time runs out,
        // so callers must assert afterwards.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            host.turn();
            Thread.sleep(100);
        }
    }
}
