/*
 * Holds the device's own Device record, three serialized HTTP response bodies, a calendar type and
 * remote-booking flag read from preferences, and a sync flag, all in static volatile fields so
 * each write is seen by other threads. setSelfDevice stores the record, rebuilds the /get_info
 * body from it and drops /get_sync_data. getSelfDevice(Device) hands the record back only while
 * isSelfDeviceCacheValid finds every compared field unchanged. The calendar type and the
 * remote-booking flag are loaded together on first need, and later reads return the cached values
 * until the calendar type is cleared.
 */
package rs.brivirio.tiger.Helpers;

import java.util.Objects;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.Common.PreferenceStore;
import rs.brivirio.tiger.Models.Device;
import rs.brivirio.tiger.Models.JSON.DeviceJSON;

import unnamed.AppLogger;

/**
 * API CACHE MANAGER: Keeps API payloads and settings cached in memory.
 * Cache can be invalidated entirely, or individually depending on what should be updated.
 * Notes:
 * - The SelfDevice cache exists in local RAM, and the HTTP payloads are cached as JSON strings. /get_info is rebuilt from SelfDevice when SelfDevice is set.
 * - Add getters whenever you add a new cache entry.
 */
public class ApiCacheManager {

  private static final String TAG = ApiCacheManager.class.getSimpleName();
  // Cached string values
  private static volatile boolean cachedEnableRemoteBooking = true;
  /**
   * A null value here means not loaded yet, and it is the trigger for getCachedCalendarType and
   * isEnableRemoteBooking to reload both preference values.
   */
  private static volatile String cachedCalendarType = null;

  // Cache for HTTP API results
  private static volatile Device cachedSelfDevice = null;
  private static volatile String cachedGetInfoResponse = null;
  private static volatile String cachedGetSyncDataResponse = null;
  private static volatile String cachedGetRoomResponse = null;
  // Cached boolean values
  private static volatile boolean cachedIsDbSyncActive = false;

  public static String getCachedCalendarType() {
    if (cachedCalendarType != null) {
      return cachedCalendarType;
    }
    // Runs only on a cache miss, and it also recomputes cachedEnableRemoteBooking as a side
    // effect.
    PreferenceStore preferenceStore = new PreferenceStore(App.getContext());
    String calendarType = preferenceStore.getValue("calendar_type");
    String enableRemoteBooking = preferenceStore.getValue("enable_remote_booking");
    String enableReservation = preferenceStore.getValue("enable_reservation");
    cachedCalendarType = safeString(calendarType, "local");
    int enableBooking = safeParseInt(enableRemoteBooking, 0);
    int enableRes = safeParseInt(enableReservation, 0);
    // Remote booking needs both preferences to parse to exactly 1 and a touch screen. Example: "1"
    // and " 1 " both trim to 1, giving true on a touch device, while "yes" fails to parse, falls
    // back to 0 and gives false.
    cachedEnableRemoteBooking = (enableBooking == 1 && enableRes == 1 && App.hasTouchScreen);

    // A blank or missing calendar_type also becomes "local" here, so it too falls through to
    // network_calendar_type, which again defaults to "local".
    if ("local".equals(cachedCalendarType)) {
      cachedCalendarType = safeString(preferenceStore.getValue("network_calendar_type"), "local");
    }
    AppLogger.debug(
        TAG, "Cached calendar type: [%s], enable remote booking: [%b], has touchscreen: [%b]",
        cachedCalendarType, cachedEnableRemoteBooking, App.hasTouchScreen
    );
    return cachedCalendarType;
  }

  /**
   * These getters return null until the matching setter runs, and again after any invalidation.
   */
  public static String getGetInfoResponse() {
    return cachedGetInfoResponse;
  }

  public static String getGetRoomResponse() {
    return cachedGetRoomResponse;
  }

  public static String getGetSyncDataResponse() {
    return cachedGetSyncDataResponse;
  }

  /**
   * Returns the cached SelfDevice object if valid, or null otherwise.
   */
  public static Device getSelfDevice(Device currentSelfDevice) {
    // Returns the cached record only when both records exist and every compared field matches.
    // Otherwise the caller gets null and is expected to rebuild and call setSelfDevice.
    if (cachedSelfDevice != null
        && currentSelfDevice != null
        && isSelfDeviceCacheValid(currentSelfDevice, cachedSelfDevice)) {
      return cachedSelfDevice;
    }
    return null;
  }

  /**
   * Invalidates all caches, including SelfDevice and the calendar type.
   */
  public static void invalidateAll() {
    cachedSelfDevice = null;
    cachedGetInfoResponse = null;
    cachedGetSyncDataResponse = null;
    cachedGetRoomResponse = null;
    // cachedEnableRemoteBooking and cachedIsDbSyncActive are not reset here. The remote-booking
    // flag is recomputed on the next getCachedCalendarType because the calendar type is now null.
    cachedCalendarType = null;
    AppLogger.debug(TAG, "Cache invalidated: ALL");
  }

  public static void invalidateGetInfo() {
    cachedGetInfoResponse = null;
    AppLogger.debug(TAG, "Cache invalidated: /get_info");
  }

  public static void invalidateGetRoom() {
    cachedGetRoomResponse = null;
    AppLogger.debug(TAG, "Cache invalidated: /get_room");
  }

  public static void invalidateGetSyncData() {
    cachedGetSyncDataResponse = null;
    AppLogger.debug(TAG, "Cache invalidated: /get_sync_data");
  }

  /**
   * Unlike invalidateAll, this keeps the SelfDevice record and the calendar type.
   */
  public static void invalidatePayloads() {
    cachedGetInfoResponse = null;
    cachedGetSyncDataResponse = null;
    cachedGetRoomResponse = null;
    AppLogger.debug(TAG, "Cache invalidated: HTTP Payloads");
  }

  /**
   * SelfDevice is in-RAM. Invalidating only clears the cached object.
   */
  public static void invalidateSelfDevice() {
    cachedSelfDevice = null;
    AppLogger.debug(TAG, "Cache invalidated: SelfDevice");
  }

  /**
   * Acts as test-and-set. When the flag is false, the call returns false and leaves the flag true,
   * so the next call returns true until isDbSyncActive(false) clears it.
   */
  public static boolean isDbSyncActive() {
    if (!cachedIsDbSyncActive) {
      cachedIsDbSyncActive = true;
      return false;
    }
    return cachedIsDbSyncActive;
  }

  /**
   * Sets the flag to the given value and returns that same value.
   */
  public static boolean isDbSyncActive(boolean isSyncing) {
    cachedIsDbSyncActive = isSyncing;
    return cachedIsDbSyncActive;
  }

  public static boolean isEnableRemoteBooking() {
    // Forces the preference load, since the booking flag is only computed inside
    // getCachedCalendarType.
    if (cachedCalendarType == null) {
      getCachedCalendarType();
    }
    return cachedEnableRemoteBooking;
  }

  /**
   * Every field is checked, with no early return, so the verbose log lists every changed field.
   * Objects.equals treats two nulls as equal. The three update-state and version-code fields use
   * != instead.
   */
  public static boolean isSelfDeviceCacheValid(
      Device selfDevice, Device cachedDevice
  ) {
    if (selfDevice == null || cachedDevice == null) {
      return false;
    }
    boolean isValid = true;
    List<String> reasons = new ArrayList<String>();
    Device a = selfDevice;
    Device b = cachedDevice;
    if (!Objects.equals(a.getId(), b.getId())) {
      isValid = false;
      reasons.add("Id");
    }
    if (!Objects.equals(a.getIpAddress(), b.getIpAddress())) {
      isValid = false;
      reasons.add("IpAddress");
    }
    if (!Objects.equals(a.getMacAddress(), b.getMacAddress())) {
      isValid = false;
      reasons.add("MacAddress");
    }
    if (!Objects.equals(a.getHttpServerPort(), b.getHttpServerPort())) {
      isValid = false;
      reasons.add("HttpServerPort");
    }
    if (!Objects.equals(a.getVirtualNetwork(), b.getVirtualNetwork())) {
      isValid = false;
      reasons.add("VirtualNetwork");
    }
    if (!Objects.equals(a.getDeviceManufacturer(), b.getDeviceManufacturer())) {
      isValid = false;
      reasons.add("DeviceManufacturer");
    }
    if (!Objects.equals(a.getDeviceModel(), b.getDeviceModel())) {
      isValid = false;
      reasons.add("DeviceModel");
    }
    if (!Objects.equals(a.getDeviceProductName(), b.getDeviceProductName())) {
      isValid = false;
      reasons.add("DeviceProductName");
    }
    if (!Objects.equals(a.getDeviceType(), b.getDeviceType())) {
      isValid = false;
      reasons.add("DeviceType");
    }
    if (!Objects.equals(a.getAssignedRoomId(), b.getAssignedRoomId())) {
      isValid = false;
      reasons.add("AssignedRoomId");
    }
    if (!Objects.equals(a.getVersionCode(), b.getVersionCode())) {
      isValid = false;
      reasons.add("VersionCode");
    }
    if (!Objects.equals(a.getVersionName(), b.getVersionName())) {
      isValid = false;
      reasons.add("VersionName");
    }
    if (!Objects.equals(a.getFirmwareVersion(), b.getFirmwareVersion())) {
      isValid = false;
      reasons.add("FirmwareVersion");
    }
    if (!Objects.equals(a.getAppLastUpdate(), b.getAppLastUpdate())) {
      isValid = false;
      reasons.add("AppLastUpdate");
    }
    if (a.getSoftwareUpdateState() != b.getSoftwareUpdateState()) {
      isValid = false;
      reasons.add("SoftwareUpdateState");
    }
    if (a.getFirmwareUpdateState() != b.getFirmwareUpdateState()) {
      isValid = false;
      reasons.add("FirmwareUpdateState");
    }
    if (!Objects.equals(
        a.getDownloadedSoftwareUpdateVersion(),
        b.getDownloadedSoftwareUpdateVersion()
    )) {
      isValid = false;
      reasons.add("DownloadedSoftwareUpdateVersion");
    }
    if (a.getDownloadedSoftwareUpdateVersionCode()
        != b.getDownloadedSoftwareUpdateVersionCode()) {
      isValid = false;
      reasons.add("DownloadedSoftwareUpdateVersionCode");
    }
    if (!Objects.equals(
        a.getDownloadedFirmwareUpdateVersion(),
        b.getDownloadedFirmwareUpdateVersion()
    )) {
      isValid = false;
      reasons.add("DownloadedFirmwareUpdateVersion");
    }
    if (!Objects.equals(a.getStatus(), b.getStatus())) {
      isValid = false;
      reasons.add("Status");
    }
    if (!Objects.equals(a.getVirtualBrand(), b.getVirtualBrand())) {
      isValid = false;
      reasons.add("VirtualBrand");
    }
    if (!Objects.equals(a.getVirtualBrandUrl(), b.getVirtualBrandUrl())) {
      isValid = false;
      reasons.add("VirtualBrandUrl");
    }
    if (!Objects.equals(a.getLicenseExpire(), b.getLicenseExpire())) {
      isValid = false;
      reasons.add("LicenseExpire");
    }
    if (!Objects.equals(a.getLicense(), b.getLicense())) {
      isValid = false;
      reasons.add("License");
    }
    if (!Objects.equals(a.getLicenseId(), b.getLicenseId())) {
      isValid = false;
      reasons.add("LicenseId");
    }
    // Logs only on a miss. A null argument returns false earlier, without logging.
    if (!isValid) {
      AppLogger.verbose(TAG, "SelfDevice: cache MISS! Changed fields: %s", reasons.toString());
    }
    return isValid;
  }

  /**
   * Null gives the default. Other input is trimmed, and any parse exception is logged and also
   * gives the default, e.g. "abc" gives 0.
   */
  private static int safeParseInt(String value, int defaultValue) {
    if (value == null) {
      return defaultValue;
    }
    try {
      return Integer.parseInt(value.trim());
    } catch (Exception e) {
      AppLogger
          .warn(TAG, "safeParseInt failed for value [%s]: %s", value, e);
      return defaultValue;
    }
  }

  /**
   * Null or whitespace-only input gives the default, and anything else comes back trimmed, e.g. "
   * x " gives "x".
   */
  private static String safeString(String value, String defaultValue) {
    if (value == null || value.trim().isEmpty()) {
      return defaultValue;
    }
    return value.trim();
  }

  /**
   * Leaves cachedEnableRemoteBooking as it is, and because the type is now non-null,
   * isEnableRemoteBooking will not reload preferences.
   */
  public static void setCachedCalendarType(String type) {
    cachedCalendarType = safeString(type, "local");
  }

  /**
   * Stores the body as given, with no check against the SelfDevice record.
   */
  public static void setGetInfoResponse(String response) {
    cachedGetInfoResponse = response;
  }

  public static void setGetRoomResponse(String response) {
    cachedGetRoomResponse = response;
  }

  public static void setGetSyncDataResponse(String response) {
    cachedGetSyncDataResponse = response;
  }

  /**
   * Sets the SelfDevice cache, rebuilds the /get_info payload and clears the /get_sync_data payload.
   */
  public static void setSelfDevice(Device selfDevice) throws JSONException {
    // The record is stored before serialization. If toJson throws JSONException, the new record is
    // kept while /get_info and /get_sync_data keep their earlier values.
    cachedSelfDevice = selfDevice;
    cachedGetInfoResponse = new DeviceJSON().toJson(selfDevice).toString();
    // The sync-data body is dropped because it may depend on the device record that just changed.
    cachedGetSyncDataResponse = null;
    AppLogger.debug(TAG, "Cache recreated: /get_info");
  }

  /**
   * Returns the stored record without any validity check, or null if none is set.
   */
  public static Device getSelfDevice() {
    return cachedSelfDevice;
  }
}
