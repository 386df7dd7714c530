// Stand-in for the Datalogic SDK, which is not served: the decode manager of the built-in scanner.
// Only the members the app calls. deliver(String) plays a scan: every listener added to any manager receives it.
package com.datalogic.decode;

import java.util.ArrayList;
import java.util.List;

public class BarcodeManager {
    private static final List<ReadListener> LISTENERS = new ArrayList<>();

    public BarcodeManager() {
    }

    /**
     * Plays one scan of the given code; returns how many listeners received it.
     */
    public static int deliver(String code) {
        List<ReadListener> listeners;
        synchronized (LISTENERS) {
            listeners = new ArrayList<>(LISTENERS);
        }
        for (ReadListener listener : listeners) {
            listener.onRead(new DecodeResult(code, BarcodeID.QRCODE));
        }
        return listeners.size();
    }

    public int addReadListener(ReadListener listener) throws DecodeException {
        if (listener == null) {
            throw new DecodeException("listener is null");
        }
        synchronized (LISTENERS) {
            if (!LISTENERS.contains(listener)) {
                LISTENERS.add(listener);
            }
        }
        return 0;
    }

    public int removeReadListener(ReadListener listener) throws DecodeException {
        synchronized (LISTENERS) {
            if (!LISTENERS.remove(listener)) {
                throw new DecodeException("listener not registered");
            }
        }
        return 0;
    }
}
