/*
 * Holds one firmware package entry read from a JSON object: file name, download URL and timestamp,
 * plus the download reference id and local file path that callers fill in later. The package
 * version is derived from the file name. A second constructor builds only a private list of
 * entries from a JSON array.
 */
package rs.brivirio.tiger.Common.FirmwareUpdate;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Firmware update entry object constructor - extract file name, url and date.
 */
public class FirmwareUpdateEntry {

    private static final String TAG = FirmwareUpdateEntry.class.getSimpleName();

    private String fileName;
    private String url;
    private DateTime date;
    /**
     * Filled only by the JSONArray constructor. Entries built from a single object leave it empty.
     */
    private List<FirmwareUpdateEntry> entryList = new ArrayList<>();
    private long referenceId;
    private String filePath;

    /**
     * "fileName" is optional and becomes an empty string when absent. A missing "url" or "date"
     * throws JSONException, and a date that does not fit the pattern makes Joda throw
     * IllegalArgumentException.
     */
    public FirmwareUpdateEntry(JSONObject object) throws JSONException {
        fileName = object.optString("fileName");
        url = object.getString("url");
        final DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
        date = dateTimeFormatter.parseDateTime(object.getString("date"));
    }

    /**
     * Constructor for FirmwareUpdateEntry that throws exception if JSON parse fails
     * @param array array deserialized JSON object
     */
    public FirmwareUpdateEntry(JSONArray array) throws JSONException {
        // Each element must be a JSON object, or getJSONObject throws. This entry's own fileName,
        // url and date stay null.
        for (int i = 0; i < array.length(); i++) {
            entryList.add(new FirmwareUpdateEntry(array.getJSONObject(i)));
        }
    }

    private List<FirmwareUpdateEntry> getList() {
        return entryList;
    }

    public DateTime getDate() {
        return date;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() { return filePath; }

    public long getReferenceId() { return referenceId; }

    public Uri getUri() {return Uri.parse(url);}

    public String getUrl() {
        return url;
    }

    /**
     * Takes the text before the first ".zip", so "1.2.3.zip" gives "1.2.3". A name without ".zip",
     * including the empty default, makes indexOf return -1 and substring throw
     * StringIndexOutOfBoundsException.
     */
    public String getVersion() {
        return getFileName().substring(0, getFileName().indexOf(".zip"));
    }

    public void setFilePath(String filePath) { this.filePath = filePath; }

    public void setReferenceId(long referenceId) { this.referenceId = referenceId; }
}
