/*
 * Holds one logged event: a type, a free-form payload, a time as text, and the default time zone
 * ID at construction. toJson turns it into a JSON object with snake_case keys. EventLog wraps it
 * and uses isOldEvent to tell whether the event is a day or more away from now.
 */
package rs.brivirio.tiger.Models;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppLogger;
import unnamed.StringBuilderUtils;

class Event {

	private String eventType;

	private String payload;

	private String eventTime;
	private String eventTimeZone;

	public Event(String eventType, String payload) {
		super();
		this.eventType = eventType;
		this.payload = payload;
		// Whole seconds since the epoch, stored as text, so isOldEvent can parse it back with
		// Long.parseLong.
		this.eventTime = Long.toString(System.currentTimeMillis() / 1000);
		this.eventTimeZone = Calendar.getInstance().getTimeZone().getID();
	}

	/**
	 * eventTime is kept as given, so isOldEvent only works if it is a decimal count of seconds.
	 * The time zone is still the current default, not one tied to that time.
	 */
	public Event(String eventType, String eventTime, String payload) {

		this.eventType = eventType;
		this.eventTime = eventTime;
		this.payload = payload;
		this.eventTimeZone = Calendar.getInstance().getTimeZone().getID();
	}

	public boolean isOldEvent() {
		try {
			// older than one day (86400 seconds)
			if (Math.abs((System.currentTimeMillis() / 1000)
					- Long.parseLong(eventTime)) < 86400L) {
				return false;
			}
		} catch (Exception e) {
			AppLogger.logError("Event", StringBuilderUtils.buildWithException(e,
					new StringBuilder(
							"Exception occurred while comparing event dates : ")));
		}
		return true;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();

		json.put("event_type", eventType);

		json.put("event_time", eventTime);
		json.put("payload", payload);
		json.put("event_timezone", eventTimeZone);

		return json;
	}

	@Override
	public String toString() {
		return StringBuilderUtils.buildWithSuffix(
				new StringBuilder("Event{eventType='").append(eventType)
						.append('\'').append(", eventTime='").append(eventTime)
						.append('\'').append(", payload='").append(payload)
						.append('\'').append(", eventTimeZone='"),
				eventTimeZone, "'}");
	}

}
