/*
 * Holds one scanner profile's settings on the client side and keeps them in step with a
 * ScanProfileApiCallBack. A profile is built from a Bundle with fixed keys or from a Parcel
 * written by writeToParcel, and both routes call parseOutputFormat to unpack the five-field output
 * format string into prefix, suffix and the HEX, TAB and ENTER bits. Each setter first forwards
 * the change, tagged with the profile name, to the callback given to addApiCallBack, and only then
 * updates local state. Getters read only local state, and most methods catch any Exception and
 * return a fallback value.
 */
package com.jalmetro.library.gen5;

import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.brivetor.android.extension.zbcr.ScanProfileUtils;

import java.io.File;
import java.util.HashMap;

public class ScanProfile implements Parcelable {
    private static final String TAG = "ScanProfile";
    /**
     * Static table of known code type names, filled once when the class loads;
     * resetCodeFormatToDefault and getAllCodeType use only its keys, never its numbers.
     */
    private static final HashMap<String, Integer> ALL_CODEC_TYPE = new HashMap<String, Integer>() {
        {
            // code type names with their decoder ids, two entries per call
            ScanProfileUtils.putPair(291, this, "Australian Postal", 574, "Aztec");
            ScanProfileUtils.putPair(408, this, "Chinese 2of5", 7, "Codabar");
            ScanProfileUtils.putPair(10, this, "Code 11", 86, "Code 32");
            ScanProfileUtils.putPair(0, this, "Code 39", 9, "Code 93");
            ScanProfileUtils.putPair(8, this, "Code 128", 342, "Composite AB");
            ScanProfileUtils.putPair(341, this, "Composite C", 292, "Datamatrix");
            ScanProfileUtils.putPair(93, this, "Decoder Signature", 5, "Discrete 2of5");
            ScanProfileUtils.putPair(1906, this, "DotCode", 326, "Dutch Postal");
            ScanProfileUtils.putPair(4, this, "EAN-8", 3, "EAN-13");
            ScanProfileUtils.putPair(338, this, "GS1 DataBar", 1718, "Grid Matrix");
            ScanProfileUtils.putPair(339, this, "GS1 DataBar Limited", 340, "GS1 DataBar Expanded");
            ScanProfileUtils.putPair(1336, this, "GS1 Datamatrix", 1343, "GS1 QR Code");
            ScanProfileUtils.putPair(1167, this, "HAN XIN", 6, "Interleaved 2 of 5");
            ScanProfileUtils.putPair(290, this, "Japanese Postal", 618, "Matrix 2of5");
            ScanProfileUtils.putPair(294, this, "Maxicode", 682, "MICR E13B");
            ScanProfileUtils.putPair(227, this, "MicroPDF", 573, "MicroQR");
            ScanProfileUtils.putPair(11, this, "MSI", 680, "OCR A");
            ScanProfileUtils.putPair(681, this, "OCR B", 15, "PDF417");
            ScanProfileUtils.putPair(293, this, "QR Code", 371, "TLC 39");
            ScanProfileUtils.putPair(13, this, "Trioptic 39", 683, "US Currency");
            ScanProfileUtils.putPair(89, this, "US Postnet", 90, "US Planet");
            ScanProfileUtils.putPair(1, this, "UPC-A", 2, "UPC-E0");
            ScanProfileUtils.putPair(12, this, "UPC E1", 581, "Korean 3 of 5");
            ScanProfileUtils.putPair(592, this, "US4 state", 611, "US4 state FICS");
        }
    };
    /**
     * Names switched on by resetCodeFormatToDefault, which sets every other table key to 0.
     * Matching uses equals, so each name must match a table key exactly.
     */
    private static final String[] DEFAULT_ENABLED_CODE_TYPE = {"Aztec", "Codabar", "Code 32", "Code 39", "Code 128", "Composite AB", "Composite C", "Datamatrix", "EAN-8", "EAN-13", "Maxicode", "MicroPDF", "PDF417", "QR Code", "TLC 39", "UPC-A", "UPC-E0"};
    /**
     * createFromParcel delegates to the Parcel constructor, which must read fields in the same
     * order that writeToParcel writes them.
     */
    public static final Parcelable.Creator<ScanProfile> CREATOR = new Parcelable.Creator<ScanProfile>() {
        @Override
        public ScanProfile createFromParcel(Parcel parcel) {
            return new ScanProfile(parcel);
        }

        @Override
        public ScanProfile[] newArray(int i) {
            return new ScanProfile[i];
        }
    };
    /**
     * Button and output mode values are bit masks, set with | and cleared with & ~ in the enable
     * methods; both buttons together give 3, the Bundle default.
     */
    public static final int LEFT_SCAN_BUTTON = 1;
    public static final int RIGHT_SCAN_BUTTON = 2;
    public static final int OUTPUT_MODE_INTENT = 2;
    public static final int OUTPUT_MODE_KEYBOARD = 1;
    public static final int FORMAT_PREFIX = 1;
    public static final int FORMAT_SUFFIX = 2;
    public static final int FORMAT_HEX = 4;
    public static final int FORMAT_TAB = 8;
    public static final int FORMAT_ENTER = 16;
    private ScanProfileApiCallBack mCallBack;
    private File mFile;
    private String mProfileName;
    private boolean mProfileEnabled = false;
    private boolean mDecoderEnabled;
    /**
     * Enable state by code type name, 1 for on and 0 for off; isCodeFormatEnabled treats only the
     * value 1 as on.
     */
    private HashMap<String, Integer> mAllCode = new HashMap<>();
    private HashMap<Integer, Integer> mParams = new HashMap<>();
    /**
     * OR of the HEX, TAB and ENTER bits; parseOutputFormat only sets bits, so it relies on this
     * starting at 0.
     */
    private int mEnabledFormats = 0;
    private String mPrefix = "";
    private String mSuffix = "";
    /**
     * Packed as prefix,suffix,hex,tab,enter with each flag written as 1 or 0; this string, not
     * mPrefix or mSuffix, is what goes into a Parcel.
     */
    private String mOutputFormat = ",,0,0,0";
    private int mEnabledScanButtons;
    private int mOutputMode;

    /**
     * Non-zero ints count as true; a missing decoder_enabled means enabled, a missing
     * profile_enabled means disabled. The outer catch wraps the whole body, so an exception stops
     * reading there and leaves every later field at its default.
     */
    public ScanProfile(Bundle bundle) {
        try {
            this.mProfileName = bundle.getString("name", null);
            boolean z = false;
            this.mProfileEnabled = bundle.getInt("profile_enabled", 0) != 0;
            if (bundle.getInt("decoder_enabled", 1) != 0) {
                z = true;
            }
            this.mDecoderEnabled = z;
            this.mOutputFormat = bundle.getString("output_format", this.mOutputFormat);
            // Parsed before the button and mode keys are read, so a format that splits into fewer
            // than five parts throws here and those two fields stay 0 rather than taking the 3 and
            // 1 defaults.
            parseOutputFormat();
            Log.d(TAG, "output format string:" + this.mOutputFormat);
            this.mEnabledScanButtons = bundle.getInt("enabled_button", 3);
            this.mOutputMode = bundle.getInt("output_mode", OUTPUT_MODE_KEYBOARD);
            try {
                // A missing all_code_map or params_map makes getBundle return null and the loop
                // throw, which reaches the outer catch, not the NumberFormatException one.
                BaseBundle bundle2 = bundle.getBundle("all_code_map");
                for (String str : bundle2.keySet()) {
                    this.mAllCode.put(str, Integer.valueOf(bundle2.getInt(str)));
                }
                BaseBundle bundle3 = bundle.getBundle("params_map");
                for (String str2 : bundle3.keySet()) {
                    // Each key must parse as a decimal int, so "45" becomes id 45; a non-numeric
                    // key ends the loop and keeps only the entries already added.
                    this.mParams.put(Integer.valueOf(Integer.parseInt(str2)), Integer.valueOf(bundle3.getInt(str2)));
                }
            } catch (NumberFormatException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        } catch (NoClassDefFoundError e2) {
            e2.printStackTrace();
        } catch (Exception e3) {
            e3.printStackTrace();
        }
    }

    /**
     * Returns 1 if str equals any non-null entry of strArr and 0 otherwise, including for an empty
     * array; -1 comes only from the catch blocks.
     */
    private int isCodeEnabled(String[] strArr, String str) {
        try {
            Log.d(TAG, "isCodeEnabled() -" + str);
            for (String str2 : strArr) {
                if (str2 != null && str2.equals(str)) {
                    return 1;
                }
            }
            return 0;
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
            return -1;
        } catch (Exception e2) {
            e2.printStackTrace();
            return -1;
        }
    }

    /**
     * Must be set before any setter; without it each forwarded call throws NullPointerException,
     * which is caught, and local state stays unchanged.
     */
    public void addApiCallBack(ScanProfileApiCallBack scanProfileApiCallBack) {
        try {
            this.mCallBack = scanProfileApiCallBack;
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * The callback runs before the local update, so if it throws the map keeps its old value. A
     * name that is not a table key is still added.
     */
    public void enableCodeFormat(String str, boolean z) {
        try {
            Log.d(TAG, "enableCodeFormat(): " + str + " - " + z);
            this.mCallBack.enableCodeFormat(this.mProfileName, str, z);
            this.mAllCode.put(str, Integer.valueOf(z ? 1 : 0));
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public void enableDecoder(boolean z) {
        try {
            Log.d(TAG, "enableDecoder() -" + z);
            this.mCallBack.enableDecoder(this.mProfileName, z);
            this.mDecoderEnabled = z;
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Sets or clears the bits of i; from KEYBOARD (1), enabling INTENT (2) gives 3, and then
     * disabling KEYBOARD gives 2.
     */
    public void enableOutputMode(int i, boolean z) {
        try {
            Log.d(TAG, "enableOutputMode: " + i + " - " + z);
            this.mCallBack.enableOutputMode(this.mProfileName, i, z);
            int i2 = this.mOutputMode;
            if (z) {
                this.mOutputMode = i2 | i;
            } else {
                this.mOutputMode = i2 & (~i);
            }
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public void enableProfile(boolean z) {
        try {
            Log.d(TAG, "enableProfile() - " + z);
            this.mCallBack.enableProfile(this.mProfileName, z);
            this.mProfileEnabled = z;
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Same bit logic on the button mask: from 3, disabling RIGHT_SCAN_BUTTON gives 3 & ~2 = 1.
     */
    public void enableScanButton(int i, boolean z) {
        try {
            Log.d(TAG, "enableScanButton(): " + i + " - " + z);
            this.mCallBack.enableScanButton(this.mProfileName, i, z);
            int i2 = this.mEnabledScanButtons;
            if (z) {
                this.mEnabledScanButtons = i2 | i;
            } else {
                this.mEnabledScanButtons = i2 & (~i);
            }
            Log.d(TAG, "enabled scan button bits: " + this.mEnabledScanButtons);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Builds a new array on each call, in HashMap iteration order, which need not match the order
     * of the entries above.
     */
    public String[] getAllCodeType() {
        try {
            return ALL_CODEC_TYPE.keySet().toArray(new String[0]);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
            return null;
        } catch (Exception e2) {
            e2.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the live map, so changes made through it bypass the callback.
     */
    public HashMap<Integer, Integer> getAllScannerParms() {
        try {
            Log.d(TAG, "getAllScannerParms() ");
            return this.mParams;
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
            return null;
        } catch (Exception e2) {
            e2.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the array that resetCodeFormatToDefault reads, not a copy.
     */
    public String[] getDefaultCodeType() {
        try {
            return DEFAULT_ENABLED_CODE_TYPE;
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
            return null;
        } catch (Exception e2) {
            e2.printStackTrace();
            return null;
        }
    }

    public int getEnabledOutputMode() {
        try {
            Log.d(TAG, "getEnabledOutputMode - " + this.mOutputMode);
            return this.mOutputMode;
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
            return -1;
        } catch (Exception e2) {
            e2.printStackTrace();
            return -1;
        }
    }

    /**
     * After parsing "<,>,1,0,1", mEnabledFormats is 4 | 16 = 20, so HEX and ENTER give true and
     * TAB gives false.
     */
    public boolean getOutputFormatBoolean(int i) {
        try {
            Log.d(TAG, "getOutputFormatBoolean() - " + i + ", enabled formats: " + this.mEnabledFormats);
            boolean z = false;
            // Only single flag bits are answered. PREFIX, SUFFIX or a combined mask such as 12
            // returns false.
            if (i != FORMAT_HEX && i != FORMAT_TAB && i != FORMAT_ENTER) {
                return false;
            }
            if ((this.mEnabledFormats & i) != 0) {
                z = true;
            }
            return z;
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
            return false;
        } catch (Exception e2) {
            e2.printStackTrace();
            return false;
        }
    }

    /**
     * Selector 1 gives the prefix and 2 the suffix; any other value, including the flag bits,
     * gives null.
     */
    public String getOutputFormatString(int i) {
        try {
            Log.d(TAG, "getOutputFormatString() - " + i);
            if (i == FORMAT_PREFIX) {
                return this.mPrefix;
            }
            if (i == FORMAT_SUFFIX) {
                return this.mSuffix;
            }
            return null;
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
            return "";
        } catch (Exception e2) {
            e2.printStackTrace();
            return "";
        }
    }

    public String getProfileName() {
        try {
            Log.d(TAG, "getProfileName() - " + this.mProfileName);
            return this.mProfileName;
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
            return "";
        } catch (Exception e2) {
            e2.printStackTrace();
            return "";
        }
    }

    /**
     * A missing id makes get return null and the unboxing throw, which the catch turns into -1, so
     * an absent id and a stored -1 look the same.
     */
    public int getScannerParam(int i) {
        try {
            Log.d(TAG, "getScannerParam() - " + i);
            return this.mParams.get(Integer.valueOf(i)).intValue();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
            return -1;
        } catch (Exception e2) {
            e2.printStackTrace();
            return -1;
        }
    }

    /**
     * An unknown name throws on unboxing and ends in false.
     */
    public boolean isCodeFormatEnabled(String str) {
        try {
            int intValue = this.mAllCode.get(str).intValue();
            Log.d(TAG, "isCodeFormatEnabled? " + str + " - " + intValue);
            return intValue == 1;
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
            return false;
        } catch (Exception e2) {
            e2.printStackTrace();
            return false;
        }
    }

    public boolean isDecoderEnabled() {
        try {
            Log.d(TAG, "isDecoderEnabled()? -" + this.mDecoderEnabled);
            return this.mDecoderEnabled;
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
            return false;
        } catch (Exception e2) {
            e2.printStackTrace();
            return false;
        }
    }

    public boolean isProfileEnabled() {
        try {
            Log.d(TAG, "isProfileEnabled()? -" + this.mProfileEnabled);
            return this.mProfileEnabled;
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
            return false;
        } catch (Exception e2) {
            e2.printStackTrace();
            return false;
        }
    }

    /**
     * True when any bit of i is set, so a mask of 3 is true if either button is enabled.
     */
    public boolean isScanButtonEnabled(int i) {
        try {
            Log.d(TAG, "isScanButtonEnabled() - " + i + ", enabled button bits: " + this.mEnabledScanButtons);
            return (this.mEnabledScanButtons & i) != 0;
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
            return false;
        } catch (Exception e2) {
            e2.printStackTrace();
            return false;
        }
    }

    public void removeScannerParam(int i) {
        try {
            Log.d(TAG, "removeScannerParam(): " + i);
            this.mCallBack.removeScannerParam(this.mProfileName, i);
            this.mParams.remove(Integer.valueOf(i));
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * The local name changes only when the callback returns 0; the base ScanProfileApiCallBack
     * returns -1, so with it the name never changes.
     */
    public int rename(String str) {
        try {
            Log.d(TAG, "rename to -" + str);
            if (this.mCallBack.rename(this.mProfileName, str) == 0) {
                this.mProfileName = str;
                return 0;
            }
            return -1;
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
            return -1;
        } catch (Exception e2) {
            e2.printStackTrace();
            return -1;
        }
    }

    /**
     * Sets each name in DEFAULT_ENABLED_CODE_TYPE to 1 and every other table name to 0, so Aztec
     * becomes 1 and Code 11 becomes 0. Names in mAllCode that are not table keys are left as they
     * are.
     */
    public void resetCodeFormatToDefault() {
        try {
            Log.d(TAG, "resetToDefaultCodeType()");
            this.mCallBack.resetCodeFormatToDefault(this.mProfileName);
            for (String str : ALL_CODEC_TYPE.keySet()) {
                int isCodeEnabled = isCodeEnabled(DEFAULT_ENABLED_CODE_TYPE, str);
                this.mAllCode.put(str, Integer.valueOf(isCodeEnabled));
                Log.d(TAG, "add code type: " + str + " - " + isCodeEnabled);
            }
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * After the callback, updates the prefix, the suffix or one flag bit, then rebuilds
     * mOutputFormat on every call so writeToParcel sends the current values.
     */
    public void setOutputFormat(int i, String str, boolean z) {
        try {
            Log.d(TAG, "setOutputFormat():" + i + " - " + str);
            this.mCallBack.setOutputFormat(this.mProfileName, i, str, z);
            // For PREFIX and SUFFIX, z is passed to the callback but not used locally. Other
            // selectors outside HEX, TAB and ENTER change nothing here.
            if (i == FORMAT_PREFIX) {
                this.mPrefix = str;
            } else if (i == FORMAT_SUFFIX) {
                this.mSuffix = str;
            } else if (i == FORMAT_HEX || i == FORMAT_TAB || i == FORMAT_ENTER) {
                int i2 = this.mEnabledFormats;
                if (z) {
                    this.mEnabledFormats = i2 | i;
                } else {
                    this.mEnabledFormats = i2 & (~i);
                }
                Log.d(TAG, "enabled formats: " + this.mEnabledFormats);
            }
            // With prefix "<", an empty suffix and mEnabledFormats 12, this gives "<,,1,1,0", the
            // layout parseOutputFormat reads.
            this.mOutputFormat = this.mPrefix + "," + this.mSuffix + "," + ((this.mEnabledFormats & FORMAT_HEX) != 0 ? "1" : "0") + "," + ((this.mEnabledFormats & FORMAT_TAB) != 0 ? "1" : "0") + "," + ((this.mEnabledFormats & FORMAT_ENTER) != 0 ? "1" : "0");
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public void setScannerParam(int i, int i2) {
        try {
            Log.d(TAG, "setScannerParam(): " + i + " -" + i2);
            this.mCallBack.setScannerParam(this.mProfileName, i, i2);
            this.mParams.put(Integer.valueOf(i), Integer.valueOf(i2));
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        try {
            parcel.writeString(this.mProfileName);
            parcel.writeByte(this.mProfileEnabled ? (byte) 1 : (byte) 0);
            parcel.writeByte(this.mDecoderEnabled ? (byte) 1 : (byte) 0);
            parcel.writeString(this.mOutputFormat);
            parcel.writeInt(this.mEnabledScanButtons);
            parcel.writeInt(this.mOutputMode);
            parcel.writeMap(this.mAllCode);
            parcel.writeMap(this.mParams);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Reads in write order, then parseOutputFormat rebuilds the prefix, the suffix and
     * mEnabledFormats from the string.
     */
    public ScanProfile(Parcel parcel) {
        try {
            this.mProfileName = parcel.readString();
            this.mProfileEnabled = parcel.readByte() != 0;
            this.mDecoderEnabled = parcel.readByte() != 0;
            this.mOutputFormat = parcel.readString();
            this.mEnabledScanButtons = parcel.readInt();
            this.mOutputMode = parcel.readInt();
            this.mAllCode = parcel.readHashMap(HashMap.class.getClassLoader());
            this.mParams = parcel.readHashMap(HashMap.class.getClassLoader());
            parseOutputFormat();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Only the exact string 1 sets a bit, so ",,0,0,0" gives an empty prefix and suffix and no
     * bits. String.split drops trailing empty parts, so fewer than five parts throws
     * ArrayIndexOutOfBoundsException, which both callers catch.
     */
    private void parseOutputFormat() {
        String[] split = this.mOutputFormat.split(",");
        this.mPrefix = split[0];
        this.mSuffix = split[1];
        if ("1".equals(split[2])) {
            this.mEnabledFormats |= FORMAT_HEX;
        }
        if ("1".equals(split[3])) {
            this.mEnabledFormats |= FORMAT_TAB;
        }
        if ("1".equals(split[4])) {
            this.mEnabledFormats |= FORMAT_ENTER;
        }
    }
}
