/*
 * Stores one key/value setting for one device. Its table id is the composite key@deviceId, which
 * generateId rebuilds whenever the device id changes.
 */
package rs.brivirio.tiger.Models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import rs.brivirio.tiger.Common.DeviceInfo;

import unnamed.Checks;

@DatabaseTable
public class Preference extends Entity<Preference> {
    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private String deviceId;

    @DatabaseField
    private String key;

    @DatabaseField
    private String value;

    /**
     * All three arguments are required: after Checks.nullArgument reports, throw null raises a
     * NullPointerException. A device id of "self" is replaced with this device's id before the id
     * is built, so key "volume" on device "A1" gives id "volume@A1".
     */
    public Preference(String deviceId, String key, String value) {
        if (deviceId == null) {
            Checks.nullArgument("Device Id is null");
            throw null;
        }
        if (key == null) {
            Checks.nullArgument("Key is null");
            throw null;
        }
        if (value== null) {
            Checks.nullArgument("Value is null");
            throw null;
        }

        this.deviceId = deviceId.equals("self") ? new DeviceInfo().getDeviceId() : deviceId;
        this.key = key;
        this.value = value;

        generateId();
    }

    /**
     * No-argument constructor that ORMLite uses before filling fields by reflection; id stays null
     * until set.
     */
    public Preference(){
        super();
    }

    //region methods

    private void generateId(){
        this.id = this.key + "@" + this.deviceId;
    }

    //endregion

    //region getters

    public String getDeviceId() {
        return deviceId;
    }

    public String getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    //endregion

    //region setters

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        this.generateId();
    }

    /**
     * Assigns id directly without checking it against key and deviceId; a later setDeviceId
     * rebuilds it from them.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setValue(String value) {
        this.value = value;
    }

    //endregion


    //region helpers

    @Override
    public String toString() {
        String s = "";
        s += "id: "+ this.id +
                "\n" +
                "deviceId: "+ this.deviceId +
                "\n" +
                "key: "+ this.key +
                "\n" +
                "value: "+ this.value;
        return s;
    }

    //endregion
}
