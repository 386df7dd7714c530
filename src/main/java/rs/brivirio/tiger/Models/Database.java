package rs.brivirio.tiger.Models;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rs.brivirio.tiger.ApiInterpreter;
import rs.brivirio.tiger.App;
import rs.brivirio.tiger.Calendar.ReservationTool;
import rs.brivirio.tiger.Common.AppUpdate.UpdateHelper;
import rs.brivirio.tiger.Common.DeviceInfo;
import rs.brivirio.tiger.Common.FirmwareUpdate.FirmwareUpdateHelper;
import rs.brivirio.tiger.Common.PreferenceStore;
import rs.brivirio.tiger.Common.Utils;
import rs.brivirio.tiger.Helpers.JSONHelper;
import rs.brivirio.tiger.Models.JSON.DatabaseJSON;

import unnamed.AppLogger;
import unnamed.CalendarDefaults;
import unnamed.DeviceIdHelper;
import unnamed.ResourceIds;

/**
 * Holds one list per entity type. Each setter replaces the matching local table, and each getter
 * returns whatever was last set or gathered, which may be null.
 */
public class Database extends Entity<Database> {

    private static final String TAG = Database.class.getSimpleName();

    private List<Building> buildings;
    private List<Device> devices;
    private List<Floor> floors;
    private List<Language> languages;
    private List<Preference> preferences;
    private List<Reservation> reservations;
    private List<Room> rooms;
    private List<WorkingTime> workingTimes;

    private boolean autoAssignUpdateTime = false;

    private DeviceInfo deviceInfo = new DeviceInfo();

    /**
     * Get initial database from JSON on assets
     *
     * @return JSON formated Database object
     * @throws IOException   - file not found on assets
     * @throws JSONException - file cannot be formated to JSONObject
     */
    private static JSONObject getInitDatabase() throws IOException, JSONException {
        String defaultValuesFolder = App.getStringFromValues(ResourceIds.DEFAULT_VALUES_FOLDER);
        String databaseFileName = App.getStringFromValues(ResourceIds.DEFAULT_CONFIG_FILE_NAME);
        String jsonFromFileString = JSONHelper.loadJSONFromAssets(App.getContext(), defaultValuesFolder + "/" + databaseFileName);
        return new JSONObject(jsonFromFileString);
    }

    public static void initDatabase() throws IOException, ParseException, JSONException {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setDbVersion(-1L);
        DatabaseJSON databaseJSON = new DatabaseJSON();
        databaseJSON.fromJson(getInitDatabase());
        // Marks the Device table as last updated 315,360,000,000 ms ago (10 × 365 × 86,400 s, about
        // ten years), so any later comparison against this time treats device data as stale.
        new DeviceInfo().updateTableLastUpdate(Device.class, Utils.getCurrentUnixTimestamp() - 315360000000L);
    }

    /**
     * Search for own device reference and own device_id declaration iside given preference, required
     * during receiving sync update and during receiving full database object from preferences request
     *
     * @param preferenceList JSON extracted object from server
     * @return validation result, TRUE if yes own device_id preference declaration is found
     */
    private boolean isPreferencesListContainsOurPreferences(List<Preference> preferenceList) {
        String deviceId = deviceInfo.getDeviceId();

        for (Preference p : preferenceList) {
            // Only a "device_id" entry owned by this device whose value is this device's own id
            // counts as a self reference.
            if (p.getDeviceId().equals(deviceId) && p.getKey().equals("device_id") && p.getValue().equals(deviceId)) {
                return true;
            }
        }

        return false;
    }

    private void setTimeZone(String tz) {
        try {
            deviceInfo.setTimeZone(tz);
            AppLogger.info(TAG, "Set timezone to : %s", tz);
        } catch (Exception e) {
            AppLogger.error(TAG, "Failed to set timezone: %s", e.getMessage());
        }
    }

    /**
     * Empty and refill database table with provided list of same entity type
     *
     * @param list      List of entities
     * @param baseClass Base class of entity
     * @param <T>       Class based on Entity
     */
    private <T extends Entity<T>> void wipeAndInsert(List<T> list, Class<T> baseClass, Long lastUpdate) {
        // A null list leaves the table and its update time untouched. A non-null list replaces all
        // rows.
        if (list != null) {
            Integer rows = getDatabaseTool().replaceTable(list, baseClass);

            // Auto assignment wins over an explicit lastUpdate. With neither set, the table's
            // update time is not changed.
            if (autoAssignUpdateTime) {
                deviceInfo.updateTableLastUpdate(baseClass);
            } else if (lastUpdate != null) {
                deviceInfo.updateTableLastUpdate(baseClass, lastUpdate);
            }

            AppLogger.info(TAG, "Table [%s] wiped and refilled ROWS=%d", baseClass.getSimpleName(), rows);
        } else {
            AppLogger.info(TAG, "Table [%s] left unchanged", baseClass.getSimpleName());
        }
    }

    /**
     * Get all data from database
     *
     * @param isOverview          when true, reservations are gathered as well
     * @param isBookingRoomScreen when true, languages are gathered as well
     */
    public void gatherData(boolean isOverview, boolean isBookingRoomScreen) {
        this.buildings = getDatabaseTool().getAll(Building.class);
        this.floors = getDatabaseTool().getAll(Floor.class);
        this.rooms = getDatabaseTool().getAll(Room.class);
        this.workingTimes = getDatabaseTool().getAll(WorkingTime.class);

        // Without the flag, reservations keep whatever was last set or gathered. The same holds
        // for languages below.
        if (isOverview) {
            this.reservations = getDatabaseTool().getAll(Reservation.class);
        }

        if (isBookingRoomScreen) {
            languages = getDatabaseTool().getAll(Language.class);
        }

        this.preferences = getDatabaseTool().getAll(Preference.class);
        this.devices = getDatabaseTool().getAll(Device.class);
    }

    public void gatherDataWhitoutOverviewScreen(boolean isOverview, boolean isBookingRoomScreen) {
        this.buildings = getDatabaseTool().getAll(Building.class);
        this.floors = getDatabaseTool().getAll(Floor.class);
        this.rooms = getDatabaseTool().getAll(Room.class);
        this.workingTimes = getDatabaseTool().getAll(WorkingTime.class);

        if (isOverview) {
            this.reservations = getDatabaseTool().getAll(Reservation.class);
        }

        if (isBookingRoomScreen) {
            languages = getDatabaseTool().getAll(Language.class);
        }

        // Only booking screens are loaded, and preferences are collected just for those devices,
        // so "global" preferences are not included.
        this.devices = getDatabaseTool().getHelper().getDaoObject(Device.class).queryForEq("deviceType", "booking-screen");

        this.preferences = null;
        for (Device dev : this.devices) {
            // Each booking screen's preferences after the first are appended to the list started
            // by the first one.
            if (this.preferences == null)
                this.preferences = getDatabaseTool().getHelper().getDaoObject(Preference.class).queryForEq("deviceId", dev.getId());
            else
                this.preferences.addAll(getDatabaseTool().getHelper().getDaoObject(Preference.class).queryForEq("deviceId", dev.getId()));
        }
    }

    public void gatherInitData() {
        try {
            String deviceId = DeviceIdHelper.getDeviceId();

            if (deviceId == null) {
                AppLogger.error(TAG, "GatherInitData : NullPointerException : %s",
                        "Failed to determine device id, MAC is null");
                // This is caught by the handler below, so preferences and devices keep their
                // previous values while rooms and the language are still loaded.
                throw new NullPointerException("Failed to determine device id, MAC is null");
            }

            this.preferences = getDatabaseTool().getHelper().getDaoObject(Preference.class).queryForEq("deviceId", deviceId);
            // The device's own preferences plus the shared "global" ones.
            this.preferences.addAll(getDatabaseTool().getHelper().getDaoObject(Preference.class).queryForEq("deviceId", "global"));
            this.devices = getDatabaseTool().getHelper().getDaoObject(Device.class).queryForEq("id", deviceId);
        } catch (Exception e) {
            AppLogger.error(TAG, "GatherInitData Failed to add preferences to init object: %s", e.getMessage());
        }

        this.rooms = getDatabaseTool().getAll(Room.class);
        this.languages = new ArrayList<>();
        // This can add null when the language lookup fails.
        this.languages.add(getActualLanguage());
    }

    public void gatherReservationSyncData() {
        reservations = getDatabaseTool().getAll(Reservation.class);
    }

    public Language getActualLanguage() {
        try {
            PreferenceStore p = new PreferenceStore(App.getContext());
            String lang = p.getValue("language");
            // Falls back to "en" when no language has been stored.
            if (lang == null) lang = "en";
            AppLogger.info(TAG, "GetActualLanguage gathered : %s", lang);
            return getDatabaseTool().getById(Language.class, lang);
        } catch (Exception e) {
            AppLogger.error(TAG, "Actual language cannot be determined: %s", e.getMessage());
            return null;
        }
    }

    // ****************************
    // * Getters
    // ****************************

    public List<Building> getBuildings() {
        return buildings;
    }

    public List<Device> getDevices() {
        return devices;
    }

    public List<Floor> getFloors() {
        return floors;
    }

    public List<Language> getLanguages() {
        return languages;
    }

    public List<Preference> getPreferences() {
        return preferences;
    }

    public List<Reservation> getReservations() {
        return reservations;
    }

    public List<Room> getRooms() {
        return rooms;
    }

    public List<WorkingTime> getWorkingTimes() {
        return workingTimes;
    }

    /**
     * Set autoAssignUpdateTime affects setter of data, should be set BEFORE setting data to object
     * During setting data update times for related table can be set automatically. Else we can provide
     * uptimes manually.
     */
    public void setAutoAssignUpdateTime(boolean autoAssignUpdateTime) {
        this.autoAssignUpdateTime = autoAssignUpdateTime;
    }
    // ****************************
    // * Setters
    // ****************************

    public void setBuildings(List<Building> buildings) {
        this.buildings = buildings;
        wipeAndInsert(buildings, Building.class);
    }

    /**
     * Devices list filtering is done during setting up value of devices: our own device is removed
     * from the incoming list, only its license and queued updates are applied locally
     *
     * @param devices List of devices
     */
    public void setDevices(List<Device> devices) {
        // The list must be non-null and support removal, because this device's entry is removed
        // from the caller's list in place.
        Iterator<Device> iterator = devices.listIterator();
        while (iterator.hasNext()) {
            final Device d = iterator.next();
            if (d.getId().equals(deviceInfo.getDeviceId())) {
                AppLogger.debug(TAG, "Found ourselves in incoming device list, only license value will be saved");
                // The license is applied before any queued update runs, so it is recorded even if
                // an update fails.
                ApiInterpreter.updateSelfDeviceInfo(d.getLicense(), d.getLicenseId());

                deviceInfo.setDeviceLicense(d.getLicense());
                deviceInfo.setDeviceLicenseId(d.getLicenseId());

                if (d.getSoftwareUpdateState() == Device.UpdateState.QUEUE_INSTALL) {
                    AppLogger.warn(TAG, "App update queued");
                    // Update failures are logged only, so the loop continues and the list is still
                    // stored.
                    try {
                        UpdateHelper.performAppUpdate();
                    } catch (Exception e) {
                        AppLogger.error(TAG, "App update failed: %s", e.getMessage());
                    }
                }

                if (d.getFirmwareUpdateState() == Device.UpdateState.QUEUE_INSTALL) {
                    AppLogger.warn(TAG, "Firmware update queued");
                    try {
                        FirmwareUpdateHelper.performFirmwareUpdate();
                    } catch (Exception e) {
                        AppLogger.error(TAG, "Firmware update failed: %s", e.getMessage());
                    }
                }

                // This device is never stored in the Device table and is absent from the devices
                // getter.
                iterator.remove();
            }
        }

        this.devices = devices;
        wipeAndInsert(devices, Device.class);
    }

    public void setFloors(List<Floor> floors) {
        this.floors = floors;
        wipeAndInsert(floors, Floor.class);
    }

    public void setLanguages(List<Language> languages) {
        this.languages = languages;
        wipeAndInsert(languages, Language.class);
    }

    public void setPreferences(List<Preference> preferences) throws IOException, ParseException, JSONException {
        /** Merge and decorate preferences **/
        List<String> uniqueIds = PreferenceStore.getAllUniqueDeviceIdFromPreferences(preferences);
        List<Preference> upgradedPreferences = new ArrayList<>();
        String myDeviceIdIsIncoming = new DeviceInfo().getDeviceId();

        boolean includesOneOfInitPreferences = false;

        // Device preferences, global ones are added at the end
        for (String uniqueDevice : uniqueIds) {
            // "global" preferences skip the per-device correction and are appended unchanged at
            // the end.
            if (!uniqueDevice.equals("global")) {
                if (uniqueDevice.equals(myDeviceIdIsIncoming)) {
                    includesOneOfInitPreferences = true;
                }
                List<Preference> ofDevice = PreferenceStore.getPreferencesOfDevice(uniqueDevice, preferences);
                upgradedPreferences.addAll(PreferenceStore.checkAndCorrectPreferenceList(App.getContext(), ofDevice));
            }
        }

        /** Own device not present in incoming list, fall back to init preferences **/
        if (!includesOneOfInitPreferences) {
            List<Preference> initPreferences = PreferenceStore.getInitPreferences(App.getContext());
            upgradedPreferences.addAll(initPreferences);
        }

        for (Preference p : upgradedPreferences) {

            // Rewrites the device_id entry of this device, or of "self", to the id read from
            // DeviceInfo.
            if (p.getKey().equals("device_id") && (p.getDeviceId().equals(deviceInfo.getDeviceId()) || p.getDeviceId().equals("self"))) {
                p.setValue(myDeviceIdIsIncoming);
            }

            if ((p.getDeviceId().equals(myDeviceIdIsIncoming) || p.getDeviceId().equals("self")) && p.getKey().equals("timezone")) {
                // The literal string "null" is treated like "self" and replaced with the default
                // timezone.
                if (p.getValue().equals("self") || p.getValue().equals("null")) {
                    p.setValue((deviceInfo.getDefaultTimezone()));
                }
                setTimeZone(p.getValue());
            }
        }

        // this.preferences is the same list object, so the global entries added next are stored in
        // the table and returned by the getter too.
        this.preferences = upgradedPreferences;
        List<Preference> globalPreferences = PreferenceStore.getPreferencesOfDevice("global", preferences);
        upgradedPreferences.addAll(globalPreferences);
        wipeAndInsert(this.preferences, Preference.class);
    }

    public void setReservations(List<Reservation> reservations) {
        setReservations(reservations, null);
    }

    public void setReservations(List<Reservation> reservations, Long updateTime) {
        // Reservations of the sync room are never stored
        Integer syncRoomId = App.getIntFromValues(CalendarDefaults.DEFAULT_ROOM_NO_SYNC);

        // The field keeps the sync room's reservations; only the stored table leaves them out.
        this.reservations = reservations;
        wipeAndInsert(ReservationTool.removeReservationsOfRoom(syncRoomId, reservations), Reservation.class, updateTime);
    }

    public void setRooms(List<Room> rooms) {
        this.rooms = rooms;
        wipeAndInsert(rooms, Room.class);
    }

    public void setWorkingTimes(List<WorkingTime> times) {
        this.workingTimes = times;
        wipeAndInsert(times, WorkingTime.class);
    }

    public void syncPreferences(List<Preference> preferences) throws IOException, ParseException, JSONException {
        // Both branches modify the caller's list in place, so it must support removal and
        // addition.
        if (!isPreferencesListContainsOurPreferences(preferences)) {
            AppLogger.info(TAG, "No self ref preference found during sync, loading init");

            String deviceId = deviceInfo.getDeviceId();

            // Get init preferences
            List<Preference> init = PreferenceStore.getInitPreferences(App.getContext());

            /* removing init preferences that is not belonging directly to our device */
            Iterator<Preference> iterator = init.listIterator();
            while (iterator.hasNext()) {
                Preference p = iterator.next();
                // Keeps only the init entries that belong to this device.
                if (!p.getDeviceId().equals(deviceId)) {
                    iterator.remove();
                }
            }

            /* removing incoming preferences of our device, the init ones replace them */
            Iterator<Preference> iterator2 = preferences.listIterator();
            while (iterator2.hasNext()) {
                Preference p = iterator2.next();
                // This device's incoming entries are dropped so the init entries added below
                // replace them without duplicates.
                if (p.getDeviceId().equals(deviceId)) {
                    iterator2.remove();
                }
            }

            preferences.addAll(init);
            setPreferences(preferences);
        } else {
            AppLogger.info(TAG, "Self ref preference found, full change allowed");
            setPreferences(preferences);
        }
    }

    /**
     * Empty and refill database table with provided list of same entity type
     *
     * @param list      List of entities
     * @param baseClass Base class of entity
     * @param <T>       Class based on Entity
     */
    private <T extends Entity<T>> void wipeAndInsert(List<T> list, Class<T> baseClass) {
        // A null lastUpdate means the update time changes only when auto assignment is on.
        wipeAndInsert(list, baseClass, null);
    }

    public void gatherData() {
        gatherData(false, false);
    }
}
