/*
 * Holds one network device's identity, address, vendor details, API type and reachability flag,
 * all changeable after construction through setters. toString renders them as a single status
 * line.
 */
package rs.brivirio.tiger.Helpers.IoT;

import unnamed.StringBuilderUtils;

public class IotDevice {
    /**
     * The store uses the MAC as the device key and compares it case-insensitively when updating,
     * removing or marking a device unreachable.
     */
    private String macAddress;
    private String ipAddress;
    private String manufacturer;
    private String model;
    /**
     * The store compares this case-insensitively to decide which devices an action targets. A null
     * value means the device is never targeted.
     */
    private String apiType;
    /**
     * False marks a device unreachable. It stays in the store's list but is skipped by actions and
     * shown as LOST in the store's table.
     */
    private boolean isActive;

    // Constructor
    public IotDevice(String macAddress,
                     String ipAddress,
                     String manufacturer,
                     String model,
                     String apiType,
                     boolean isActive) {
        this.macAddress = macAddress;
        this.ipAddress = ipAddress;
        this.manufacturer = manufacturer;
        this.model = model;
        this.apiType = apiType;
        this.isActive = isActive;
    }

    // --- Public Getters ---
    public String getMacAddress() { return macAddress; }
    public String getIpAddress() { return ipAddress; }
    public String getManufacturer() { return manufacturer; }
    public String getModel() { return model; }
    public String getApiType() { return apiType; }
    public boolean isActive() { return isActive; }

    // --- Public Setters ---
    public void setMacAddress(String macAddress) { this.macAddress = macAddress; }
    public void setIpAddress(String ipAddress) { this.ipAddress = ipAddress; }
    public void setManufacturer(String manufacturer) { this.manufacturer = manufacturer; }
    public void setModel(String model) { this.model = model; }
    public void setApiType(String apiType) { this.apiType = apiType; }
    public void setActive(boolean active) { isActive = active; }

    // --- Display ---
    @Override
    public String toString() {
        // Here an inactive device prints as INACTIVE, whereas the store's table prints LOST for
        // the same state.
        return StringBuilderUtils.appendAndBuild(StringBuilderUtils.newBuilder("MAC: ", macAddress, ", IP: ", ipAddress, ", Mfr: ")
                .append(manufacturer).append(", Model: ").append(model).append(", API: "), apiType, ", Status: ", isActive ? "ACTIVE" : "INACTIVE");
    } // toString
}
