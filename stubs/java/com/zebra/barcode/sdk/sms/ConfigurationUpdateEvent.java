// Stand-in for the Zebra Scanner Control SDK, which is not served: a configuration update event.
package com.zebra.barcode.sdk.sms;

public class ConfigurationUpdateEvent {
    private final String status;

    public ConfigurationUpdateEvent(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
