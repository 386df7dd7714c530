package com.brivetor.android.extension.partition;

/**
 * Callback interface for monitoring changes to the partition result on the device.
 */
public abstract class ELOPartitionEventListener {

    /**
     * Both callbacks default to no-ops, so subclasses override only the ones they need.
     */
    public void onPartitionReadDone(int Result, byte[] data) {};

    public void onPartitionWriteDone(int Result) {};

}
