// Stand-in for the Newland device's scan service, which is not on this machine: it listens for
// the trigger broadcast (elmeno.action.SCANNER_TRIG) and answers with the result broadcast
// (elmeno.action.SCANNER_RESULT): SCAN_STATE "ok" and SCAN_BARCODE1 set to the next code it was
// put in front of, or SCAN_STATE "fail" when none is waiting. scan(code) plays a read the user
// makes without a trigger.
package standin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayDeque;
import java.util.Deque;

public class NewlandScanService extends BroadcastReceiver {
    private final Deque<String> waiting = new ArrayDeque<>();
    private final Context context;

    public NewlandScanService(Context context) {
        this.context = context;
        context.registerReceiver(this, new IntentFilter("elmeno.action.SCANNER_TRIG"), Context.RECEIVER_EXPORTED);
    }

    /** Puts a code in front of the scanner for the next trigger. */
    public synchronized void present(String code) {
        waiting.add(code);
    }

    /** A read without a trigger. */
    public void scan(String code) {
        context.sendBroadcast(new Intent("elmeno.action.SCANNER_RESULT")
                .putExtra("SCAN_STATE", "ok").putExtra("SCAN_BARCODE1", code).putExtra("SCAN_BARCODE_TYPE", 3));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String code;
        synchronized (this) {
            code = waiting.poll();
        }
        if (code == null) {
            context.sendBroadcast(new Intent("elmeno.action.SCANNER_RESULT").putExtra("SCAN_STATE", "fail"));
        } else {
            scan(code);
        }
    }
}
