// Stand-in for the Honeywell AIDC SDK, which is not served: an exception the app catches.
package com.honeywell.aidc;

public class InvalidScannerNameException extends Exception {
    public InvalidScannerNameException(String message) {
        super(message);
    }
}
