/*
 * Converts between the app's database JSON payloads and local storage, and merges incoming
 * reservations and OAuth token preferences. Incoming full payloads go through fromJson or
 * saveDatabase: table update times are recorded, the meta version is checked, and
 * fillDatabaseFromRequest parses each section with the per-entity JSON converters into a Database.
 * syncReservations applies a reservation_per_room payload room by room inside one DAO batch, and
 * toReservationSyncJson builds the matching outgoing payload behind a static cache keyed on the
 * newest room timestamp. The deviceInfo field holds versions and timestamps for the meta and
 * update-time helpers, and the static cache fields are shared by every instance.
 */
package rs.brivirio.tiger.Models.JSON;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.Calendar.OAuthToken;
import rs.brivirio.tiger.Calendar.ReservationTool;
import rs.brivirio.tiger.Calendar.icalendar.ICalendarIntentService;
import rs.brivirio.tiger.Common.CacheClean.IcalCacheCleanerTask;
import rs.brivirio.tiger.Common.DeviceInfo;
import rs.brivirio.tiger.Common.PreferenceStore;
import rs.brivirio.tiger.Common.Skin.SkinTask;
import rs.brivirio.tiger.Common.Utils;
import rs.brivirio.tiger.Helpers.ApiCacheManager;
import rs.brivirio.tiger.Helpers.DatabaseHelper;
import rs.brivirio.tiger.Models.Building;
import rs.brivirio.tiger.Models.Database;
import rs.brivirio.tiger.Models.Device;
import rs.brivirio.tiger.Models.Floor;
import rs.brivirio.tiger.Models.Language;
import rs.brivirio.tiger.Models.Preference;
import rs.brivirio.tiger.Models.Reservation;
import rs.brivirio.tiger.Models.Room;
import rs.brivirio.tiger.Models.WorkingTime;

import unnamed.SettingKeys;
import unnamed.AppLogger;
import unnamed.CalendarDefaults;

/**
 * Both JSONEntity overrides, fromJson and toJson, ignore their isReservationSync argument;
 * reservation-specific work goes through saveDatabase, syncReservations and toReservationSyncJson.
 */
public class DatabaseJSON extends JSONEntity<Database> {
    private static final String TAG = DatabaseJSON.class.getSimpleName();

    /**
     * When true, toReservationSyncJson returns the cached payload if no room has newer data.
     */
    private static final boolean useReservationSyncJsonCache =App.getBoolFromValues(SettingKeys.USE_RESERVATION_SYNC_JSON_CACHE);

    /**
     * Read once when the class loads; this room id is stripped from incoming reservation_per_room,
     * left out of the outgoing one, and a remote assigned room equal to it counts as having no
     * room.
     */
    private static final String ROOM_TO_SKIP_OR_OVERVIEW = String.valueOf(App.getIntFromValues(CalendarDefaults.DEFAULT_ROOM_NO_SYNC));

    /**
     * Backs getMeta, both getTableUpdateTimeJson variants, setTableUpdateTime and
     * verifyAndUpdateMeta; syncReservations and toReservationSyncJson create their own local
     * DeviceInfo instead.
     */
    private DeviceInfo deviceInfo = new DeviceInfo();

    /**
     * Sections are parsed in a fixed order: buildings, floors, rooms, working times, preferences,
     * devices, languages. Most are wrapped so a failing section only logs and the rest still
     * apply, but room and preference parsing are not, so an exception there ends the method and
     * reaches saveDatabase, which rethrows it as a JSONException.
     */
    private void fillDatabaseFromRequest(Database database ,JSONObject databaseJson, boolean isReservationSync) throws ParseException, JSONException {
        List<Preference> preferenceList;
        List<Room> roomList;
        List<Floor> floorList;
        List<Building> buildingList;
        List<WorkingTime> workingTimeList;
        List<Device> deviceList;
        List<Language> languageList;

        String cachedCalendarType=ApiCacheManager.getCachedCalendarType();
        


        try {
            // optJSONArray yields null when the key is missing, and a null result from the
            // converter leaves that part of the Database unset rather than emptying it.
            buildingList = new BuildingJSON().fromJson(databaseJson.optJSONArray("building"), isReservationSync);
            if (buildingList != null) database.setBuildings(buildingList);
        }catch (Exception e) {
            AppLogger.error(TAG,"Building sync failed: "+e.getMessage());
        }

        try {
            floorList = new FloorJSON().fromJson(databaseJson.optJSONArray("floor"), isReservationSync);
            if (floorList != null) database.setFloors(floorList);
        }catch (Exception e) {
            AppLogger.error(TAG,"Floor sync failed: "+e.getMessage());
        }


        // This snapshot is taken before the incoming room list is applied below, so the iCalendar
        // comparison sees the rooms as they stood before this request.
        Database oldDatabase = new Database();
        oldDatabase.gatherData();

        // Not guarded by its own try, unlike the building and floor sections.
        roomList = new RoomJSON().fromJson(databaseJson.optJSONArray("room"), isReservationSync);

        // Special handling for icalendar calendar type, we check if URLs have changed

        if(cachedCalendarType.equals("icalendar")){
            try {
                // 1.  Clear previous cleanup queue

                IcalCacheCleanerTask.roomsToBeCleared.clear();


                // A missing or non-numeric stored room_id throws here and is caught at the end of
                // the block, so after the queue was cleared nothing is queued for this request.
                int localSelfRoomId = Integer.parseInt(new PreferenceStore(App.getContext()).getValue("room_id"));
                // 2. Populate clean up queue
                if (oldDatabase.getRooms() != null) {
                    AppLogger.info(TAG, "Preparing to sync ical files" + oldDatabase.getRooms().size());
                    // Each old room is compared against the incoming iCalendar rooms with the same
                    // id; the break stops the inner scan at the first id match, whether the URL
                    // changed or not.
                    for (Room oldRoom : oldDatabase.getRooms()) {
                        if(roomList!=null) {
                            for (Room room : roomList) {
                                AppLogger.info(TAG, "Preparing to sync ical files : found calendar type is :" + room.getType());
                                if (room.getType().equals(Room.Type.ICALENDAR)) {
                                    if (oldRoom.getId() == room.getId()) {
                                        // A null-aware inequality on the exchange id: old "a" and
                                        // new "b" differ, old "a" and new null differ, old null
                                        // and new "b" differ, and null against null counts as
                                        // unchanged.
                                        if ((oldRoom.getExchangeId() != null) ? !(room.getExchangeId() != null && oldRoom.getExchangeId().equals(room.getExchangeId())) : room.getExchangeId() != null) {
                                            if (localSelfRoomId == oldRoom.getId()) {
                                                // When the changed room is this device's own room, a
                                                // NO_ERROR broadcast clears the display's fetch
                                                // error; the last argument tells whether the new
                                                // exchange id is absent.
                                                ICalendarIntentService.broadcastAttachedFileFetchFailed(App.getContext(), ICalendarIntentService.ICALENDAR_ERROR_TYPE.NO_ERROR, room.getExchangeId() == null);
                                                
                                                AppLogger.info(TAG, "ICal room (Self) removed error messages on display " + oldRoom.getId() + "URL has been changed from :" + oldRoom.getExchangeId() + " : to :" + room.getExchangeId());

                                            }
                                            AppLogger.info(TAG, "ICal room URL has been changed from :" + oldRoom.getExchangeId() + " : to :" + room.getExchangeId());
                                            // The incoming room, carrying the new exchange id, is
                                            // queued rather than the old one.
                                            IcalCacheCleanerTask.roomsToBeCleared.add(room);
                                        }
                                        break;
                                    }
                                } else {
                                    // Non-iCal rooms are skipped; the remaining incoming rooms
                                    // and old rooms are still checked for cleanup.
                                    continue;
                                } // Skip rooms that are not icalendar rooms.
                            }
                        }else{
                            // Without an incoming room list, every old room is queued, including
                            // rooms that are not iCalendar rooms.
                            IcalCacheCleanerTask.roomsToBeCleared.add(oldRoom);
                        }
                    }
                }
            }catch(Exception e){
                AppLogger.error(TAG, "Error : " + e.getMessage());
            }
        }

        if (roomList != null) {
             // Reservation sync writes each incoming room straight through the DAO one at a time,
             // so one failing room is logged and the others are still written; the full-sync
             // branch instead hands the whole list to the Database.
             if (isReservationSync) {
                String selfRoomId = new PreferenceStore(App.getContext()).getValue("room_id");

                for (Room room : roomList) {
                    // The local room is never overwritten by sync
                    if (String.valueOf(room.getId()).equals(selfRoomId)) {
                        AppLogger.info(TAG, "Rooms : Skipping sync for local room [%s] to protect it", selfRoomId);
                        continue;
                    }
                    try {
                        App.getHelper().getDaoObject(Room.class).createOrUpdate(room);
                    } catch (Exception e) {
                        AppLogger.error(TAG, "Rooms : Failed to sync room [%s]: %s", room.getId(), e.getMessage());
                    }
                }
                // The count logged is the size of the incoming list, which includes the skipped
                // local room and any rooms that failed.
                AppLogger.info(TAG, "Rooms : Updated %d rooms from sync", roomList.size());

            } else {
                try {
                    database.setRooms(roomList);
                } catch (Exception e) {
                    AppLogger.error(TAG, "Rooms : Failed to set rooms: %s", e.getMessage());
                }
            }
        }
        try {
            workingTimeList = new WorkingTimeJSON().fromJson(databaseJson.optJSONArray("workingtime"), isReservationSync);
            if (workingTimeList != null) database.setWorkingTimes(workingTimeList);
        }catch (Exception e) {
            AppLogger.error(TAG,"WorkingTime sync failed: "+e.getMessage());
        }

        // Parsed with the one-argument converter, and like rooms not guarded by its own try.
        preferenceList = new PreferenceJSON().fromJson(databaseJson.optJSONArray("preference"));
        
        // Runs before the null check below because syncTokenPreference handles a null or empty
        // list itself.
        syncTokenPreference(preferenceList);

        if (preferenceList != null) {

            // Read only for the log line below.
            String themeId=new DeviceInfo().getSkinThemeId();
             try {
                 // A full sync replaces the stored preferences with setPreferences; a reservation
                 // sync goes through syncPreferences instead.
                 if (!isReservationSync) {
                     database.setPreferences(preferenceList);
                 } else {
                     database.syncPreferences(preferenceList);
                 }
            }catch (Exception e) {
                 AppLogger.error(TAG, "Preference sync failed: "+e.getMessage());
            }
             AppLogger.info(TAG,"Theme : Preparing to sync theme settings theme id : [%s]   :",themeId);
             // Sits outside the try, so the skin task still runs when storing the preferences
             // failed.
             new SkinTask().run();

        }
        


        try {
            deviceList = new DeviceJSON().fromJson(databaseJson.optJSONArray("device"));
            if (deviceList != null) database.setDevices(deviceList);
        }catch (Exception e) {
            AppLogger.error(TAG,"Device sync failed: " + e.getMessage());
        }

        try {
            languageList = new LanguageJSON().fromJson(databaseJson.optJSONArray("language"));
            if (languageList != null) database.setLanguages(languageList);
        }catch (Exception e) {
            AppLogger.error(TAG,"Language sync failed: " + e.getMessage());
        }


    }

    /**
     * Every section is serialized with the second converter argument set to true, and the meta and
     * per-table update times are added so the receiver can run the version and timestamp checks in
     * saveDatabase.
     */
    private JSONObject generateFullDatabaseJson(Database database) throws JSONException {
        JSONObject databaseJson = new JSONObject();
        databaseJson.put("meta", getMeta());
        databaseJson.put("building", new BuildingJSON().toJson(database.getBuildings(), true));
        databaseJson.put("floor", new FloorJSON().toJson(database.getFloors(), true));
        databaseJson.put("room", new RoomJSON().toJson(database.getRooms(), true));
        databaseJson.put("workingtime", new WorkingTimeJSON().toJson(database.getWorkingTimes(), true));
        databaseJson.put("preference", new PreferenceJSON().toJson(database.getPreferences(), true));
        databaseJson.put("device", new DeviceJSON().toJson(database.getDevices(), true));
        databaseJson.put("language", new LanguageJSON().toJson(database.getLanguages(), true));
        databaseJson.put("updatetime", getTableUpdateTimeJson());
        return databaseJson;
    }

    /**
     * Preferences and languages use the one-argument converter, while rooms and devices pass true,
     * so the init payload differs from the full one in these sections as well as in lacking meta
     * and updatetime.
     */
    private JSONObject generateInitJson(Database database) throws JSONException {
        JSONObject initJson = new JSONObject();
        initJson.put("preference", new PreferenceJSON().toJson(database.getPreferences()));
        initJson.put("room", new RoomJSON().toJson(database.getRooms(),true));
        initJson.put("language", new LanguageJSON().toJson(database.getLanguages()));
        initJson.put("device", new DeviceJSON().toJson(database.getDevices(), true));
        return initJson;
    }

    private JSONObject getMeta() throws JSONException {
        JSONObject meta = new JSONObject();
        // The receiver's verifyAndUpdateMeta requires a version higher than its own, so this value
        // decides whether a pushed database is accepted.
        meta.put("version", deviceInfo.getDbVersion());
        meta.put("db_last_update", deviceInfo.getLastDbUpdateTime());
        return meta;
    }

    private JSONObject getTableUpdateTimeJson() throws JSONException {
        JSONObject updateTimeJson = new JSONObject();
        // Keys are lower-cased simple class names, for example Room becomes "room" and WorkingTime
        // becomes "workingtime", matching the keys setTableUpdateTime reads.
        for (Class dbClass : DatabaseHelper.getDatabaseClasses()) {
            updateTimeJson.put(dbClass.getSimpleName().toLowerCase(), deviceInfo.getTableLastUpdate(dbClass));
        }
        return updateTimeJson;
    }

    /**
     * A null or non-numeric value falls back to 0: "42" gives 42, while "abc" or null gives 0.
     */
    private long parseLongSafe(String value) {
        try {
            return (value != null) ? Long.parseLong(value) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Only tables whose lower-cased class name appears in the JSON get a new time; the others keep
     * their stored value, and a null object changes nothing.
     */
    private void setTableUpdateTime(JSONObject updateTimesJson) {
        for (Class dbClass : DatabaseHelper.getDatabaseClasses()) {
            if (updateTimesJson != null && updateTimesJson.has(dbClass.getSimpleName().toLowerCase())) {
                deviceInfo.updateTableLastUpdate(dbClass, updateTimesJson.optLong(dbClass.getSimpleName().toLowerCase()));
            }
        }
    }

    /**
     * Unless a database reset is active, the incoming version must be strictly greater than the
     * stored one: with 5 stored, 5 throws and 6 is accepted and stored as the new version.
     */
    private void verifyAndUpdateMeta(JSONObject json) throws JSONException {
        if (!json.has("version"))
            throw new JSONException("Database version missing");
        if (!App.dbResetActive) {
            long incomingVersion = json.getLong("version");
            Long currentVersion = deviceInfo.getDbVersion();
            if (incomingVersion <= currentVersion) {
                throw new JSONException("Incorrect database version. Version should be greater than "
                        + currentVersion + ". Sent database version: " + incomingVersion);
            } else if (incomingVersion > currentVersion) {
                deviceInfo.setDbVersion(incomingVersion);
                AppLogger.info(TAG, "Updating database version from %s to %s", currentVersion, incomingVersion);
            }
        }
    }

    @Override
    public Database fromJson(JSONObject json, boolean isReservationSync) throws JSONException {
        // Always passes false, so this entry point takes the full-sync path in
        // fillDatabaseFromRequest.
        return saveDatabase(json, false);
    }

    /**
     * The steps run in order: update times, meta presence, version check, then the sections. The
     * update times are therefore stored even when the version is later rejected, and the new
     * version is stored before the sections are parsed. Any failure comes out as a JSONException
     * carrying only the original message.
     */
    public Database saveDatabase(JSONObject request, boolean isReservationSync) throws JSONException {
        Database database = new Database();
        try {
            if (request.has("updatetime"))
                setTableUpdateTime(request.optJSONObject("updatetime"));
            else {
                // Without per-table times from the sender, the Database is told to assign update
                // times itself.
                database.setAutoAssignUpdateTime(true);
                AppLogger.info(TAG, "Update time auto assign enabled");
            }
            if (!request.has("meta"))
                throw new Exception("Database metadata not found");
            verifyAndUpdateMeta(request.optJSONObject("meta"));
            fillDatabaseFromRequest(database, request, isReservationSync);
            
        } catch (Exception e) {
            throw new JSONException(e.getMessage());
        }
        return database;
    }

    /**
     * Optimized reservation sync with device-aware logic.
     */
    public Database syncReservations(JSONObject request) {
        // The whole incoming request is written to the log.
        AppLogger.info(TAG, "syncReservations: Starting reservation sync with incoming data %s",request.toString());
        Database database = new Database();
        // Holds the id of the device named in the payload, not of this device, and is used only in
        // log lines.
        String localDeviceId = null;  // Declare outside try for catch access
        
        // Track whether any actual data changed during sync
        final AtomicBoolean dataChanged = new AtomicBoolean(false);
        
        // Every return of null inside this block means nothing was applied; a failure is caught
        // below, and a change made before it still makes the method return the Database.
        try {
            JSONObject jsonReservationPerRooms = request.optJSONObject("reservation_per_room");
            // A payload without a device leaves remotelyAssignedRoom null, so on a booking screen
            // the assigned-room check below returns null.
            JSONObject deviceJson = request.optJSONObject("device"); // Sent by remote device (i.e. further presented as remote device even if it is self)
            String remotelyAssignedRoom = null;
            if (deviceJson == null) {
               AppLogger.info(TAG, "syncReservations: remoteDeviceJson is null");
               localDeviceId = "";
            } else {
                Device remoteDevice = new DeviceJSON().fromJson(deviceJson);
                remotelyAssignedRoom = remoteDevice.getAssignedRoomId();
                localDeviceId = remoteDevice.getId();

                AppLogger.info(TAG, "syncReservations: Device %s : has remoteAssigned roomId: %s ",localDeviceId,remotelyAssignedRoom);
            }
            // Step 1: Validate input
            if (jsonReservationPerRooms == null) {
                AppLogger.info(TAG, "syncReservations: Device %s: Not provided reservation_per_room",localDeviceId);
                return null;
            }

            // Removed before the length check, so a payload whose only room is this one is treated
            // as empty.
            jsonReservationPerRooms.remove(ROOM_TO_SKIP_OR_OVERVIEW);

            // Step 2: Check if payload is empty
            if (jsonReservationPerRooms.length() == 0) {
                AppLogger.info(TAG, "syncReservations: Device %s : Zero length reservation_per_room provided", localDeviceId);
                return null;
            }
            
            // Step 3: Determine device type and calendar type
            DeviceInfo deviceInfo = new DeviceInfo();
            // A "booking-screen" device goes on only when the calendar type is not icalendar,
            // remote booking is enabled and the remote device has an assigned room other than the
            // no-sync room; any other role is treated as an overview screen and goes on only with
            // the local calendar.
            String localDeviceRole = deviceInfo.getDeviceType();
            // Its assigned room id is used inside the batch to recognise this booking screen's own
            // room.
            Device selfDevice = ApiCacheManager.getSelfDevice();
            String calendarType=ApiCacheManager.getCachedCalendarType();
            boolean remoteBooking   =ApiCacheManager.isEnableRemoteBooking();

            // Step 4: Device-specific logic
            if ("booking-screen".equals(localDeviceRole)) {
                // We are a booking screen

                if(calendarType.equals("icalendar")){
                    AppLogger.info(TAG, "syncReservations: Device %s : Calendar type %s does not need reservations sync", localDeviceId,calendarType);
                    return null;
                }if (!remoteBooking) {
                    AppLogger.info(TAG, "syncReservations: Device %s : Remote booking is disabled, skipping reservations sync",localDeviceId);
                    return null;
                }else if (remotelyAssignedRoom == null ||
                        remotelyAssignedRoom.isBlank() ||
                        remotelyAssignedRoom.equals(ROOM_TO_SKIP_OR_OVERVIEW)) {
                    AppLogger.info(TAG, "syncReservations: Device %s : Remote device has no assigned room, skipping reservations sync",localDeviceId);
                    return null;
                }


            } else {
                // We are an overview screen

                // We accept reservations only with a local calendar
                if(calendarType.equals("local")){
                    AppLogger.info(TAG, "syncReservations: Device %s : We are an overview screen with local calendar, we accept all reservations",localDeviceId);
                }else{
                    AppLogger.info(TAG, "syncReservations: Device %s : We are an overview screen with calendar type %s, we do not accept any reservations",localDeviceId,calendarType);
                    return null;
                }
            }




            // Step 5: Extract DAO and process rooms
            RuntimeExceptionDao<Reservation, String> reservationDao =
                    App.getHelper().getDaoObject(Reservation.class);

            // Step 6: Process all rooms in one batch
            reservationDao.callBatchTasks(() -> {

                // The keys are iterated inside callBatchTasks so every room's upserts and deletes
                // go through one DAO batch call.
                Iterator<String> roomIdKeys = jsonReservationPerRooms.keys();

                while (roomIdKeys.hasNext()) {
                    String roomIdStr = roomIdKeys.next();

                    // Parse room ID
                    long roomId;
                    try {
                        // Room ids that are not numbers are skipped and the remaining rooms still
                        // go through.
                        roomId = Long.parseLong(roomIdStr);
                    } catch (NumberFormatException e) {
                        AppLogger.info(TAG, "syncReservations: Invalid roomId '%s', skipping", roomIdStr);
                        continue;
                    }


                    // Device-specific filtering
                    if ("booking-screen".equals(localDeviceRole)) {
                        // Skip own room unless it uses the local calendar
                        if (roomIdStr.equals(selfDevice.getAssignedRoomId()) && !calendarType.equals("local")) {
                            // A booking screen keeps its own room's reservations from its external
                            // calendar unless that calendar is the local one.
                            AppLogger.info(TAG, "syncReservations:  roomId '%s', skipping own with calendar type %s", roomIdStr, calendarType);
                            continue;
                        }
                    }


                    // Extract room data
                    JSONObject roomData = jsonReservationPerRooms.optJSONObject(roomIdStr);
                    // Keys whose value is not a JSON object are skipped.
                    if (roomData == null) continue;

                    // A missing last_update reads as 0. With a stored time of 100, a remote 100 is
                    // skipped and a remote 150 goes on; with both at 0 the room is skipped as
                    // well.
                    long data = roomData.optLong("last_update", 0L);
                    Long roomLastUpdate = deviceInfo.getRoomLastUpdate(String.valueOf(roomId));
                    if (data <= roomLastUpdate) {
                        AppLogger.info(TAG, "syncReservations: Skipping room %s sync - local data (%d) is newer or equal to remote (%d).",
                                roomId, roomLastUpdate, data);
                        continue;
                    }
                    
                    // Check if reservation data is identical to what we have locally before wiping
                    
                    // 1. Get remote data
                    JSONArray reservationsArray = roomData.optJSONArray("reservations");
                    List<Reservation> remoteReservations = new ArrayList<>();
                    if (reservationsArray != null && reservationsArray.length() > 0) {
                        // Parsed here only to compare against the locally held data.
                        remoteReservations = new ReservationJSON().parseJsonArray(reservationsArray);
                    }
                    
                    boolean isDataChanged = ReservationTool.hasReservationDataChanged(
                            String.valueOf(roomId),
                            remoteReservations,
                            0
                    );

                    // When the data matches, only the remote timestamp is stored so the same
                    // payload is skipped at the timestamp check next time; dataChanged is still
                    // set, so the get/sync cache is invalidated even though no rows were written.
                    if (!isDataChanged) {
                         AppLogger.info(TAG, "syncReservations: Room [%s] data is identical to local cache. Skipping DB wipe.", roomId);
                         // CRITICAL: Save the updateTime so we don't re-process this room
                         deviceInfo.setRoomLastUpdate(String.valueOf(roomId),data);
                         dataChanged.set(true);
                         continue;
                    }

                    AppLogger.info(TAG, "syncReservations: Data changed for room [%s]. Updating database...", roomId);

                    // Seamless Update Logic:
                    // 1. Parse remote reservations
                    List<Reservation> newReservations = new ArrayList<>();
                    
                    // Get IDs of remote reservations to keep them
                    List<String> remoteReservationIds = new ArrayList<>();
                    
                    if (reservationsArray != null && reservationsArray.length() > 0) {
                        // The array is parsed a second time, and these objects are the ones
                        // written below.
                        newReservations = new ReservationJSON().parseJsonArray(reservationsArray);
                    }
                    
                    // 2. Collect IDs for cleanup
                    for (Reservation r : newReservations) {
                        // Reservations without an id are still written but do not go into the keep
                        // list for the delete below.
                        if (r.getId() != null) {
                            remoteReservationIds.add(r.getId());
                        }
                    }
                    
                    // 3. Upsert remote reservations (replace existing, add new)
                    for (Reservation reservation : newReservations) {
                        // Must ensure room is set for the reservation
                        Room room = new Room();
                        // A Room carrying only the map key's id is attached so the stored
                        // reservation belongs to this room whatever the JSON said; the long id is
                        // narrowed to int.
                        room.setId((int) roomId);
                        reservation.setRoom(room);
                        // createOrUpdate replaces the row with the same id or inserts a new one.
                        reservationDao.createOrUpdate(reservation);
                    }
                    
                    // 4. Delete local reservations not present in remote list
                    int deletedCount = 0;
                    // An empty remote list deletes all of the room's local reservations.
                    // Reservations without an id are upserted but cannot protect themselves from
                    // this delete.
                    if (!remoteReservationIds.isEmpty()) {
                        // Removes this room's local reservations whose id is not in the remote
                        // list, so after the upsert the room holds exactly the remote set plus any
                        // upserted reservations that had no id.
                        DeleteBuilder<Reservation, String> deleteBuilder = reservationDao.deleteBuilder();
                        deleteBuilder.where()
                                .eq("room_id", roomId)
                                .and()
                                .notIn("id", remoteReservationIds);
                        deletedCount = deleteBuilder.delete();
                    } else if (newReservations.isEmpty()) {
                        // Reached only when the remote list is empty; if the list had reservations
                        // but none of them had an id, neither branch runs and nothing is deleted.
                        DeleteBuilder<Reservation, String> deleteBuilder = reservationDao.deleteBuilder();
                        deleteBuilder.where()
                                .eq("room_id", roomId);
                        deletedCount = deleteBuilder.delete();
                    }
                    
                    // 5. Invalidate local cache for affected room
                    ReservationTool.invalidateReservationHash(String.valueOf(roomId), 1);
                    
                    AppLogger.info(TAG, "syncReservations: Seamless update for room %s. Upserted %d, Cleaned up %d orphans.", roomId, newReservations.size(), deletedCount);
                    AppLogger.info(TAG, "syncReservations: Room %s sync - local data (%d) is older than remote (%d).",
                            roomId, roomLastUpdate, data);

                    // Stored only after the upserts and deletes, so the next payload with the same
                    // last_update is skipped at the timestamp check.
                    deviceInfo.setRoomLastUpdate(String.valueOf(roomId),data);
                    dataChanged.set(true);
                }

                // The Callable's result is not used.
                return null;
            });
        } catch (Exception e) {
            // A failure can come after some rooms were already written and had their timestamps
            // stored; those rooms set dataChanged, so the method may still return the Database
            // below.
            AppLogger.error(TAG, "syncReservations: Device %s failed: %s", localDeviceId, e.getMessage());

            // Invalidate all reservation hashes on unexpected errors
            ReservationTool.invalidateAllReservationHashes();
        }


        // Null also covers every early return above, so callers cannot tell "nothing to do" apart
        // from "nothing changed".
        if (!dataChanged.get()) {
             return null;
        }

        // Any applied change makes the cached get/sync response stale.
        ApiCacheManager.invalidateGetSyncData();
        



        AppLogger.info(TAG, "syncReservations: Device %s : Reservation sync completed with changes applied.",localDeviceId);
        // This is the empty Database created at the start; nothing is filled into it, so a
        // non-null result only signals that changes were applied.
        return database;
    }

    /**
     * Applies token updates from incoming global preferences.
     *
     * @param globalPreferences The most recent preferences; only global-level ones are used.
     */
    public void syncTokenPreference(List<Preference> globalPreferences) {
        try {
            // A null or empty list leaves the stored token untouched.
            if (globalPreferences == null || globalPreferences.isEmpty()) {
                AppLogger.info(TAG, "syncTokenPreference: Preferences array is empty. Skipping token sync.");
                return;
            }
            
            OAuthToken tokenInMemory = new OAuthToken();
            // Ensure loaded from SP
            tokenInMemory.populateFromSharedPreferences();

            long localUpdateTime = tokenInMemory.getLastTokenUpdateTime();

            // Incoming token, filled from the global preferences
            OAuthToken tokenReceived = new OAuthToken();

            boolean foundTokenData = false;
            
            for (int i = 0; i < globalPreferences.size(); i++) {
                Preference pref = globalPreferences.get(i);
                // Only preferences whose device id is "global" carry token data; if a key repeats,
                // the last one wins.
                if (!"global".equals(pref.getDeviceId())) {
                    continue;
                }
                
                switch (pref.getKey()) {
                    case "access_token":
                        tokenReceived.setAccessToken(pref.getValue());
                        foundTokenData = true;
                        break;
                    case "refresh_token":
                        tokenReceived.setRefreshToken(pref.getValue());
                        foundTokenData = true;
                        break;
                    case "last_token_update_timestamp":
                        // Timestamps fall back to 0 on bad input through parseLongSafe, but the
                        // two expires_in values use Integer.parseInt, so a non-numeric one throws
                        // and the catch at the end skips the whole token sync.
                        tokenReceived.setLastTokenUpdateTime(parseLongSafe(pref.getValue()));
                        foundTokenData = true;
                        break;
                    case "access_token_expiry_timestamp":
                        tokenReceived.setAccessExpiryTimestamp(parseLongSafe(pref.getValue()));
                        foundTokenData = true;
                        break;
                    case "access_token_expires_in":
                        tokenReceived.setAccessExpiresIn(Integer.parseInt(pref.getValue()));
                        foundTokenData = true;
                        break;
                    case "refresh_token_expiry_timestamp":
                        tokenReceived.setRefreshExpiryTimestamp(parseLongSafe(pref.getValue()));
                        foundTokenData = true;
                        break;
                    case "refresh_token_expires_in":
                        tokenReceived.setRefreshExpiresIn(Integer.parseInt(pref.getValue()));
                        foundTokenData = true;
                        break;
                }
            }
            
            // If no token-related data is present, skip sync entirely.
            if (!foundTokenData) {
                AppLogger.info(TAG, "syncTokenPreference: No token data in incoming preferences. Skipping token sync.");
                return;
            }

            // Blank or whitespace-only tokens count as absent.
            boolean hasValidAccessToken = tokenReceived.getAccessToken() != null && !tokenReceived.getAccessToken().trim().isEmpty();
            boolean hasValidRefreshToken = tokenReceived.getRefreshToken() != null && !tokenReceived.getRefreshToken().trim().isEmpty();

            String localRefreshToken = tokenInMemory.getRefreshToken();
            String incomingRefreshToken = tokenReceived.getRefreshToken();
            
            // Check configurable clock skew tolerance
            Integer toleranceVal = App.getIntFromValues(CalendarDefaults.TOKEN_CLOCK_SKEW_TOLERANCE);
            // The tolerance is added to the incoming timestamp before comparing: with a tolerance
            // of 30, an incoming 1000 against a local 1020 gives 1030 > 1020 and counts as newer.
            long CLOCK_SKEW_TOLERANCE = toleranceVal.intValue();
            
            // CASE 1: Fetched token has neither a valid access token nor a valid refresh token
            if (!hasValidAccessToken && !hasValidRefreshToken) {
                // If fetched timestamp is newer (with tolerance), we clear our token (remote logout).
                if ((tokenReceived.getLastTokenUpdateTime() + CLOCK_SKEW_TOLERANCE) > localUpdateTime) {
                    // Neither token is usable, and an incoming time that is newer within the
                    // tolerance means the remote side logged out, so the stored token is wiped.
                    tokenInMemory.clearFromSharedPreferences();
                    // Update timestamp to sync with remote state
                    tokenInMemory.setLastTokenUpdateTime(tokenReceived.getLastTokenUpdateTime());
                    AppLogger.info(TAG, "syncTokenPreference: Fetched token invalid or empty WITH NEWER timestamp \u2192 cleared current token (remote logout)");
                } else {
                    AppLogger.info(TAG, "syncTokenPreference: Fetched token invalid or empty but timestamp is older. Ignoring.");
                }
                return;
            }
            
            // CASE 2: Refresh token changed
            if (hasValidRefreshToken && !incomingRefreshToken.equals(localRefreshToken)) {
                // A different refresh token, including when none is stored locally, replaces the
                // stored token whatever the timestamps say.
                tokenInMemory.clearFromSharedPreferences();
                // Ensure timestamp is remote or generated
                if (tokenReceived.getLastTokenUpdateTime() == 0) tokenReceived.setLastTokenUpdateTime(Utils.getCurrentUnixTimestamp());
                tokenReceived.saveToSharedPreferences();
                AppLogger.info(TAG, "syncTokenPreference: Token updated: new refresh token");
                return;
            }
            
            // CASE 3: Newer timestamp from host (with tolerance for clock skew)
            if ((tokenReceived.getLastTokenUpdateTime() + CLOCK_SKEW_TOLERANCE) > localUpdateTime) {
                // Same refresh token, or only an access token, but the incoming time is newer
                // within the tolerance, so the incoming token replaces the stored one.
                tokenInMemory.clearFromSharedPreferences();
                if (tokenReceived.getLastTokenUpdateTime() == 0) tokenReceived.setLastTokenUpdateTime(Utils.getCurrentUnixTimestamp());
                tokenReceived.saveToSharedPreferences();
                AppLogger.info(TAG, "syncTokenPreference: Token updated: newer timestamp");
                return;
            }
            
            // CASE 4: First-time sync (empty timestamps)
            if (tokenReceived.getLastTokenUpdateTime() == 0 && localUpdateTime == 0) {
                // Neither side has an update time, so the incoming token is saved and stamped with
                // the current time.
                tokenInMemory.clearFromSharedPreferences();
                tokenReceived.setLastTokenUpdateTime(Utils.getCurrentUnixTimestamp());
                tokenReceived.saveToSharedPreferences();
                AppLogger.info(TAG, "syncTokenPreference: Token updated: first-time sync");
                return;
            }

            // Reached when the incoming timestamp plus the tolerance is not greater than the local
            // one and no refresh token change was found.
            AppLogger.info(TAG, "syncTokenPreference: Token update ignored: same or older timestamp");
        } catch (Exception e) {
            AppLogger.error(TAG, "syncTokenPreference: Token sync error : [%s]", e.getMessage());
        }
    }






    /**
     * Thin public entry point for the init payload built by generateInitJson.
     */
    public JSONObject toInitJson(Database database) throws JSONException {
        return generateInitJson(database);
    }

    // Static cache to store the last sync JSON and timestamp
    private static JSONObject cachedSyncJson = null;
    /**
     * Static, so the cached payload and its timestamp are shared by every DatabaseJSON instance.
     */
    private static long cachedSyncTimestamp = 0;

    public JSONObject toReservationSyncJson(List<String> localRoomIds) throws SQLException, JSONException {

        // Step 1: Find max timestamp across all supplied rooms
        DeviceInfo deviceInfo = new DeviceInfo();
        // Starts at 0, so with a null or empty list, or only skipped entries, the max stays 0 and
        // any existing cache entry is returned when caching is enabled.
        long maxTimestamp = 0;
        if (localRoomIds != null) {
            for (String roomIdStr : localRoomIds) {
                if (roomIdStr != null && !roomIdStr.isBlank() && !roomIdStr.equals(ROOM_TO_SKIP_OR_OVERVIEW)) {
                    long roomLastUpdate = deviceInfo.getRoomLastUpdate(roomIdStr);
                    AppLogger.info(TAG, "[Sync P1] toReservationSyncJson room [%s] lastUpdate: [%d]", roomIdStr, roomLastUpdate);
                    if (roomLastUpdate > maxTimestamp) {
                        maxTimestamp = roomLastUpdate;
                    }
                }
            }
        }

        // Step 2: Caching Logic - if feature enabled and we have a cached sync JSON,
        // and the current maxTimestamp is not newer than last cache - return it
        if (useReservationSyncJsonCache && cachedSyncJson != null && maxTimestamp <= cachedSyncTimestamp) {
            // The cache is not keyed by the room list; only the max timestamp decides. The same
            // JSONObject instance is returned on each hit, so a caller that changes it also
            // changes what later calls get.
            AppLogger.info(TAG, "[Sync P1] Returning cached toReservationSyncJson payload [%d]", cachedSyncTimestamp);
            return cachedSyncJson;
        }


        // Step 3: Setup root response JSON
        boolean requestReservations=false;
        // Rebuilt from scratch on a cache miss; nothing from the previous cached object is reused.
        JSONObject resultJson = new JSONObject();


        // Step 4: Create reservation_per_room object
        JSONObject reservationPerRoom = new JSONObject();

        if (localRoomIds != null) {
            for (String roomIdStr : localRoomIds) {
                if (roomIdStr == null || roomIdStr.isBlank()|| roomIdStr.equals(ROOM_TO_SKIP_OR_OVERVIEW)) {
                    continue; // skip null, blank and no-sync room entries
                }

                int roomId;
                try {
                    // Entries that pass the string checks but are not numbers are skipped.
                    roomId = Integer.parseInt(roomIdStr);
                } catch (NumberFormatException e) {
                    AppLogger.debug(TAG, "[Sync P1] Invalid room ID: %s, skipping", roomIdStr);
                    continue;
                }

                // The number of reservations sent is bounded by the configured event limit and
                // look-ahead day count.
                List<Reservation> reservations = ReservationTool.readReservations(
                        App.getContext(),
                        roomId,
                        App.getIntFromValues(CalendarDefaults.DEFAULT_LOOK_EVENT_LIMIT),
                        App.getIntFromValues(CalendarDefaults.DEFAULT_LOOK_AHEAD_DAYS)
                );

                JSONObject roomJson = new JSONObject();
                // The receiver compares this value with its own stored time in syncReservations
                // and skips the room unless this one is larger.
                roomJson.put("last_update", deviceInfo.getRoomLastUpdate(roomIdStr));
                roomJson.put("reservations", new ReservationJSON().reservationsToJsonArray(reservations));

                // Keyed by the original string, which is what syncReservations parses back into a
                // room id.
                reservationPerRoom.put(roomIdStr, roomJson);
                requestReservations = true;
                AppLogger.debug(TAG, "[Sync P1] Add reservations room ID: %s ", roomIdStr);
            }
        }
        resultJson.put("reservation_per_room", reservationPerRoom);


        // Only the Reservation table's time is sent, under the key "reservation".
        resultJson.put("updatetime", getTableUpdateTimeJson(Reservation.class));

        // Step 5: Final update/caching logic
        // We update the cache here regardless of whether it was the first load or a cache miss (invalidation).
        // This ensures that subsequent requests can use the cached version, even if the cache was just invalidated.
        cachedSyncJson = resultJson;
        // Stored even when no room was included, so an empty payload can be served from the cache
        // as well.
        cachedSyncTimestamp = maxTimestamp;
        // The get/sync cache is invalidated only when at least one room's reservations were
        // included.
        if (requestReservations) { // we do not invalidate if we request no_sync room
            ApiCacheManager.invalidateGetSyncData(); // we need to refresh the cache for get/sync
            AppLogger.info(TAG, "[Sync P1] Updated toReservationSyncJson cache with timestamp [%d]", cachedSyncTimestamp);
        }




        return resultJson;
    }

    /**
     * Same sections as the full payload except that languages and the per-table update times are
     * left out.
     */
    public JSONObject toSyncJson(Database database) throws JSONException {
        JSONObject databaseJson = new JSONObject();
        databaseJson.put("meta", getMeta());
        databaseJson.put("building", new BuildingJSON().toJson(database.getBuildings(), true));
        databaseJson.put("floor", new FloorJSON().toJson(database.getFloors(), true));
        databaseJson.put("room", new RoomJSON().toJson(database.getRooms(), true));
        databaseJson.put("workingtime", new WorkingTimeJSON().toJson(database.getWorkingTimes(), true));
        databaseJson.put("preference", new PreferenceJSON().toJson(database.getPreferences(), true));
        databaseJson.put("device", new DeviceJSON().toJson(database.getDevices(), true));

        return databaseJson;
    }

    @Override
    public JSONObject toJson(Database database, boolean isReservationSync) throws JSONException {
        // Ignores isReservationSync and always builds the full database payload.
        return generateFullDatabaseJson(database);
    }

    /**
     * Single-table variant of the update-time map, using the same lower-cased class name key as
     * the all-tables version.
     */
    private JSONObject getTableUpdateTimeJson(Class dbClass) throws JSONException {
        JSONObject updateTime = new JSONObject();
        updateTime.put(dbClass.getSimpleName().toLowerCase(), deviceInfo.getTableLastUpdate(dbClass));
        return updateTime;
    }
}
