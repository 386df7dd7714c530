// Stand-in for the Datalogic SDK, which is not served: the callback for decoded barcodes.
package com.datalogic.decode;

public interface ReadListener {
    void onRead(DecodeResult decodeResult);
}
