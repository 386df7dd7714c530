package rs.brivirio.tiger.Helpers.PogoLed;

/**
 * Names of the tty devices that drive the Pogo LED bars, one per side. "11" marks a side whose
 * device was not found.
 */
public class PledDataUtil {
    public static final String NOT_FOUND = "11";

    public static String leftUSB = NOT_FOUND;
    public static String rightUSB = NOT_FOUND;
    public static String bottomUSB = NOT_FOUND;

    /**
     * Returns the device name for "left", "right" or "bottom", or null for another location.
     */
    public static String getDeviceName(String location) {
        switch (location.toLowerCase()) {
            case "left":
                return leftUSB;
            case "right":
                return rightUSB;
            case "bottom":
                return bottomUSB;
            default:
                return null;
        }
    }
}
