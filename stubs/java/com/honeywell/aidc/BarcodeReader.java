// Stand-in for the Honeywell AIDC SDK, which is not served: the built-in barcode reader.
// Only the members the app calls. deliver(String) plays a scan: each claimed, open reader hands it to its listeners.
package com.honeywell.aidc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BarcodeReader {
    private static final List<BarcodeReader> OPEN_READERS = new ArrayList<>();

    private final List<BarcodeListener> listeners = new ArrayList<>();
    private final Map<String, Object> properties = new HashMap<>();
    private boolean claimed;

    public interface BarcodeListener {
        void onBarcodeEvent(BarcodeReadEvent event);

        void onFailureEvent(BarcodeFailureEvent event);
    }

    BarcodeReader() {
        synchronized (OPEN_READERS) {
            OPEN_READERS.add(this);
        }
    }

    /**
     * Plays one scan of the given code; returns how many listeners received it.
     */
    public static int deliver(String code) {
        int count = 0;
        List<BarcodeReader> readers;
        synchronized (OPEN_READERS) {
            readers = new ArrayList<>(OPEN_READERS);
        }
        for (BarcodeReader reader : readers) {
            if (!reader.claimed) {
                continue;
            }
            for (BarcodeListener listener : new ArrayList<>(reader.listeners)) {
                listener.onBarcodeEvent(new BarcodeReadEvent(reader, code));
                count++;
            }
        }
        return count;
    }

    public void setProperty(String name, String value) throws UnsupportedPropertyException {
        properties.put(name, value);
    }

    public void setProperties(Map<String, Object> values) {
        properties.putAll(values);
    }

    public void addBarcodeListener(BarcodeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeBarcodeListener(BarcodeListener listener) {
        listeners.remove(listener);
    }

    public void claim() throws ScannerUnavailableException {
        synchronized (OPEN_READERS) {
            if (!OPEN_READERS.contains(this)) {
                throw new ScannerUnavailableException("reader closed");
            }
        }
        claimed = true;
    }

    public void release() {
        claimed = false;
    }

    public void close() {
        claimed = false;
        synchronized (OPEN_READERS) {
            OPEN_READERS.remove(this);
        }
    }
}
