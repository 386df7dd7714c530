package com.brivetor.android.extension.peripheral;

/**
 * Interface for monitoring changes to the peripheral state on the device.
 * 
 * <p>When a ELOPeripheralEventListener function is invoked with corresponding triggers.</p>
 * 
 */

public abstract class ELOPeripheralEventListener {
    /**
     * No-op defaults, so subclasses override only the events they handle.
     */
    public void onButtonKeyAction(int keyCode, int action) {};
    public void onBcrStateChange(int key, String info) {};
    public void onGpioStateChange(int gpio, String value) {};
}
