/*
 * Base callback whose methods do nothing, each taking the profile name first; ScanProfile forwards
 * each of its setters through it. rename returns -1 here, so a ScanProfile using this class
 * unchanged never applies a rename.
 */
package com.jalmetro.library.gen5;

class ScanProfileApiCallBack {
    public ScanProfileApiCallBack() {
    }

    public void enableCodeFormat(String str, String str2, boolean z) {
    }

    public void enableDecoder(String str, boolean z) {
    }

    public void enableOutputMode(String str, int i, boolean z) {
    }

    public void enableProfile(String str, boolean z) {
    }

    public void enableScanButton(String str, int i, boolean z) {
    }

    public void removeScannerParam(String str, int i) {
    }

    public int rename(String str, String str2) {
        return -1;
    }

    public void resetCodeFormatToDefault(String str) {
    }

    public void setOutputFormat(String str, int i, String str2, boolean z) {
    }

    public void setScannerParam(String str, int i, int i2) {
    }
}
