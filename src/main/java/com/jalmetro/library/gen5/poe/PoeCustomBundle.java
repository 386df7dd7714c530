/*
 * Reads PoE customization values from an XML file or app asset into an Android Bundle. Both entry
 * points open the source, check through beginDocument that the root is poecustoms (a mismatch is
 * only printed and loading goes on), then hand the parser to loadPoeCustomToBundle, which steps
 * from start tag to start tag until loadPoeCustomWithXmlRow meets a poecustom element. That
 * element's attributes are looked up by the names in three static key lists: feature settings are
 * parsed as int, platform and per-feature power values as float, each stored under its attribute
 * name. Absent or malformed attributes are skipped with a log line, so the Bundle may hold any
 * subset of the keys.
 */
package com.jalmetro.library.gen5.poe;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class PoeCustomBundle {
    private static final boolean DBG = true;
    private static final String TAG = "PoeCustomBundle";

    /**
     * Each name found as an attribute becomes the Bundle key unchanged: usb_port1="1" stores
     * putInt("usb_port1", 1), while "1.5" fails parseInt, is logged, and the key is left out.
     */
    private static final String[] POE_FEATURE_SETTING_KEY_NAME_LIST = new String[]{
            "usb_port1",
            "usb_port2",
            "usb_port3",
            "usb_port4",
            "usb_port5",
            "usb_port6",
            "bt",
            "wifi",
            "gpio_output",
            "hdmi_ouput",
            "brightness_setting",
            "volume_ratio",
            "brightness_restrict_on",
            "volume_restrict_on",
    };

    /**
     * Entries follow the setting list's order; the four trailing empty strings are skipped by the
     * isEmpty check, so only ten float keys come from this list.
     */
    private static final String[] POE_FEATURE_POWER_KEY_NAME_LIST = new String[]{
            "usb_port1_power",
            "usb_port2_power",
            "usb_port3_power",
            "usb_port4_power",
            "usb_port5_power",
            "usb_port6_power",
            "bt_power",
            "wifi_power",
            "gpio_output_power",
            "hdmi_ouput_power",
            "",
            "",
            "",
            "",
    };

    /**
     * Parsed as float, so poe_capacity="25.5" is stored as 25.5f under "poe_capacity".
     */
    private static final String[] POE_PLATFORM_POWER_KEY_NAME_LIST = new String[]{
            "poe_capacity",
            "max_user_power",
            "platform_idle_power",
            "poe_safeguard_power"
    };

    private static final String SDCARD_POE_CUST_PATH = "/sdcard/Download/poe-cust.xml";

    private PoeCustomBundle() {

    }

    /**
     * Skips events up to the first start tag and compares its name; both exceptions thrown here
     * are caught in this same method and only printed, so the caller keeps parsing from wherever
     * the parser stopped.
     */
    public static final void beginDocument(XmlPullParser parser, String firstElementName) {
        try {
            int type;
            while ((type = parser.next()) != XmlPullParser.START_TAG
                    && type != XmlPullParser.END_DOCUMENT) {
                ;
            }

            if (type != XmlPullParser.START_TAG) {
                throw new XmlPullParserException("No start tag found");
            }

            if (!parser.getName().equals(firstElementName)) {
                throw new XmlPullParserException("Unexpected start tag: found " + parser.getName()
                        + ", expected " + firstElementName);
            }
        } catch (NoClassDefFoundError | Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses SDCARD_POE_CUST_PATH, so its null and empty-Bundle cases are those of the String
     * overload.
     */
    public static Bundle createPoeBundle() {
        try {
            return createPoeBundle(SDCARD_POE_CUST_PATH);
        } catch (NoClassDefFoundError | Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Loads the poe custom file at the given path, if it exists.
     *
     * @return poe cust bundle
     */
    public static Bundle createPoeBundle(String custFile) {
        try {
            if (DBG) {
                Log.d(TAG, "createPoeBundle with custFile :" + custFile);
            }
            File file = new File(custFile);
            // A missing file yields null, whereas a file that exists but fails to open or parse
            // yields a Bundle with whatever keys were stored before the failure, possibly none.
            if (!file.exists()) {
                Log.e(TAG, "abort createPoeBundle, not exist file:" + custFile);
                return null;
            }

            Bundle reservedBundle = new Bundle();
            Reader reader = null;
            try {
                // FileReader decodes with the platform default charset, whereas the asset variant
                // sets UTF-8 explicitly.
                reader = new FileReader(file);
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(reader);
                PoeCustomBundle.beginDocument(parser, "poecustoms");
                loadPoeCustomToBundle(reservedBundle, parser);
            } catch (FileNotFoundException e) {
                Log.e(TAG, "File not found: '" + custFile + "'", e);
            } catch (Exception e) {
                Log.e(TAG, "createPoeBundle: Exception while parsing '" + custFile
                        + "'", e);
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                    }
                }
            }

            return reservedBundle;
        } catch (NoClassDefFoundError | Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * @param assets      pass <code>Context.getAssets()</code>
     * @param custAssFile the absolute file path under where your assets folder
     * @return poe cust bundle
     */
    public static Bundle createPoeBundleFromAsset(AssetManager assets, String custAssFile) {
        try {
            if (DBG) {
                Log.d(TAG, "createPoeBundleFromAsset :" + custAssFile);
            }
            // Unlike the file variant there is no existence check: a missing asset makes
            // assets.open throw IOException, which is logged, and an empty Bundle is returned
            // instead of null.
            Bundle reservedBundle = new Bundle();
            InputStream stream = null;
            try {

                XmlPullParser parser = Xml.newPullParser();
                stream = assets.open(custAssFile);
                parser.setInput(stream, StandardCharsets.UTF_8.name());
                PoeCustomBundle.beginDocument(parser, "poecustoms");
                loadPoeCustomToBundle(reservedBundle, parser);

            } catch (IOException e) {
                Log.e(TAG, "open asset " + custAssFile + " exception", e);
            } catch (Exception e) {
                Log.e(TAG, "createPoeBundleFromAsset: Exception while parsing '" + custAssFile
                        + "'", e);
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                    }
                }
            }

            return reservedBundle;
        } catch (NoClassDefFoundError | Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The first nextElementOrThrow moves past the root start tag left by beginDocument, so the
     * root itself is never read as a row. The loop stops at the first poecustom element or at end
     * of document, so later poecustom elements are ignored. An IOException passes the inner catch
     * and is printed by the outer one.
     */
    private static void loadPoeCustomToBundle(Bundle bundle, XmlPullParser parser) {
        try {
            if (parser == null) {
                return;
            }

            try {
                nextElementOrThrow(parser);

                // start load
                while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                    if (loadPoeCustomWithXmlRow(bundle, parser)) {
                        break;
                    }
                    nextElementOrThrow(parser);
                }
            } catch (XmlPullParserException e) {
                Log.e(TAG, "Got XmlPullParserException while loading PoE custom." + e);
            }
        } catch (NoClassDefFoundError | Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same skip loop as nextElement, but parse and I/O errors reach the caller, which is how
     * loadPoeCustomToBundle stops on a broken document.
     */
    private static void nextElementOrThrow(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        int type;
        while ((type = parser.next()) != XmlPullParser.START_TAG
                && type != XmlPullParser.END_DOCUMENT) {
            ;
        }
    }

    /**
     * @return true if need break load
     */
    private static boolean loadPoeCustomWithXmlRow(Bundle bundle, XmlPullParser parser) {
        try {
            // At END_DOCUMENT getName returns null, so isFeatureRow is false and the method
            // returns false, leaving the caller's loop condition to end the walk.
            String name = parser.getName();
            boolean isFeatureRow = "poecustom".equals(name);

            if (isFeatureRow) {
                if (DBG) {
                    Log.d(TAG, "loadPoeCustomWithXmlRow, start");
                }
                for (int index = 0; index < POE_FEATURE_SETTING_KEY_NAME_LIST.length; index++) {
                    String key = POE_FEATURE_SETTING_KEY_NAME_LIST[index];
                    if (TextUtils.isEmpty(key)) {
                        continue;
                    }
                    // getAttributeValue returns null for an absent attribute; isEmpty treats null
                    // and "" alike, so absent and blank values are both skipped.
                    String xmlKey = parser.getAttributeValue(null, key);
                    if (TextUtils.isEmpty(xmlKey)) {
                        continue;
                    }

                    try {
                        bundle.putInt(key, Integer.parseInt(xmlKey));
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "xmlKey=" + xmlKey + ", value format error, should be int");
                    }
                }

                // Both float lists use Float.parseFloat, which also accepts integer text: "15" is
                // stored as 15.0f.
                for (int index = 0; index < POE_PLATFORM_POWER_KEY_NAME_LIST.length; index++) {
                    String key = POE_PLATFORM_POWER_KEY_NAME_LIST[index];
                    if (TextUtils.isEmpty(key)) {
                        continue;
                    }
                    String xmlKey = parser.getAttributeValue(null, key);
                    if (TextUtils.isEmpty(xmlKey)) {
                        continue;
                    }

                    try {
                        bundle.putFloat(key, Float.parseFloat(xmlKey));
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "xmlKey=" + xmlKey + ", value format error, should be float");
                    }
                }

                for (int index = 0; index < POE_FEATURE_POWER_KEY_NAME_LIST.length; index++) {
                    String key = POE_FEATURE_POWER_KEY_NAME_LIST[index];
                    if (TextUtils.isEmpty(key)) {
                        continue;
                    }
                    String xmlKey = parser.getAttributeValue(null, key);
                    if (TextUtils.isEmpty(xmlKey)) {
                        continue;
                    }

                    try {
                        bundle.putFloat(key, Float.parseFloat(xmlKey));
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "xmlKey=" + xmlKey + ", value format error, should be float");
                    }
                }
                if (DBG) {
                    Log.d(TAG, "loadPoeCustomWithXmlRow, end");
                }
                // True is returned even if every attribute was absent or malformed, so any
                // poecustom element ends the load.
                return true;
            }
        } catch (NoClassDefFoundError | Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Same loop as nextElementOrThrow without rethrowing: errors are printed, and at end of input
     * the parser rests on END_DOCUMENT.
     */
    public static final void nextElement(XmlPullParser parser) {
        try {
            int type;
            while ((type = parser.next()) != XmlPullParser.START_TAG
                    && type != XmlPullParser.END_DOCUMENT) {
                ;
            }
        } catch (NoClassDefFoundError | Exception e) {
            e.printStackTrace();
        }
    }
}
