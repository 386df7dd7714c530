/*
 * Writes string pairs into one shared Parcel: each accept call writes the first argument then the
 * second, so a reader must read them back in that same order, pair after pair.
 */
package unnamed;

import android.os.Parcel;

import com.sunmi.tmsmaster.aidl.deviceinfo.IDeviceInfo;

import java.util.function.BiConsumer;

public final class DeviceInfoWriter implements BiConsumer {

    public final Parcel parcel;

    public DeviceInfoWriter(Parcel parcel) {
        this.parcel = parcel;
    }

    @Override
    public final void accept(Object obj, Object obj2) {
        // Arguments that are not Strings fail here with ClassCastException before anything is
        // written.
        String str = (String) obj;
        String str2 = (String) obj2;
        this.parcel.writeString(str);
        this.parcel.writeString(str2);
    }

    @Override
    public final BiConsumer andThen(BiConsumer biConsumer) {
        return BiConsumer.super.andThen(biConsumer);
    }
}
