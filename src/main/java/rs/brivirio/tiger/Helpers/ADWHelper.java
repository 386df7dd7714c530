/*
 * Switches three LED nodes under a socket directory path read from app resources on or off, one
 * per channel of a hex RGB color, and lazily creates one shared ADWApiManager.
 * adjustColors_ADW_socket probes the path and keeps the result in two static flags. Once it gives
 * up, every later call returns at once.
 */
package rs.brivirio.tiger.Helpers;

import android.app.ADWApiManager;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.Common.Utils;

import unnamed.AppLogger;
import unnamed.ResourceIds;
import unnamed.Checks;

public class ADWHelper {

  private static final String TAG = ADWHelper.class.getSimpleName();

  private static ADWApiManager mADWApiManager;
  private static final String adwdev_socket = App.getStringFromValues(ResourceIds.ADWDEV_SOCKET);
  private static boolean has_adwdev_socket = false;
  /**
   * Once set, this flag stays set, because nothing in this class clears it.
   */
  private static boolean giveup_adwdev_socket = false;

  public static ADWApiManager getADWApiManager() {
    if (mADWApiManager == null) {
      mADWApiManager = new ADWApiManager(App.getContext());
    }
    return mADWApiManager;
  }

  /**
   * Adjusts RGB colors for ADWDev devices based on a hex color string.
   */
  public static void adjustColors_ADW_socket(String hexcolor) {
    // The directory probe runs on each call until it has once succeeded or failed.
    if ((has_adwdev_socket == false) && (giveup_adwdev_socket == false)) {
      if (Utils.pathExists(adwdev_socket)) {
        has_adwdev_socket = true;
      } else {
        has_adwdev_socket = false;
        giveup_adwdev_socket = true;
      }
    }
    if (giveup_adwdev_socket) {
      return;
    }
    String socket = adwdev_socket;
    // The red node is checked again on every call, even after the directory was found, and if it
    // is missing the class gives up for good.
    if (!Utils.pathExists(socket + "adwred")) {
      has_adwdev_socket = false;
      giveup_adwdev_socket = true;
      return;
    }
    try {
      // A null hexcolor throws NullPointerException here, which the catch below does not handle.
      if (hexcolor.startsWith("#")) {
        hexcolor = hexcolor.substring(1);
      }
      // Example: "#FF8000" parses to 0xFF8000, giving red 255, green 128 and blue 0, so red and
      // green switch on (above 127) and blue switches off. Over six hex digits can overflow int
      // and fall into the catch, which switches all three off.
      int color = Integer.parseInt(hexcolor, 16);
      int red = (color >> 16) & 0xFF;
      int green = (color >> 8) & 0xFF;
      int blue = color & 0xFF;
      setLedState(socket + "adwred", red > 127);
      setLedState(socket + "adwgreen", green > 127);
      setLedState(socket + "adwblue", blue > 127);
    } catch (NumberFormatException e) {
      AppLogger.error("adjustColors_adwdev_socket: Invalid hex color: " + hexcolor, e);
      setLedState(socket + "adwred", false);
      setLedState(socket + "adwgreen", false);
      setLedState(socket + "adwblue", false);
    }
  }

  // LED control function
  private static void setLedState(String devNode, boolean isOn) {
    // Writes "o" for on and "c" for off to the node through a shell echo redirect.
    RockchipHelper.runShellCommand(
        "echo " + (isOn ? "o" : "c")
            + " > " + devNode, true, false
    );
  }

  /**
   * Writes a value to a GPIO pin on the ADW device. Currently only logs the request and reports
   * success.
   */
  public static boolean writeGpioValue(int pin, int value) {
    AppLogger.info(TAG, "Writing value %d to GPIO pin %d on ADW device.", value, pin);
    return true;
  }
}
