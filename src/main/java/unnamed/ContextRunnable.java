package unnamed;

import android.content.Context;
import android.content.Intent;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.BootReceiver;

/**
 * A deferred job on a context; the byte picks the job. 2 is BootReceiver's delayed start after a
 * boot: it launches the app like any other start unless an earlier attempt already brought the
 * main screen up.
 */
public final class ContextRunnable implements Runnable {
    public final Context context;
    public final byte kind;

    public ContextRunnable(Context context, byte kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 2:
                if (App.activity != null) {
                    AppLogger.info("BootReceiver", "Delayed start skipped, the main screen is already up.");
                    return;
                }
                BootReceiver.autoStart(context, Intent.ACTION_MAIN);
                return;
            default:
                throw new IllegalArgumentException("unknown kind " + kind);
        }
    }
}
