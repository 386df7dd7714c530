// Stand-in for the Datalogic SDK, which is not served: the symbology of a decoded barcode.
package com.datalogic.decode;

public enum BarcodeID {
    QRCODE
}
