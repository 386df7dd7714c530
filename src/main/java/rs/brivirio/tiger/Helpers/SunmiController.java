/*
 * Provides a single shared SunmiController that connects to the TMS service the first time it is
 * requested and exposes the TMSApi for other calls. It also offers a pure helper that maps an RGB
 * value to the index of the nearest of eight basic colours.
 */
package rs.brivirio.tiger.Helpers;

import com.sunmi.tms.api.TMSApi;
import com.sunmi.tms.api.TMSServiceConnection;

import rs.brivirio.tiger.App;

import unnamed.AppLogger;

public class SunmiController{

    private static final String TAG = SunmiController.class.getSimpleName();
    private static SunmiController instance;
    private TMSApi sTmsApi = new TMSApi();

    private SunmiController() {

    }

    private void connectTmsService() {
        try {
            sTmsApi.connect(App.getContext(), new TMSServiceConnection() {
                @Override
                public void onServiceConnected() {
                    AppLogger.notice(TAG, "TMS service is successfully connected.");
                }

                @Override
                public void onServiceDisconnected() {
                    AppLogger.warn(TAG, "TMS service has disconnected.");
                }
            });
        } catch (Exception e) {
            // A failed connect is only logged; getInstance still keeps and returns the instance.
            AppLogger.error(TAG, "Error connecting TMS service: %s", e.getMessage());
        }
    }


    /**
     * Picks the entry with the smallest squared RGB distance, keeping the earlier entry on a tie.
     * Example: (200, 30, 30) is 55²+30²+30² = 4825 from red and 41800 from black, so it returns 1.
     * The starting value 7 is always replaced, because the first distance is below
     * Integer.MAX_VALUE.
     */
    public static int getClosestColorIndex(int r, int g, int b) {
        int[][] targetColors = {
                {0, 0, 0, 0}, {255, 0, 0, 1}, {0, 255, 0, 2}, {0, 0, 255, 3},
                {255, 255, 0, 4}, {0, 255, 255, 5}, {255, 0, 255, 6}, {255, 255, 255, 7}
        };

        int minDistance = Integer.MAX_VALUE;
        int closestColorIndex = 7;

        for (int[] color : targetColors) {
            int dr = r - color[0];
            int dg = g - color[1];
            int db = b - color[2];
            int distance = dr * dr + dg * dg + db * db;

            if (distance < minDistance) {
                minDistance = distance;
                closestColorIndex = color[3];
            }
        }
        return closestColorIndex;
    }

    /**
     * The first call creates the instance and starts the connection. The success message is logged
     * even when the connect failed, because connectTmsService catches its own exceptions.
     */
    public static SunmiController getInstance(){
        if(instance == null){
            instance = new SunmiController();
            instance.connectTmsService();
            AppLogger.notice(TAG, "SunmiController initialized successfully.");
        }
        return instance;
    }

    public TMSApi getApi(){
        return sTmsApi;
    }
}
