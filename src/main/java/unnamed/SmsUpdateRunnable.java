/*
 * Runs one of two static SmsPackageUpdateManager methods on the stored manager. A tag of 0 calls
 * c, and any other tag calls a.
 */
package unnamed;

import com.zebra.barcode.sdk.sms.SmsPackageUpdateManager;

public final class SmsUpdateRunnable implements Runnable {
  public final SmsPackageUpdateManager manager;
  public final byte kind;

  public SmsUpdateRunnable(SmsPackageUpdateManager smsPackageUpdateManager, byte tag) {
    this.kind = tag;
    this.manager = smsPackageUpdateManager;
  }

  public final void run() {
    switch (this.kind) {
      case 0:
        SmsPackageUpdateManager.c(this.manager);
        break;
      default:
        SmsPackageUpdateManager.a(this.manager);
        break;
    }
  }
}
