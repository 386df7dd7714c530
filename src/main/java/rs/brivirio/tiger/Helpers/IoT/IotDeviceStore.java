package rs.brivirio.tiger.Helpers.IoT;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class IotDeviceStore {

    private IotDeviceStore() {}

    public static volatile List<IotDevice> deviceList = new CopyOnWriteArrayList<>();

    public static volatile String lastPukkMac = "00:00:00:00:00:00";

    /**
     * Adds a new device, or updates the existing one with the same MAC address.
     */
    public static void addOrUpdateDevice(String macAddress,
                                         String ipAddress,
                                         String manufacturer,
                                         String model,
                                         String apiType,
                                         boolean isActive) {

        // Check if device already exists (by MAC address)
        for (IotDevice device : deviceList) {
            if (device.getMacAddress().equalsIgnoreCase(macAddress)) {
                device.setIpAddress(ipAddress);
                device.setManufacturer(manufacturer);
                device.setModel(model);
                device.setApiType(apiType);
                device.setActive(isActive);
                // If device exists, just update its properties
                return;
            } // if
        } // for

        // If not found, create and add new device object
        IotDevice newDevice = new IotDevice(macAddress, ipAddress, manufacturer, model, apiType, isActive);
        deviceList.add(newDevice);

    } // addOrUpdateDevice

    /**
     * Clears all devices from the store.
     */
    public static void clearAllDevices() {
        deviceList.clear();
    } // clearAllDevices

    public static String listAllDevicesAsString() {
        if (deviceList == null || deviceList.isEmpty()) {
            return ""; // Return empty string if list is empty/null
        } // if

        StringBuilder sb = new StringBuilder();
        sb.append("\n--- IoT Devices ---\n");
        final String format = "%-17s | %-15s | %-10s | %-10s | %-8s | %-6s\n";
        sb.append(String.format(format, "MAC", "IP", "Brand", "Model", "API", "Status"));

        for (IotDevice device : deviceList) {
            sb.append(String.format(format,
                    device.getMacAddress(),
                    device.getIpAddress(),
                    device.getManufacturer(),
                    device.getModel(),
                    device.getApiType(),
                    device.isActive() ? "ACTIVE" : "LOST"));
        } // for

        return sb.toString();
    } // listAllDevicesAsString

    /**
     * Runs a specific action on a device type.
     *
     * @param action The action to perform ("setcolor", etc.)
     */
    public static void performAction(String action) {
        // We use new DeviceAction and override the execute method
        switch (action.toLowerCase()) {
            case "setcolor":
                performActionOnApiType("pukk", new DeviceAction() {
                    @Override
                    public void execute(IotDevice device) {
                        IotPukkHelper.sendCommandToDevice(device,"setLeds");
                    } // execute
                }); // performActionOnApiType
                break;
            case "turnoff":
                performActionOnApiType("pukk", new DeviceAction() {
                    @Override
                    public void execute(IotDevice device) {
                        IotPukkHelper.sendCommandToDevice(device,"setLeds/off");
                    } // execute
                }); // performActionOnApiType
        } // switch

    } // performAction

    /**
     * Finds all devices of a specific API type and runs an action on them.
     *
     * @param apiType The type of API to filter by (e.g., "pukk")
     * @param action  The action to perform on each matching device
     */
    public static void performActionOnApiType(String apiType, DeviceAction action) {

        // Loop through all devices in store
        for (IotDevice device : deviceList) {

            // IMPORTANT: Only target ACTIVE devices that match the API type
            if (device.isActive() && device.getApiType() != null) {

                // Case-insensitive check for API type
                if (device.getApiType().equalsIgnoreCase(apiType)) {

                    // Execute the custom action
                    action.execute(device);

                } // if match
            } // if active
        } // for each device
    } // performActionOnApiType

    /**
     * Removes a device from the store by its MAC address (case-insensitive).
     * @param macAddress The MAC address of the device to remove.
     * @return true if the device was found and removed, false otherwise.
     */
    public static boolean removeDevice(String macAddress) {
        IotDevice deviceToRemove = null;

        // Find the device object with the matching MAC address
        for (IotDevice device : deviceList) {
            if (device.getMacAddress().equalsIgnoreCase(macAddress)) {
                deviceToRemove = device;
                break; // Found it, stop searching
            }
        }

        // If we found a device, remove it from the list
        if (deviceToRemove != null) {
            return deviceList.remove(deviceToRemove); // Returns true if removal was successful
        }

        return false; // Device was not in the list
    } // removeDevice

    public static void setDeviceUnreachable(String macAddress) {
        for (IotDevice d :deviceList) {
            if (d.getMacAddress().equalsIgnoreCase(macAddress)) {
                d.setActive(false);
                break;
            }
        }

    } // setDeviceUnreachable

} // IotDeviceStore
