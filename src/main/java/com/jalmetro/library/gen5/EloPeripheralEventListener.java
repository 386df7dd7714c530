package com.jalmetro.library.gen5;

/**
 * This is an event callback for peripherals in elo device.
 */
public interface EloPeripheralEventListener {

    /**
     * Each input interface pairs with the event id just below it. GPIO_IFACE_OUT has no matching
     * event id.
     */
    public static final String GPIO_IFACE_IN_1 = "gpio62";
    public static final int GPIO_INPUT_CHANGE_1 = 0x01;

    public static final String GPIO_IFACE_IN_2 = "extio2";
    public static final int GPIO_INPUT_CHANGE_2 = 0x02;
    public static final String GPIO_IFACE_OUT = "extio3";

    public static final String GPIO_CD_OPENED = "extio10";
    public static final int GPIO_CD_OPENED_ID = 0x0A;


    /**
     * The states 0x10 and 0x20 share no bits with the input ids 0x01, 0x02 and 0x0A, so an id
     * cannot be mistaken for a state.
     */
    public static final int GPIO_STATE_LOW = 0x10;
    public static final int GPIO_STATE_HIGH = 0x20;


    /**
     * The barcode states are single bits (1, 2, 4, 8), so they can be tested as flags.
     */
    public static final int BCR_STATE_DEVICE_CONNECTION = 0x01;

    public static final int BCR_STATE_DEVICE_DISCONNECTION = 0x02;

    public static final int BCR_STATE_DATA_RECEIVIED = 0x04;

    public static final int BCR_STATE_PIN_AUTO_DISABLE = 0x08;

    /**
     * To receive bcr state when there is a barcode scanner connectivity change.
     * @param state
     * @see EloPeripheralEventListener#BCR_STATE_DEVICE_CONNECTION
     * @see EloPeripheralEventListener#BCR_STATE_DEVICE_DISCONNECTION
     */
    public void onEvent(int state);
    
    /**
     * To receive gpio status when there is a GPIO input change.
     * @param gpioInput  gpio input id
     * @param inputState
     * @see EloPeripheralEventListener#GPIO_INPUT_CHANGE_1
     * @see EloPeripheralEventListener#GPIO_INPUT_CHANGE_2
     * @see EloPeripheralEventListener#GPIO_CD_OPENED_ID
     * @see EloPeripheralEventListener#GPIO_STATE_LOW
     * @see EloPeripheralEventListener#GPIO_STATE_HIGH
     */
    public void onEvent(int gpioInput, int inputState);

    /**
     * To receive barcode data.
     * @param bcrData : barcode data
     */
    public void onEvent(int state, String bcrData);

}
