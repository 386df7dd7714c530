// Stand-in for the SMDT SDK's NetworkInfoData parcel, which is not served: the network settings the
// service reports; SmdtManager reads the address.
package android.app.smdt;

public class NetworkInfoData {
    private final String ip;

    public NetworkInfoData(String ip) {
        this.ip = ip;
    }

    public String getIp() {
        return ip;
    }
}
