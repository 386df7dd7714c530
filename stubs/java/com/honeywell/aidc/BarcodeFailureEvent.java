// Stand-in for the Honeywell AIDC SDK, which is not served: a failed read.
package com.honeywell.aidc;

public final class BarcodeFailureEvent {
}
