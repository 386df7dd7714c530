/*
 * Listener for decode results, error codes and other events, with byte payloads.
 */
package com.jalmetro.library.gen5;

public interface ZBCREventListener {
    void onDecodeComplete(int symbology, int length, byte[] data);

    void onError(int error);

    void onEvent(int event, int length, byte[] data);
}
