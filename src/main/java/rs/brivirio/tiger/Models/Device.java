/*
 * Persisted record of a device on the network, one row per device keyed by a string id. Each row
 * holds addresses, online status, version and hardware details, license data, and software and
 * firmware update progress. An object is built one of three ways. ORMLite fills it through the
 * private no-argument constructor when reading rows. Device(true) snapshots the running device
 * from DeviceIdHelper, DeviceInfo and the stored room preference. The three-argument constructor
 * records another device seen by address. After construction, plain getters and setters read and
 * change each column with no checks on the values.
 */
package rs.brivirio.tiger.Models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.Common.DeviceInfo;
import rs.brivirio.tiger.Common.PreferenceStore;
import rs.brivirio.tiger.Common.Utils;

import unnamed.DeviceIdHelper;
import unnamed.StringBuilderUtils;

@DatabaseTable
public class Device extends Entity<Device> {
	/**
	 * Offline is also the fallback the three-argument constructor uses when it is given a null
	 * status.
	 */
	public static final int DEVICE_STATUS_OFFLINE = 0;
	public static final int DEVICE_STATUS_ONLINE = 1;

	/**
	 * Primary key. Device(false), the address constructor and a self device with no IP address all
	 * leave it null, so only setId fills it in those cases.
	 */
	@DatabaseField(id = true)
	private String id;
	@DatabaseField
	private String ipAddress;
	@DatabaseField
	private String macAddress;
	/**
	 * An Integer rather than an int, so it stays null on a Device(false) object.
	 */
	@DatabaseField
	private Integer status;
	@DatabaseField
	private Integer versionCode;
	@DatabaseField
	private String versionName;
	@DatabaseField
	private String firmwareVersion;
	@DatabaseField
	private String deviceManufacturer;
	@DatabaseField
	private String deviceModel;
	@DatabaseField
	private String deviceProductName;
	@DatabaseField
	private Long systemUptime;
	@DatabaseField
	private Long appUpTime;
	@DatabaseField
	private Long appLastUpdate;
	@DatabaseField
	private Long dbLastUpdate;
	@DatabaseField
	private String assignedRoomId;
	/**
	 * Primitive, so it reads false unless initAsSelf or setSelf makes it true.
	 */
	@DatabaseField
	private boolean self;
	@DatabaseField
	private String deviceType;
	@DatabaseField
	private Integer httpServerPort;
	@DatabaseField
	private Integer virtualNetwork;
	@DatabaseField
	private String virtualBrand;
	@DatabaseField
	private String virtualBrandUrl;
	@DatabaseField
	private String license;
	@DatabaseField
	private String licenseExpire;
	@DatabaseField
	private String licenseId;
	@DatabaseField
	private UpdateState softwareUpdateState;
	/**
	 * Primitive, so it reads 0 until initAsSelf or the setter assigns it.
	 */
	@DatabaseField
	private int downloadedSoftwareUpdateVersionCode;
	@DatabaseField
	private String downloadedSoftwareUpdateVersion;
	@DatabaseField
	private UpdateState firmwareUpdateState;
	@DatabaseField
	private String downloadedFirmwareUpdateVersion;
	/**
	 * Set only when the object is built from live data, by initAsSelf or the address constructor;
	 * Device(false) leaves it null.
	 */
	@DatabaseField
	private Long infoLastUpdate;

	/**
	 * ORMLite uses this to create an empty instance before filling fields from a row; all fields
	 * start at their Java defaults.
	 */
	private Device() {

	}

	/**
	 * With false nothing is set, not even status or infoLastUpdate. With true initAsSelf runs, and
	 * it may itself return early and leave the same empty state.
	 */
	public Device(boolean self) {
		if (self) {
			initAsSelf();
		}
	}

	/**
	 * Describes a device other than this one: self is false and id is left null. Example: a null
	 * status becomes DEVICE_STATUS_OFFLINE (0), and infoLastUpdate gets the current timestamp.
	 */
	public Device(String ipAddress, String macAddress, Integer status) {
		this.ipAddress = ipAddress;
		this.macAddress = macAddress;
		this.status = status == null ? DEVICE_STATUS_OFFLINE : status;
		this.self = false;
		this.infoLastUpdate = Utils.getCurrentUnixTimestamp();
	}

	/**
	 * Fills every column from the running device. The IP check comes first, so a device with no
	 * address keeps every field unset, including id and self, instead of becoming a partial self
	 * record.
	 */
	private void initAsSelf() {
		if (DeviceIdHelper.getIpAddress() == null) {
			return;
		}
		final DeviceInfo deviceInfo = new DeviceInfo();
		id = DeviceIdHelper.getDeviceId();

		ipAddress = DeviceIdHelper.getIpAddress();
		macAddress = DeviceIdHelper.getDeviceId();
		status = DEVICE_STATUS_ONLINE;
		appUpTime = deviceInfo.getAppUptime();
		systemUptime = deviceInfo.getSystemUptime();
		appLastUpdate = deviceInfo.getLastAppUpdate();
		dbLastUpdate = deviceInfo.getLastDbUpdateTime();
		// Marks when this snapshot was taken, using the same timestamp source as the address
		// constructor.
		infoLastUpdate = Utils.getCurrentUnixTimestamp();

		versionCode = deviceInfo.getVersionCode();
		versionName = deviceInfo.getVersionName();
		firmwareVersion = DeviceInfo.getFirmwareVersion();

		deviceManufacturer = deviceInfo.getDeviceManufacturer();
		deviceModel = DeviceInfo.getDeviceModel();
		deviceProductName = DeviceInfo.getDeviceProductName();
		license = deviceInfo.getDeviceLicense();
		licenseId = deviceInfo.getDeviceLicenseId();
		licenseExpire = deviceInfo.getDeviceLicenseExpire();
		self = true;
		// The room comes from the stored preference under "room_id", not from DeviceInfo.
		assignedRoomId = new PreferenceStore(App.getContext()).getValue(
				"room_id");
		// Update progress is copied as it stands at construction; later changes are not reflected
		// unless the setters are called.
		softwareUpdateState = deviceInfo.getSoftwareUpdateState();
		downloadedSoftwareUpdateVersionCode = deviceInfo
				.getDownloadedSoftwareUpdateVersionCode();
		downloadedSoftwareUpdateVersion = deviceInfo
				.getDownloadedSoftwareUpdateVersion();

		firmwareUpdateState = deviceInfo.getFirmwareUpdateState();
		downloadedFirmwareUpdateVersion = deviceInfo
				.getDownloadedFirmwareUpdateVersion();
		deviceType = deviceInfo.getDeviceType();
		httpServerPort = deviceInfo.getHttpServerPort();
		virtualNetwork = deviceInfo.getVirtualNetwork();
		virtualBrand = deviceInfo.getVirtualBrand();
		virtualBrandUrl = deviceInfo.getVirtualBrandUrl();
	}

	public Long getAppLastUpdate() {
		return appLastUpdate;
	}

	public Long getAppUpTime() {
		return appUpTime;
	}

	public String getAssignedRoomId() {
		return assignedRoomId;
	}

	public Long getDbLastUpdate() {
		return dbLastUpdate;
	}

	public String getDeviceManufacturer() {
		return deviceManufacturer;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public String getDeviceProductName() {
		return deviceProductName;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public String getDownloadedFirmwareUpdateVersion() {
		return downloadedFirmwareUpdateVersion;
	}

	public String getDownloadedSoftwareUpdateVersion() {
		return downloadedSoftwareUpdateVersion;
	}

	public int getDownloadedSoftwareUpdateVersionCode() {
		return downloadedSoftwareUpdateVersionCode;
	}

	public UpdateState getFirmwareUpdateState() {
		return firmwareUpdateState;
	}

	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	public Integer getHttpServerPort() {
		return httpServerPort;
	}

	public String getId() {
		return id;
	}

	public Long getInfoLastUpdate() {
		return infoLastUpdate;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public String getLicense() {
		return license;
	}

	public String getLicenseExpire() {
		return licenseExpire;
	}

	public String getLicenseId() {
		return licenseId;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public UpdateState getSoftwareUpdateState() {
		return softwareUpdateState;
	}

	public Integer getStatus() {
		return status;
	}

	public Long getSystemUptime() {
		return systemUptime;
	}

	public Integer getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getVirtualBrand() {
		return virtualBrand;
	}

	public String getVirtualBrandUrl() {
		return virtualBrandUrl;
	}

	public Integer getVirtualNetwork() {
		return virtualNetwork;
	}

	public boolean isSelf() {
		return self;
	}

	public void setAppLastUpdate(Long appLastUpdate) {
		this.appLastUpdate = appLastUpdate;
	}

	public void setAppUpTime(Long appUpTime) {
		this.appUpTime = appUpTime;
	}

	public void setAssignedRoomId(String assignedRoomId) {
		this.assignedRoomId = assignedRoomId;
	}

	public void setDbLastUpdate(Long dbLastUpdate) {
		this.dbLastUpdate = dbLastUpdate;
	}

	public void setDeviceManufacturer(String deviceManufacturer) {
		this.deviceManufacturer = deviceManufacturer;
	}

	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	public void setDeviceProductName(String deviceProductName) {
		this.deviceProductName = deviceProductName;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public void setDownloadedFirmwareUpdateVersion(
			String downloadedFirmwareUpdateVersion) {
		this.downloadedFirmwareUpdateVersion = downloadedFirmwareUpdateVersion;
	}

	public void setDownloadedSoftwareUpdateVersion(
			String downloadedSoftwareUpdateVersion) {
		this.downloadedSoftwareUpdateVersion = downloadedSoftwareUpdateVersion;
	}

	public void setDownloadedSoftwareUpdateVersionCode(
			int downloadedSoftwareUpdateVersionCode) {
		this.downloadedSoftwareUpdateVersionCode = downloadedSoftwareUpdateVersionCode;
	}

	public void setFirmwareUpdateState(UpdateState firmwareUpdateState) {
		this.firmwareUpdateState = firmwareUpdateState;
	}

	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	public void setHttpServerPort(Integer httpServerPort) {
		this.httpServerPort = httpServerPort;
	}

	/**
	 * Changes the primary key in memory only; this call does not touch a row already stored under
	 * the old id.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public void setInfoLastUpdate(Long infoLastUpdate) {
		this.infoLastUpdate = infoLastUpdate;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public void setLicense(String license) {
		this.license = license;
	}

	public void setLicenseExpire(String licenseExpire) {
		this.licenseExpire = licenseExpire;
	}

	public void setLicenseId(String licenseId) {
		this.licenseId = licenseId;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public void setSelf(boolean self) {
		this.self = self;
	}

	public void setSoftwareUpdateState(UpdateState softwareUpdateState) {
		this.softwareUpdateState = softwareUpdateState;
	}

	/**
	 * Stores any Integer, including null or values other than the two status constants.
	 */
	public void setStatus(Integer status) {
		this.status = status;
	}

	public void setSystemUptime(Long systemUptime) {
		this.systemUptime = systemUptime;
	}

	public void setVersionCode(Integer versionCode) {
		this.versionCode = versionCode;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public void setVirtualBrand(String virtualBrand) {
		this.virtualBrand = virtualBrand;
	}

	public void setVirtualBrandUrl(String virtualBrandUrl) {
		this.virtualBrandUrl = virtualBrandUrl;
	}

	public void setVirtualNetwork(Integer virtualNetwork) {
		this.virtualNetwork = virtualNetwork;
	}

	@Override
	public String toString() {
		// Lists most columns but leaves out appLastUpdate, dbLastUpdate, self, license, licenseId,
		// infoLastUpdate, and the update state and downloaded version fields. licenseExpire and
		// the closing "'}" are passed to buildWithSuffix instead of being appended here.
		return StringBuilderUtils.buildWithSuffix(new StringBuilder("Device{id='").append(id)
				.append('\'').append(", " + "ipAddress='").append(ipAddress)
				.append('\'').append(", macAddress='").append(macAddress)
				.append('\'').append(", status=").append(status).append(", "
						+ "versionCode=").append(versionCode)
				.append(", versionName='").append(versionName).append('\'')
				.append(", firmwareVersion='").append(firmwareVersion)
				.append('\'').append(", deviceManufacturer='")
				.append(deviceManufacturer).append('\'')
				.append(", deviceModel='").append(deviceModel).append('\'')
				.append(", deviceProductName='").append(deviceProductName)
				.append('\'').append(", assignedRoomId='")
				.append(assignedRoomId).append('\'').append(", systemUptime=")
				.append(systemUptime).append(", appUpTime=").append(appUpTime)
				.append(", deviceType='")
				.append(deviceType).append('\'').append(", httpServerPort=")
				.append(httpServerPort).append(", virtualNetwork=")
				.append(virtualNetwork)
				.append(", virtualBrand='").append(virtualBrand).append('\'')
				.append(", virtualBrandUrl='").append(virtualBrandUrl)
				.append('\'').append(", licenseExpire='"), licenseExpire, "'}");
	}

	/**
	 * Progress states shared by the software and firmware update columns. ORMLite stores enum
	 * columns by constant name by default, so renaming a constant leaves stored rows that no
	 * longer match, while reordering does not.
	 */
	public enum UpdateState {
		READY, DOWNLOADING, CHECK_FAILED, DOWNLOAD_PENDING, DOWNLOAD_PAUSED, DOWNLOAD_FAILED, DOWNLOAD_PARSE_FAILED, DOWNLOAD_OK, INSTALLING, QUEUE_INSTALL, INSTALL_FAILED
	}
}
