/*
 * Reads an NFC tag's content as a single string by trying its supported technologies one after
 * another. readTag logs the tech list, then tries NDEF text, an IsoDep command, MIFARE Ultralight
 * pages and MIFARE Classic blocks in that order, and returns the first non-empty result. Each
 * reader connects, reads and closes its own connection. Each returns null when the technology is
 * absent or an I/O error occurs, so readTag falls through to the next one. A blank formattable tag
 * yields a fixed marker string instead of null.
 */
package rs.brivirio.tiger.Helpers;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.stream.Collectors;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.Common.PreferenceStore;

import unnamed.AppLogger;

public class NfcHelper {
    private static PreferenceStore preferenceStore;
    private static final String TAG = "NfcHelper";

    static {
        NfcHelper.preferenceStore = new PreferenceStore(App.getContext());
    }

    public static String extractSimpleName(String tech) {
        return lastSegment(tech);
    }

    /**
     * Null gives an empty string; each byte becomes two uppercase hex digits, so {0x0A, 0xFF}
     * gives "0AFF".
     */
    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) return "";
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02X", b));
        return sb.toString();
    }

    /**
     * With no dot, lastIndexOf returns -1 and the whole name comes back; "android.nfc.tech.Ndef"
     * gives "Ndef".
     */
    private static String lastSegment(String className) {
        int lastDotIndex = className.lastIndexOf('.');
        return className.substring(lastDotIndex + 1);
    }

    private static String readIsoDep(Tag tag) {
        IsoDep isoDep = IsoDep.get(tag);
        if (isoDep == null) return null;

        try {
            isoDep.connect();
            byte[] selectCommand = new byte[]{
                    0x00, (byte) 0xA4, 0x04, 0x00,
                    0x07, (byte) 0xD2, 0x76, 0x00, 0x00, (byte) 0x85, 0x01, 0x01, 0x00
            };
            byte[] response = isoDep.transceive(selectCommand);
            AppLogger.debug(TAG, "IsoDep response: " + bytesToHexString(response));
            // Success needs more than the two status bytes and a reply ending in 0x90 0x00; any
            // other reply falls through to null.
            if (response.length > 2 && response[response.length - 2] == (byte) 0x90 && response[response.length - 1] == (byte) 0x00) {
                return "IsoDep Command Success: " + bytesToHexString(response);
            }
        } catch (IOException e) {
            AppLogger.error(TAG, "Error reading IsoDep tag: " + e.getMessage());
            return null;
        } finally {
            try {
                // Close errors are ignored so they cannot replace the result or the original
                // failure.
                isoDep.close();
            } catch (IOException e) {
                // ignore
            }
        }
        return null;
    }

    private static String readMifareClassic(Tag tag) {
        MifareClassic mfc = MifareClassic.get(tag);
        if (mfc == null) return null;

        StringBuilder result = new StringBuilder();
        try {
            mfc.connect();
            for (int i = 0; i < mfc.getSectorCount(); i++) {
                // Only sectors that open with the default key A are read, and only their first
                // block; other sectors are skipped silently. For example, 16 sectors of 16-byte
                // blocks give up to 512 hex characters.
                if (mfc.authenticateSectorWithKeyA(i, MifareClassic.KEY_DEFAULT)) {
                    byte[] data = mfc.readBlock(mfc.sectorToBlock(i));
                    result.append(bytesToHexString(data));
                }
            }
            // Null when no sector authenticated, so readTag moves on to the next technology.
            return result.length() > 0 ? result.toString() : null;
        } catch (IOException e) {
            AppLogger.error(TAG, "Error reading MIFARE Classic tag: " + e.getMessage());
            return null;
        } finally {
            try {
                mfc.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    private static String readMifareUltralight(Tag tag) {
        MifareUltralight mfu = MifareUltralight.get(tag);
        if (mfu == null) return null;
        try {
            mfu.connect();
            // readPages returns four pages (16 bytes) starting at page 4; trim then strips leading
            // and trailing spaces and control characters, including zero bytes.
            byte[] data = mfu.readPages(4);
            return new String(data, StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            AppLogger.error(TAG, "Error reading MIFARE Ultralight tag: " + e.getMessage());
            return null;
        } finally {
            try {
                mfu.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    private static String readNdefMessage(Tag tag) {
        Ndef ndef = Ndef.get(tag);
        if (ndef == null) return null;

        try {
            ndef.connect();
            // Uses the message cached when the tag was discovered rather than reading it again,
            // and looks only at the first record.
            NdefMessage ndefMessage = ndef.getCachedNdefMessage();
            if (ndefMessage != null && ndefMessage.getRecords().length > 0) {
                NdefRecord record = ndefMessage.getRecords()[0];
                if (record.getTnf() == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(record.getType(), NdefRecord.RTD_TEXT)) {
                    byte[] payload = record.getPayload();
                    // The first payload byte holds the encoding in bit 7 and the language code
                    // length in its low six bits; e.g. 0x02 followed by "en" means UTF-8 text
                    // starting at index 3.
                    String textEncoding = ((payload[0] & 0x80) == 0) ? "UTF-8" : "UTF-16";
                    int languageCodeLength = payload[0] & 0x3F;
                    return new String(payload, languageCodeLength + 1, payload.length - languageCodeLength - 1, textEncoding);
                }
            }
        } catch (Exception e) {
            // The broad catch also covers an unsupported encoding name or a payload shorter than
            // its header claims.
            AppLogger.error(TAG, "Error reading NDEF message: " + e.getMessage());
            return null;
        } finally {
            try {
                ndef.close();
            } catch (IOException e) {
                // ignore
            }
        }
        return null;
    }

    public static String readTag(Tag tag) {
        String[] techList = tag.getTechList();
        String techNames = Arrays.stream(techList)
                .map(NfcHelper::extractSimpleName)
                .collect(Collectors.joining(", "));
        AppLogger.info(TAG, "Tag supports technologies: " + techNames);

        // NDEF is tried first; an empty string counts as failure and falls through just as null
        // does.
        if (Arrays.asList(techList).contains(Ndef.class.getName())) {
            AppLogger.debug(TAG, "Attempting to read NDEF data...");
            String data = readNdefMessage(tag);
            if (data != null && !data.isEmpty()) return data;
        }
        if (Arrays.asList(techList).contains(IsoDep.class.getName())) {
            AppLogger.debug(TAG, "Attempting to read IsoDep data...");
            String data = readIsoDep(tag);
            if (data != null && !data.isEmpty()) return data;
        }
        if (Arrays.asList(techList).contains(MifareUltralight.class.getName())) {
            AppLogger.debug(TAG, "Attempting to read MIFARE Ultralight data...");
            String data = readMifareUltralight(tag);
            if (data != null && !data.isEmpty()) return data;
        }
        if (Arrays.asList(techList).contains(MifareClassic.class.getName())) {
            AppLogger.debug(TAG, "Attempting to read MIFARE Classic data...");
            String data = readMifareClassic(tag);
            if (data != null && !data.isEmpty()) return data;
        }
        // Reached only after every reader above has failed; a formattable tag is then reported
        // with a fixed marker.
        if (Arrays.asList(techList).contains(NdefFormatable.class.getName())) {
            AppLogger.info(TAG, "Tag is blank and can be formatted as NDEF.");
            return "[Tag is empty]";
        }

        AppLogger.warn(TAG, "Could not read any content from the supported technologies.");
        return null;
    }
}
