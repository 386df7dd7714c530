// Stand-in for the Honeywell AIDC SDK, which is not served: an exception the app catches.
package com.honeywell.aidc;

public class ScannerUnavailableException extends Exception {
    public ScannerUnavailableException(String message) {
        super(message);
    }
}
