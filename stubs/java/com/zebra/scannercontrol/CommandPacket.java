// Stand-in for the Zebra Scanner Control SDK, which is not served: the command that carries an SMS package to a scanner.
package com.zebra.scannercontrol;

public class CommandPacket {
    private final String smsPackagePath;
    private final SDKHandler sdkHandler;
    private final DCSScannerInfo scannerInfo;

    public CommandPacket(String smsPackagePath, SDKHandler sdkHandler, DCSScannerInfo scannerInfo) {
        this.smsPackagePath = smsPackagePath;
        this.sdkHandler = sdkHandler;
        this.scannerInfo = scannerInfo;
    }

    public String getSmsPackagePath() {
        return smsPackagePath;
    }

    public SDKHandler getSdkHandler() {
        return sdkHandler;
    }

    public DCSScannerInfo getScannerInfo() {
        return scannerInfo;
    }
}
