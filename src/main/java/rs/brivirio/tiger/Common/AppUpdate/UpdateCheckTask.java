/*
 * Checks a remote JSON list of app releases and, when a newer build exists, downloads it through
 * the system DownloadManager while recording progress in DeviceInfo. run picks the list URL and
 * calls checkUpdate, whose Volley response selects one IUpdateResultListener outcome; the
 * anonymous listener in run stores the matching update state and, for an available update,
 * enqueues the download. currentEntry is shared between that enqueue step and
 * downloadFinishedReceiver, which matches the completion broadcast by reference id, stores the
 * result and unregisters itself. The IUpdateCheckListener gets onFinished after the outcome is
 * stored, or, for a started download, only when the receiver handles its completion.
 */
package rs.brivirio.tiger.Common.AppUpdate;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.Common.DeviceInfo;
import rs.brivirio.tiger.Common.Utils;
import rs.brivirio.tiger.Models.Device;

import unnamed.AppLogger;
import unnamed.NetworkResponseException;
import unnamed.ResourceIds;

public class UpdateCheckTask implements Runnable
{

	/**
	 * Callback to the owner of this task, invoked when the check or download has reached a stored
	 * state.
	 */
	public interface IUpdateCheckListener
	{
		void onFinished();
	}
	private static final String TAG = UpdateCheckTask.class.getSimpleName();
	private final Context mContext;
	private final DownloadManager mDownloadManager;

	/**
	 * Registered in run just before the download is enqueued and unregistered at the end of
	 * onReceive, so it handles at most one matching completion per registration.
	 */
	private final BroadcastReceiver downloadFinishedReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			// ACTION_DOWNLOAD_COMPLETE is broadcast for every download on the device; any id other
			// than the one saved on currentEntry at enqueue time belongs to another download and
			// is ignored.
			if(currentEntry.getReferenceId() != referenceId)
			{
				return;
			}
			DeviceInfo deviceInfo = new DeviceInfo();
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(referenceId);
			Cursor downloadCursor = mDownloadManager.query(query);
			// If the manager no longer has a row for this id, the download is treated as failed.
			int status = downloadCursor.moveToFirst()
			             ? downloadCursor.getInt(downloadCursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
			             : DownloadManager.STATUS_FAILED;
			switch(status)
			{
				case DownloadManager.STATUS_SUCCESSFUL:
					// On success the local URI (a file URI string) is converted to an absolute
					// file path; either step yielding null records DOWNLOAD_PARSE_FAILED and
					// clears the stored version code and path.
					String filePath = downloadCursor.getString(downloadCursor
							                                           .getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

					if(filePath != null)
					{
						String path = Uri.parse(filePath).getPath();
						if(path != null)
						{
							File file = new File(path);
							String pathAbsolute = file.getAbsolutePath();
							currentEntry.setFilePath(pathAbsolute);
							deviceInfo.setSoftwareUpdateState(Device.UpdateState.DOWNLOAD_OK);
							deviceInfo.setDownloadedSoftwareUpdateVersionCode(currentEntry.getVersionCode());
							deviceInfo.setDownloadedSoftwareUpdateVersion(currentEntry.getVersion());
							deviceInfo.setDownloadedSoftwareUpdatePath(currentEntry.getFilePath());
							AppLogger.info(TAG, "Update download finished VERSION=%d, PATH=%s",
							            currentEntry.getVersionCode(), currentEntry.getFilePath());
						}
						else
						{
							deviceInfo.setSoftwareUpdateState(Device.UpdateState.DOWNLOAD_PARSE_FAILED);
							deviceInfo.setDownloadedSoftwareUpdateVersionCode(0);
							deviceInfo.setDownloadedSoftwareUpdatePath("");
							AppLogger.error(TAG, "Downloaded update file path is null");
						}
					}
					else
					{
						deviceInfo.setSoftwareUpdateState(Device.UpdateState.DOWNLOAD_PARSE_FAILED);
						deviceInfo.setDownloadedSoftwareUpdateVersionCode(0);
						deviceInfo.setDownloadedSoftwareUpdatePath("");
						AppLogger.error(TAG, "Downloaded update file local uri is null");
					}
					break;
				case DownloadManager.STATUS_PAUSED:
					deviceInfo.setSoftwareUpdateState(Device.UpdateState.DOWNLOAD_PAUSED);
					AppLogger.info(TAG, "Update download paused");
					break;
				case DownloadManager.STATUS_PENDING:
					deviceInfo.setSoftwareUpdateState(Device.UpdateState.DOWNLOAD_PENDING);
					AppLogger.info(TAG, "Update download pending");
					break;
				case DownloadManager.STATUS_RUNNING:
					deviceInfo.setSoftwareUpdateState(Device.UpdateState.DOWNLOADING);
					AppLogger.info(TAG, "Update download running");
					break;
				case DownloadManager.STATUS_FAILED:
					deviceInfo.setSoftwareUpdateState(Device.UpdateState.DOWNLOAD_FAILED);
					AppLogger.info(TAG, "Update download failed");
					break;
			}
			// The cursor is closed before the shared state is stamped and the owner notified;
			// unregistering last makes this receiver a one-shot.
			downloadCursor.close();
			deviceInfo.updateTableLastUpdate(Device.class);
			listener.onFinished();
			mContext.unregisterReceiver(this);
		}
	};
	private final IUpdateCheckListener listener;
	/**
	 * Set in run's available callback before enqueue; its reference id lets the receiver recognise
	 * its own download.
	 */
	private UpdateEntry currentEntry;

	public UpdateCheckTask(Context context, IUpdateCheckListener listener)
	{
		mContext = context;
		mDownloadManager = (DownloadManager)mContext.getSystemService(Context.DOWNLOAD_SERVICE);
		this.listener = listener;
	}

	/**
	 * Sends an uncached GET for the release list and maps the reply to exactly one listener call;
	 * network failures go to checkError, malformed JSON to parseError.
	 */
	private void checkUpdate(final int urlResource, final IUpdateResultListener listener)
	{
		final DeviceInfo deviceInfo = new DeviceInfo();
		JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, App.getStringFromValues(urlResource),
		                                                null, new Response.Listener<JSONArray>()
		{
			@Override
			public void onResponse(JSONArray response)
			{
				try
				{
					UpdateEntry downloadedUpdate = new UpdateEntry(response).getNewestFromList();
					// Version code of the build already on disk, used to avoid downloading the
					// same release twice.
					int downloadedUpdateVersion = deviceInfo.getDownloadedSoftwareUpdateVersionCode();
					if(downloadedUpdate == null)
					{
						listener.noUpdate();
					}
					else if(downloadedUpdateVersion == downloadedUpdate.getVersionCode())
					{
						// The newest entry is always above the installed version, so an equal
						// stored code means that file is already present; for example stored 121
						// and newest 121 gives alreadyDownloaded, stored 120 and newest 121 gives
						// available.
						listener.alreadyDownloaded(downloadedUpdate);
					}
					else if(downloadedUpdateVersion < downloadedUpdate.getVersionCode()
					        || isLastCheckOrDownloadFailed())
					{
						// A previous CHECK_FAILED or DOWNLOAD_FAILED state also forces a new
						// download even when the stored code is not lower.
						if(isLastCheckOrDownloadFailed())
						{
							AppLogger.info(TAG, "Last update check failed");
						}
						listener.available(downloadedUpdate);
					}
					else
					{
						// Reached when the stored download is newer than the listed one and
						// nothing failed; the outer task listener is called because the parameter
						// named listener shadows the field.
						UpdateCheckTask.this.listener.onFinished();
					}
				}
				catch(JSONException e)
				{
					listener.parseError(e);
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				listener.checkError(new NetworkResponseException(error));
			}
		});
		// Tagging with this task lets the shared queue cancel these requests by tag.
		request.setTag(this);
		request.setShouldCache(false);
		Utils.requestQueue.add(request);
	}

	/**
	 * Removes the file of a previous download before a new one starts; exceptions are logged and
	 * swallowed so the download still proceeds.
	 */
	private void deleteBrokenFile(String updateFilePath)
	{
		try
		{
			AppLogger.info(TAG, "Deleting broken file");
			File file = new File(updateFilePath);
			if(file.exists())
			{
				file.delete();
				AppLogger.info(TAG, "Deleted broken file");
			}
			else
			{
				AppLogger.info(TAG, "File does not exist with path : %s", updateFilePath);
			}

		} catch (Exception e) {
			AppLogger.error(TAG, "Delete broken file exception : %s", e.getMessage());
		}
	}

	private boolean isDownloadInProgress(String uri) {
		// DownloadManager status values are bit flags, so OR-ing them selects rows in any of the
		// three unfinished states.
		DownloadManager.Query query = new DownloadManager.Query()
				.setFilterByStatus(DownloadManager.STATUS_PAUSED | DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING);

		Cursor cursor = mDownloadManager.query(query);
		if (cursor != null) {
			try {
				int uriColumnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_URI);
				while (cursor.moveToNext()) {
					// Compares the stored request URI with the entry URL by exact string equality,
					// so a differently encoded URL would not match.
					if (uri.equals(cursor.getString(uriColumnIndex))) {
						return true;
					}
				}
			} finally {
				cursor.close();
			}
		}
		return false;
	}

	/**
	 * Reads the stored update state; used to retry after a failed check or download.
	 */
	private static boolean isLastCheckOrDownloadFailed()
	{
		DeviceInfo deviceInfo = new DeviceInfo();
		return (deviceInfo.getSoftwareUpdateState() == Device.UpdateState.CHECK_FAILED
		        || deviceInfo.getSoftwareUpdateState() == Device.UpdateState.DOWNLOAD_FAILED);
	}

	@Override
	public void run()
	{
		final DeviceInfo deviceInfo = new DeviceInfo();
		AppLogger.info(TAG, "Running app update task");
		// Each branch selects a different release list URL resource.
		int urlResource = (App.isAndroidVersionFour())
		                  ? ResourceIds.APP_UPDATE_URL_PROD
		                  : ResourceIds.APP_UPDATE_URL_PROD_GP;
		checkUpdate(urlResource, new IUpdateResultListener()
		{
			@Override
			public void available(UpdateEntry entry)
			{
				AppLogger.info(TAG, "New app update exists");
				// Avoids a second enqueue when the same URL is still paused, pending or running;
				// the owner is notified at once instead of waiting for a completion.
				if (isDownloadInProgress(entry.getUrl())) {
					AppLogger.info(TAG, "A new app update is available and already being downloaded.");
					listener.onFinished();
				} else {
					deleteBrokenFile(deviceInfo.getDownloadedSoftwareUpdatePath());

					// Must be set before enqueue so the receiver can compare ids.
					currentEntry = entry;
					deviceInfo.setSoftwareUpdateState(Device.UpdateState.DOWNLOADING);
					DownloadManager.Request request = new DownloadManager.Request(entry.getUri());

					request.setVisibleInDownloadsUi(false);

					// From Android Q the file goes to the shared public Downloads folder; earlier
					// versions use the app-specific external Downloads directory.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
						request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, entry.getFileName());
					} else {
						request.setDestinationInExternalFilesDir(mContext, Environment.DIRECTORY_DOWNLOADS, entry.getFileName());
					}
					// From Android 13 dynamically registered receivers must declare an export
					// flag; it is exported so the system DownloadManager broadcast can reach it.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
						mContext.registerReceiver(downloadFinishedReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_EXPORTED);
					} else {
						mContext.registerReceiver(downloadFinishedReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
					}

					// The receiver is registered before enqueue so a fast completion is not
					// missed.
					try {
						long referenceId = mDownloadManager.enqueue(request);
						currentEntry.setReferenceId(referenceId);
						AppLogger.debug(TAG, "Downloading new app update VERSION=%d", entry.getVersionCode());
					} catch (SecurityException e) {
						// On failure the receiver registered above is removed and the state marked
						// DOWNLOAD_FAILED, since no completion broadcast will follow.
						AppLogger.error(TAG, "Failed to enqueue download request", e);
						deviceInfo.setSoftwareUpdateState(Device.UpdateState.DOWNLOAD_FAILED);
						mContext.unregisterReceiver(downloadFinishedReceiver);
						deviceInfo.updateTableLastUpdate(Device.class);
						listener.onFinished();
					}
				}
			}

			@Override
			public void alreadyDownloaded(UpdateEntry entry)
			{
				// Reuses the path stored by the earlier successful download instead of downloading
				// again.
				entry.setFilePath(deviceInfo.getDownloadedSoftwareUpdatePath());
				deviceInfo.setSoftwareUpdateState(Device.UpdateState.DOWNLOAD_OK);
				deviceInfo.updateTableLastUpdate(Device.class);
				AppLogger.info(TAG, "Update already downloaded VERSION=%d, PATH=%s", entry.getVersionCode(),
				            entry.getFilePath());
				listener.onFinished();
			}

			@Override
			public void noUpdate()
			{
				deviceInfo.setSoftwareUpdateState(Device.UpdateState.READY);
				deviceInfo.updateTableLastUpdate(Device.class);
				AppLogger.info(TAG, "No new app update exists");
				listener.onFinished();
			}

			@Override
			public void parseError(Exception exception)
			{
				deviceInfo.setSoftwareUpdateState(Device.UpdateState.DOWNLOAD_FAILED);
				deviceInfo.updateTableLastUpdate(Device.class);
				AppLogger.error(TAG, "New app update list parse error: %s", exception.getMessage());
				listener.onFinished();
			}

			@Override
			public void checkError(NetworkResponseException ex)
			{
				deviceInfo.setSoftwareUpdateState(Device.UpdateState.CHECK_FAILED);
				deviceInfo.updateTableLastUpdate(Device.class);
				AppLogger.error(TAG, "New app update list check error: %s", ex.getMessage());
				listener.onFinished();
			}
		});
	}

	/**
	 * Possible results of checkUpdate; run supplies the implementation that stores state and
	 * notifies the owner.
	 */
	public static interface IUpdateResultListener
	{
		void available(UpdateEntry entry);

		void alreadyDownloaded(UpdateEntry entry);

		void noUpdate();

		void parseError(Exception exception);

		void checkError(NetworkResponseException ex);
	}
}
