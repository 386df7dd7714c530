// Stand-in for the Honeywell AIDC SDK, which is not served: an exception the app catches.
package com.honeywell.aidc;

public class UnsupportedPropertyException extends Exception {
    public UnsupportedPropertyException(String message) {
        super(message);
    }
}
