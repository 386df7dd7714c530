/*
 * Callback that the device store invokes once per matching active device.
 */
package rs.brivirio.tiger.Helpers.IoT;

public interface DeviceAction {
    public void execute(IotDevice device);
}
