package rs.brivirio.tiger.Helpers.PogoLed;

import java.io.File;
import java.util.Arrays;

/**
 * Finds the Pogo LED bars' USB serial devices.
 */
public class LedUtils {
    private static final String DEV_PATH = "/dev";

    /**
     * Lists the ttyUSB devices in name order and gives them to the left, right and bottom bars in
     * that order; a side without a device is set to "11".
     */
    public static void getTtyUSB() {
        String[] names = new File(DEV_PATH).list((dir, name) -> name.startsWith("ttyUSB"));
        if (names == null) {
            names = new String[0];
        }
        Arrays.sort(names);
        PledDataUtil.leftUSB = names.length > 0 ? names[0] : PledDataUtil.NOT_FOUND;
        PledDataUtil.rightUSB = names.length > 1 ? names[1] : PledDataUtil.NOT_FOUND;
        PledDataUtil.bottomUSB = names.length > 2 ? names[2] : PledDataUtil.NOT_FOUND;
    }
}
