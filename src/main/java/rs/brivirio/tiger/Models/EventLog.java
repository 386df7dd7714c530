/*
 * Bundles an event with device context for reporting. The constructor records the device type, a
 * fresh Identification and SoftwareEnvironment, and a new Event stamped now. toJson nests each
 * part's JSON under its own key, and a static method returns hardware statistics as JSON text.
 */
package rs.brivirio.tiger.Models;

import org.json.JSONException;
import org.json.JSONObject;

import rs.brivirio.tiger.Common.DeviceInfo;

import unnamed.AppLogger;
import unnamed.StringBuilderUtils;

public class EventLog {

	private static final String TAG = "EventLog";
	private String applicationType;
	private Identification identification;
	private Event event;
	private SoftwareEnvironment softwareEnvironment;

	public EventLog(String eventType, String payload) {
		super();

		// A new DeviceInfo is built for each log just to read the device type.
		this.applicationType = (new DeviceInfo()).getDeviceType();

		this.identification = new Identification();

		this.event = new Event(eventType, payload);

		this.softwareEnvironment = new SoftwareEnvironment();
	}

	/**
	 * Returns the hardware statistics JSON as a string. If building or serializing it throws, the
	 * error is logged and an empty string is returned.
	 */
	public static String getHardwareStatistics() {
		try {
			return new HardwareStatistics().toJson().toString();
		} catch (Exception e) {
			AppLogger.logError(TAG,
					StringBuilderUtils.buildWithException(e, new StringBuilder("Exception  : ")));
			return "";
		}
	}

	/**
	 * Delegates to Event, so a log counts as old when its event time is a day or more from now or
	 * cannot be parsed.
	 */
	public boolean isOldEvent() {
		return event.isOldEvent();
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();

		json.put("application_type", applicationType);

		json.put("identification", identification.toJson());

		json.put("event", event.toJson());

		json.put("software_environment", softwareEnvironment.toJson());

		return json;
	}

	@Override
	public String toString() {
		return "EventLog{" + "applicationType='" + applicationType + '\''
				+ ", identification=" + identification + ", event=" + event
				+ ", softwareEnvironment=" + softwareEnvironment + '}';
	}

}
