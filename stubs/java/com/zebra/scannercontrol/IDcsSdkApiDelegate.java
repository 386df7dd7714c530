// Stand-in for the Zebra Scanner Control SDK, which is not served: the callbacks the SDK makes to the app.
package com.zebra.scannercontrol;

import com.zebra.barcode.sdk.sms.ConfigurationUpdateEvent;

public interface IDcsSdkApiDelegate {
    void dcssdkEventScannerAppeared(DCSScannerInfo scannerInfo);

    void dcssdkEventScannerDisappeared(int scannerID);

    void dcssdkEventCommunicationSessionEstablished(DCSScannerInfo scannerInfo);

    void dcssdkEventCommunicationSessionTerminated(int scannerID);

    void dcssdkEventBarcode(byte[] barcodeData, int barcodeType, int scannerID);

    void dcssdkEventAuxScannerAppeared(DCSScannerInfo newScanner, DCSScannerInfo existingScanner);

    void dcssdkEventConfigurationUpdate(ConfigurationUpdateEvent configurationUpdateEvent);

    void dcssdkEventImage(byte[] bytes, int size);

    void dcssdkEventVideo(byte[] bytes, int size);

    void dcssdkEventBinaryData(byte[] binaryData, int size);

    void dcssdkEventFirmwareUpdate(FirmwareUpdateEvent firmwareUpdateEvent);
}
