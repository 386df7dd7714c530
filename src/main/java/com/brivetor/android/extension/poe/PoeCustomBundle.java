/*
 * Turns a PoE customization XML document with a "poecustoms" root into a Bundle, read either from
 * a file path (by default the sdcard download file) or from an app asset. Both entry points open a
 * pull parser, check the root tag and hand the parser to loadPoeCustomToBundle. That method walks
 * elements until the first "poecustom" and lets loadPoeCustomWithXmlRow copy that element's
 * attributes. Feature settings become int entries, and platform and per-feature power values
 * become float entries keyed by attribute name; absent or malformed attributes are skipped. Only a
 * missing file path yields null; other failures leave an empty or partly filled Bundle.
 */
package com.brivetor.android.extension.poe;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.android.internal.util.XmlUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class PoeCustomBundle
{
    private static final String SDCARD_POE_CUST_PATH = "/sdcard/Download/poe-cust.xml";
    private static final String TAG = "PoeCustomBundle";
    private static final boolean DBG = true;
    /**
     * Attribute names parsed as ints; each value found is stored under the same name.
     */
    private static final String[] POE_FEATURE_SETTING_KEY_NAME_LIST = {"usb_port1",
        "usb_port2", "usb_port3", "usb_port4", "usb_port5", "usb_port6", "bt", "wifi",
        "gpio_output", "hdmi_ouput", "brightness_setting", "volume_ratio",
        "brightness_restrict_on", "volume_restrict_on"};
    /**
     * The last four entries are empty and are skipped by the isEmpty check, so this list
     * contributes at most ten float keys.
     */
    private static final String[] POE_FEATURE_POWER_KEY_NAME_LIST = {"usb_port1_power",
        "usb_port2_power", "usb_port3_power", "usb_port4_power", "usb_port5_power",
        "usb_port6_power", "bt_power", "wifi_power",
        "gpio_output_power", "hdmi_ouput_power", "", "", "", ""};
    /**
     * Platform-wide power attributes, parsed as floats.
     */
    private static final String[] POE_PLATFORM_POWER_KEY_NAME_LIST = {"poe_capacity",
        "max_user_power", "platform_idle_power", "poe_safeguard_power"};

    /**
     * Do not let anyone instantiate this class.
     */
    private PoeCustomBundle()
    {
    }

    /**
     * Create poe custom bundle.
     *
     * @param custFile poe cust file
     */
    public static Bundle createPoeBundle(String custFile)
    {
        if (DBG) Log.d(TAG, "createPoeBundle with custFile :" + custFile);
        File xml = new File(custFile);
        // This is the only null return: a missing path is reported differently from an unreadable
        // or malformed file, which yields a non-null Bundle.
        if (!xml.exists())
        {
            Log.e(TAG, "abort createPoeBundle, not exist file:" + custFile);
            return null;
        }
        Bundle result = new Bundle();
        FileReader fr = null;
        try
        {
            fr = new FileReader(xml);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(fr);
            // beginDocument throws if the first element is not "poecustoms"; the generic catch
            // handles that, and the empty Bundle is returned.
            XmlUtils.beginDocument(parser, "poecustoms");
            loadPoeCustomToBundle(result, parser);
        }
        catch (FileNotFoundException e)
        {
            Log.e(TAG, "File not found: '" + custFile + "'", e);
        }
        catch (Exception e)
        {
            Log.e(TAG, "createPoeBundle: Exception while parsing '" + custFile + "'", e);
        }
        finally
        {
            if (fr != null)
            {
                try
                {
                    fr.close();
                }
                catch (IOException e)
                {
                }
            }
        }
        // Entries put before an exception stay in the result, so an error partway through gives a
        // partial Bundle.
        return result;
    }

    /**
     * Create poe custom bundle from asset.
     *
     * @param custFile poe cust file
     */
    public static Bundle createPoeBundleFromAsset(AssetManager assets, String custFile)
    {
        if (DBG) Log.d(TAG, "createPoeBundleFromAsset :" + custFile);
        Bundle result = new Bundle();
        InputStream is = null;
        try
        {
            XmlPullParser parser = Xml.newPullParser();
            is = assets.open(custFile);
            // The asset stream is decoded as UTF-8 explicitly, whereas the FileReader path uses
            // the platform default charset.
            parser.setInput(is, StandardCharsets.UTF_8.name());
            XmlUtils.beginDocument(parser, "poecustoms");
            loadPoeCustomToBundle(result, parser);
        }
        catch (IOException e)
        {
            Log.e(TAG, "open asset " + custFile + " exception" , e);
        }
        catch (Exception e)
        {
            Log.e(TAG, "createPoeBundleFromAsset: Exception while parsing '" + custFile + "'", e);
        }
        finally
        {
            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                }
            }
        }
        return result;
    }

    private static void loadPoeCustomToBundle(Bundle result, XmlPullParser parser)
    {
        if (parser != null)
        {
            try
            {
                // Moves from the root start tag to the first child element; nextElement stops at
                // the next start tag or at the end of the document.
                XmlUtils.nextElement(parser);
                while (parser.getEventType() != XmlPullParser.END_DOCUMENT)
                {
                    // Stops at the first "poecustom" element and ignores any later ones; for
                    // example <poecustoms><other/><poecustom wifi="1"/><poecustom
                    // wifi="0"/></poecustoms> yields wifi = 1.
                    if (loadPoeCustomWithXmlRow(result, parser))
                    {
                        return;
                    }
                    XmlUtils.nextElement(parser);
                }
            }
            catch (XmlPullParserException e)
            {
                Log.e(TAG, "Got XmlPullParserException while loading PoE custom." + e);
            }
            catch (IOException e)
            {
                Log.e(TAG, "Got IOException while loading PoE custom." + e);
            }
        }
    }

    private static boolean loadPoeCustomWithXmlRow(Bundle result, XmlPullParser parser)
    {
        String endTag = "poecustom";
        // Non-matching elements return false so the caller keeps scanning. A match returns true
        // even when none of its attributes are present, which leaves the Bundle empty.
        if (endTag.equals(parser.getName()))
        {
            Log.d(TAG, "loadPoeCustomWithXmlRow, start");
            String key;
            String xmlKey;
            Integer value;
            for (int i = 0; i < POE_FEATURE_SETTING_KEY_NAME_LIST.length; i++)
            {
                key = POE_FEATURE_SETTING_KEY_NAME_LIST[i];
                if (!TextUtils.isEmpty(key))
                {
                    xmlKey = parser.getAttributeValue(null, key);
                    if (!TextUtils.isEmpty(xmlKey))
                    {
                        try
                        {
                            // For example, usb_port1="12" stores int 12 under "usb_port1", while
                            // "1.5" or "abc" throws NumberFormatException, is logged, and the key
                            // is left absent.
                            value = Integer.parseInt(xmlKey);
                            result.putInt(key, value);
                        }
                        catch (NumberFormatException e)
                        {
                            Log.e(TAG, "xmlKey=" + xmlKey + ", value format error, should be int");
                        }
                    }
                }
            }
            for (int i = 0; i < POE_PLATFORM_POWER_KEY_NAME_LIST.length; i++)
            {
                key = POE_PLATFORM_POWER_KEY_NAME_LIST[i];
                if (!TextUtils.isEmpty(key))
                {
                    xmlKey = parser.getAttributeValue(null, key);
                    if (!TextUtils.isEmpty(xmlKey))
                    {
                        try
                        {
                            // A value such as poe_capacity="30.5" is stored as float 30.5;
                            // unparseable text is logged and skipped.
                            result.putFloat(key, Float.parseFloat(xmlKey));
                        }
                        catch (NumberFormatException e)
                        {
                            Log.e(TAG, "xmlKey=" + xmlKey + ", value format error, should be float");
                        }
                    }
                }
            }
            for (int i = 0; i < POE_FEATURE_POWER_KEY_NAME_LIST.length; i++)
            {
                key = POE_FEATURE_POWER_KEY_NAME_LIST[i];
                if (!TextUtils.isEmpty(key))
                {
                    xmlKey = parser.getAttributeValue(null, key);
                    if (!TextUtils.isEmpty(xmlKey))
                    {
                        try
                        {
                            result.putFloat(key, Float.parseFloat(xmlKey));
                        }
                        catch (NumberFormatException e)
                        {
                            Log.e(TAG, "xmlKey=" + xmlKey + ", value format error, should be float");
                        }
                    }
                }
            }
            Log.d(TAG, "loadPoeCustomWithXmlRow, end");
            return true;
        }
        return false;
    }

    /**
     * Create poe custom bundle from the default file in the sdcard download folder.
     */
    public static Bundle createPoeBundle()
    {
        // Reads the fixed sdcard download path, so it returns null when that file is absent.
        return createPoeBundle(SDCARD_POE_CUST_PATH);
    }

}
