/*
 * Clears the app's internal and external cache directories when run as a background task. Each
 * directory is deleted depth-first, except entries whose name contains "NanoHTTPD"; these are kept
 * together with the directory that holds them.
 */
package rs.brivirio.tiger.Common.CacheClean;

import android.content.Context;

import java.io.File;

import unnamed.AppLogger;

/**
 * Task that cleans cached files in the background.
 *
 */
public class CacheCleanerTask implements Runnable {
    private static final String TAG = "CacheCleanerTask";

    private final Context mContext;


    public CacheCleanerTask(Context context) {
        mContext = context;
    }

    private void deleteRecursively(File dir)
    {
        try
        {
            // Set to false when a direct child is spared, so this directory is not removed. Parent
            // directories still attempt delete, which fails while they are not empty.
            boolean deleteDir = true;
            if (dir.isDirectory())
            {
                File[] children = dir.listFiles();

                // Each child gets its own try, so one failure does not stop the rest of the
                // siblings.
                for (File child : children)
                {
                    try
                    {
                        //we don't want the http served files to be deleted!
                        if (!child.getName().contains("NanoHTTPD")) {
                            deleteRecursively(child);
                        } else {
                            deleteDir = false;
                        }
                    }
                    catch (Exception e) {
                        AppLogger.error(TAG, "Error : " + e.getMessage());
                    }
                }

            }

            if (deleteDir) {
                dir.delete();
            }
        }
        catch (Exception e) {
            AppLogger.error(TAG, "Error : " + e);
        }
    }


    @Override
    public void run() {
        AppLogger.info(TAG, "Running cache cleaning task ...");
        // The internal cache is cleaned first; both directories go through the same recursive
        // pass.
        deleteRecursively(mContext.getCacheDir());
        deleteRecursively(mContext.getExternalCacheDir());

    }
}
