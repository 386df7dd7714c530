// Stand-in for the Elo device's "oem_zbcr" system service (Zebra barcode reader), which is not served.
// A host registers it with ServiceManager.addService("oem_zbcr", ZebraBCRServiceStandIn.get()).
// deliver(String) plays a scan: while the reader is open and decoding, every registered listener gets the code.
// Profiles are kept by name with their enabled flag; the calls the app never makes answer as a reader with
// nothing configured would (BCR_ERROR -1, null, false).
package android.elo.zbcr;

import android.os.Bundle;
import android.os.RemoteException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * startDecode fails until open() has run, and release() clears both the open and decoding flags,
 * so after a release deliver reaches no listener until open and startDecode run again. deliver
 * copies the listener list while holding the lock and calls the listeners after releasing it,
 * passing the UTF-8 byte count as both lengths.
 */
public final class ZebraBCRServiceStandIn extends IZebraBCRService.Stub {
    private static final int BCR_ERROR = -1;
    private static final int BCR_SUCCESS = 0;
    private static ZebraBCRServiceStandIn instance;

    private final List<IZebraBCRServiceListener> listeners = new ArrayList<>();
    private final Map<String, Boolean> profiles = new LinkedHashMap<>();
    private boolean open;
    private boolean decoding;
    private int inputMode;

    private ZebraBCRServiceStandIn() {
        profiles.put("Default", false);
        profiles.put("RFID", false);
    }

    public static synchronized ZebraBCRServiceStandIn get() {
        if (instance == null) {
            instance = new ZebraBCRServiceStandIn();
        }
        return instance;
    }

    /**
     * Plays one scan of the given code; returns how many listeners received it.
     */
    public static int deliver(String code) throws RemoteException {
        ZebraBCRServiceStandIn service = get();
        List<IZebraBCRServiceListener> targets;
        synchronized (service) {
            if (!service.open || !service.decoding) {
                return 0;
            }
            targets = new ArrayList<>(service.listeners);
        }
        byte[] data = code.getBytes(StandardCharsets.UTF_8);
        for (IZebraBCRServiceListener listener : targets) {
            listener.onDecodeComplete(data.length, data.length, data);
        }
        return targets.size();
    }

    @Override public synchronized boolean open() { open = true; return true; }
    @Override public synchronized void release() { open = false; decoding = false; }
    @Override public synchronized int startDecode(int timeout) { if (!open) return BCR_ERROR; decoding = true; return BCR_SUCCESS; }
    @Override public synchronized void stopDecode() { decoding = false; }
    @Override public byte[] getLastDecImage() { return null; }
    @Override public int updateFW(String file) { return BCR_ERROR; }
    @Override public int setParameter(int key, int value) { return BCR_ERROR; }
    @Override public int getParameter(int key) { return BCR_ERROR; }
    @Override public synchronized void setInputMode(int mode) { inputMode = mode; }
    @Override public synchronized int getInputMode() { return inputMode; }
    @Override public synchronized int addNewScanProfile(String profile) { return profiles.putIfAbsent(profile, false) == null ? BCR_SUCCESS : BCR_ERROR; }
    @Override public synchronized int copyScanProfile(String oldName, String newName) { if (!profiles.containsKey(oldName)) return BCR_ERROR; profiles.put(newName, profiles.get(oldName)); return BCR_SUCCESS; }
    @Override public synchronized void deleteScanProfile(String profile) { profiles.remove(profile); }
    @Override public void enableScanButton(String profile, int button, boolean enable) { }
    @Override public synchronized int rename(String newName, String oldName) { if (!profiles.containsKey(oldName)) return BCR_ERROR; profiles.put(newName, profiles.remove(oldName)); return BCR_SUCCESS; }
    @Override public synchronized void enableProfile(String profileName, boolean enabled) { if (profiles.containsKey(profileName)) profiles.put(profileName, enabled); }
    @Override public Bundle getProfileByName(String profileName) { return null; }
    @Override public synchronized String[] getAllScanProfiles() { return profiles.keySet().toArray(new String[0]); }
    @Override public void enableDecoder(String profileName, boolean enable) { }
    @Override public void enableCodeFormat(String profileName, String format, boolean enable) { }
    @Override public void enableOutputMode(String profileName, int mode, boolean enable) { }
    @Override public void setScannerParam(String profileName, int paramNumber, int value) { }
    @Override public void removeScannerParam(String profileName, int paramNumber) { }
    @Override public void resetCodeFormatToDefault(String profileName) { }
    @Override public void setOutputFormat(String profileName, int codeFormatId, String format, boolean enable) { }
    @Override public int exportScanProfile(String profileName, String pathName) { return BCR_ERROR; }
    @Override public int importScanProfile(String fileName) { return BCR_ERROR; }
    @Override public boolean isProfileAppliedToApp(String packageName, String scanProfile) { return false; }
    @Override public void applyProfileToApp(String profileName, String packageName, boolean enabled) { }
    @Override public boolean isLeftTriggerButtonEnabled(String scanProfileName) { return true; }
    @Override public boolean isRightTriggerButtonEnabled(String scanProfileName) { return true; }
    @Override public synchronized void registerListener(IZebraBCRServiceListener listener) { if (!listeners.contains(listener)) listeners.add(listener); }
    @Override public synchronized void unregisterListener(IZebraBCRServiceListener listener) { listeners.remove(listener); }
}
