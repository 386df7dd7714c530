/*
 * Dialog click handler that records "booking-screen" as the device type in the shared device info,
 * then asks the activity to request its required permissions; which item was clicked is not used.
 */
package rs.brivirio.tiger;

import android.content.DialogInterface;

import rs.brivirio.tiger.Common.DeviceInfo;
import rs.brivirio.tiger.Common.PreferenceStore;

public final class BookingScreenClickListener implements DialogInterface.OnClickListener {


    public final WebMainActivity activity;
    public final DeviceInfo deviceInfo;

    public BookingScreenClickListener(WebMainActivity activity,DeviceInfo deviceInfo ) {
        this.activity = activity;
        this.deviceInfo = deviceInfo;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int position) {
        deviceInfo.setDeviceType("booking-screen");
        PreferenceStore preferenceStore = WebMainActivity.preferenceStore;
        activity.requestRequiredPermissions();
    }
}
