/*
 * Parses the release list JSON into entries and picks the newest one above the installed build.
 * The public JSONArray constructor builds one child entry per array element through the private
 * JSONObject constructor and keeps them in entryList, leaving its own file name, URL and date
 * null. Version name and code are derived from the file name on each call; referenceId and
 * filePath are filled in later by the download code.
 */
package rs.brivirio.tiger.Common.AppUpdate;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.Common.DeviceInfo;

import unnamed.AppLogger;
import unnamed.ResourceIds;

public class UpdateEntry
{

	private static final String TAG = UpdateEntry.class.getSimpleName();
	/**
	 * Filled only on the holder built from the array; each child entry has an empty list.
	 */
	private final List<UpdateEntry> entryList;
	private DateTime date;
	private String fileName;
	private String url;
	private long referenceId;
	private String filePath;

	private UpdateEntry(JSONObject object) throws JSONException
	{
		entryList = new ArrayList<>();
		// A missing fileName becomes an empty string, while a missing url or date throws and
		// aborts parsing of the whole list.
		fileName = object.optString("fileName");
		url = object.getString("url");
		DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
		date = dateTimeFormatter.parseDateTime(object.getString("date"));
	}

	public UpdateEntry(JSONArray data) throws JSONException
	{
		entryList = new ArrayList<>();
		for(int i = 0; i < data.length(); i++)
		{
			entryList.add(new UpdateEntry(data.getJSONObject(i)));
		}
	}

	private List<UpdateEntry> getList()
	{
		return entryList;
	}

	public DateTime getDate()
	{
		return date;
	}

	public String getFileName()
	{
		return fileName;
	}

	public String getFilePath()
	{
		return filePath;
	}

	/**
	 * Returns null when no entry is newer than the installed build.
	 */
	public UpdateEntry getNewestFromList()
	{
		int versionCode = new DeviceInfo().getVersionCode();
		UpdateEntry newestUpdateEntry = null;
		for(UpdateEntry entry : getList())
		{
			// Only entries above the installed version code count, and a tie keeps the earlier
			// one; for installed 100 and entries 99, 105, 103 the result is 105.
			if(entry.getVersionCode() > versionCode)
			{
				if(newestUpdateEntry == null || newestUpdateEntry.getVersionCode() < entry.getVersionCode())
				{
					newestUpdateEntry = entry;
				}
			}
		}
		return newestUpdateEntry;
	}

	public long getReferenceId()
	{
		return referenceId;
	}

	public Uri getUri()
	{
		return Uri.parse(url);
	}

	public String getUrl()
	{
		return url;
	}

	/**
	 * Splits the file name on hyphens and needs at least four parts; for a name like a-2.0.1-b-c
	 * the result is 2.0.1.
	 */
	public String getVersion() {
		String[] fileNameParts = getFileName().split("-");
		if (fileNameParts.length >= 4) {
			return fileNameParts[1];
		} else {
			// Names with fewer than four parts get this fixed version string.
			return "1.1.3";
		}
	}

	/**
	 * Takes the digits between the configured prefix and .apk; with a four-character prefix at
	 * index 0 in a name whose rest is 120.apk, the start is 4 and the result is 120. Parsing
	 * failures return -1.
	 */
	public int getVersionCode()
	{
		String prefix = App.getStringFromValues(ResourceIds.APP_UPDATE_NAME_PREFIX);
		int versionStart = getFileName().indexOf(prefix) + prefix.length();
		// A start beyond the name length would make substring throw, so it is reported as -1.
		if(versionStart > getFileName().length())
		{
			AppLogger.error(TAG, "Version code parsing error: %s", getFileName());
			return -1;
		}
		String versionToEnd = getFileName()
				                      .substring(versionStart);
		int versionEnd = versionToEnd.indexOf(".apk");
		if(versionEnd < 0)
		{
			AppLogger.error(TAG, "Version code parsing error: %s", getFileName());
			return -1;
		}
		String versionCodeString = versionToEnd.substring(0, versionEnd);
		try
		{
			return Integer.parseInt(versionCodeString);
		}
		catch(NumberFormatException e)
		{
			AppLogger.error(TAG, "Version code parsing error: %s", e.getMessage());
			return -1;
		}

	}

	public void setFilePath(String filePath)
	{
		this.filePath = filePath;
	}

	public void setReferenceId(long referenceId)
	{
		this.referenceId = referenceId;
	}
}
