// Stand-in for the Datalogic SDK, which is not served: the exception the decode calls throw.
package com.datalogic.decode;

public class DecodeException extends Exception {
    public DecodeException(String message) {
        super(message);
    }
}
