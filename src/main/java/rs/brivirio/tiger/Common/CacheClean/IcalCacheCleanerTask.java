/*
 * Deletes iCalendar files whose room is no longer in use or has been queued for clearing. Other
 * code adds rooms to the static roomsToBeCleared list. Each run takes a snapshot of that list,
 * empties it, and then checks every file name, read as a room id, against the overview rooms of
 * every device and against all used rooms. A pending database reset (App.dbResetDone) deletes
 * every file and is then reset.
 */
package rs.brivirio.tiger.Common.CacheClean;

import com.j256.ormlite.android.apptools.OrmLiteBaseService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.Common.DatabaseTool;
import rs.brivirio.tiger.Helpers.DatabaseHelper;
import rs.brivirio.tiger.Models.Device;
import rs.brivirio.tiger.Models.Room;

import unnamed.AppLogger;

/**
 * Task that cleans cached files in the background.
 *
 */
public class IcalCacheCleanerTask implements Runnable {
    private static final String TAG = "IcalCacheCleanerTask";

    private final OrmLiteBaseService<DatabaseHelper> mContext;

    /**
     * A static list shared with the code that queues rooms. It is read and cleared at the start of
     * each run, so rooms added while a run is in progress wait for the next run.
     */
    public static final List<Room> roomsToBeCleared = new ArrayList<>();

    public IcalCacheCleanerTask(OrmLiteBaseService<DatabaseHelper> context) {
        mContext = context;
    }

    private void cleanIcalDirectory(){

        try {
            // Snapshot of the queued rooms. The shared list is emptied right after, so each queued
            // room affects only one run.
            List<Room> classRoomsToBeCleared = new ArrayList<>();

            for (Room myroom : roomsToBeCleared) {
                AppLogger.info(TAG, "Deleting ical file :  Rooms to be cleared" + myroom);
                classRoomsToBeCleared.add(myroom);
            }
            roomsToBeCleared.clear();

            File directory = new File(App.getICalendarFolderPath());

            if (directory.exists() && directory.isDirectory()) {
                AppLogger.info(TAG, "Cleaning icalendar directory : is directory:");

                File[] files = directory.listFiles();
                if(files != null) {
                    for (File file : files) {

                        AppLogger.info(TAG, "Checking icalendar file: [%s]", file.getName());

                        // File names are expected to be room ids. If parseInt fails in the device
                        // loop, that device is logged and skipped. If it fails in the used-room
                        // loop, that room is logged and skipped.
                        if (file.exists() && file.isFile()){

                            // Check if the Room with this ID is present in the database
                            boolean fileRelevant = false;

                            // first check the overview rooms of every device
                            for (Device device : mContext.getHelper().getDaoObject(Device.class).queryForAll()) {
                                // Each match overwrites fileRelevant, so the last matching room
                                // decides. For file "12" with room 12 in use and not queued, the
                                // file is kept; if room 12 is in the snapshot, it is deleted.
                                try {
                                    List<Room> devicesToBeUpdated = DatabaseTool.getOverviewRoomList(mContext.getHelper(), device.getId());
                                    AppLogger.info(TAG, "Overview rooms [%d]: Icalendar file [%s] :devices found : [%s]",devicesToBeUpdated.size(), file.getName(), device.getId());

                                    for (Room myroom : devicesToBeUpdated) {
                                        AppLogger.info(TAG, device.getId() + ": Device : Checking icalendar file [%s] :  devices found : [%s]", file.getName(), myroom.getId());
                                        if (myroom.getId() == Integer.parseInt(file.getName())) {
                                            fileRelevant = !(classRoomsToBeCleared.contains(myroom));
                                        }
                                    }
                                } catch (Exception e) {
                                    AppLogger.error(TAG, "Error : " + e.getMessage());
                                }
                            }

                            // then check all used rooms
                            for (Room myroom :  DatabaseTool.getAllUsedRooms(mContext.getHelper())) {
                                AppLogger.info(TAG, "Overview tracked room icalendar file [%s] :  room found : [%s]", file.getName(), myroom.getId());
                                try {
                                    if (myroom.getId() == Integer.parseInt(file.getName())) {
                                        fileRelevant = !(classRoomsToBeCleared.contains(myroom));
                                    }
                                } catch (NumberFormatException e) {
                                    AppLogger.error(TAG, "Error : " + e.getMessage());
                                }
                            }

                            // After a database reset every file is deleted, whether it matched a
                            // room or not.
                            if (!fileRelevant || App.dbResetDone) {
                                file.delete();
                                AppLogger.info(TAG, "Deleted icalendar file [%s] is not relevant : [%b]", file.getName(), fileRelevant);
                            }  else {
                                AppLogger.info(TAG, "File not deleted icalendar file [%s] is relevant : [%b]", file.getName(), fileRelevant);
                            }
                        }
                    }
                }
                // Cleared only when the directory exists, so a reset flag set while the folder is
                // missing stays set for the next run.
                App.dbResetDone = false;
            }
        }
        catch (Exception e) {
            // Any failure, including one from the database queries outside the per-device try,
            // stops this run after being logged; the queued rooms were already cleared.
            AppLogger.error(TAG, "Error : " + e);
        }
    }

    @Override
    public void run() {
        AppLogger.info(TAG, "Running icalendar cache cleaning task ...");
        cleanIcalDirectory();
    }
}
