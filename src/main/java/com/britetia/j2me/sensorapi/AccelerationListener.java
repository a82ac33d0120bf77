package com.britetia.j2me.sensorapi;

/**
 * This interface provides the service for receiving acceleration notifications
 * at the specified time interval as supplied by another API that invokes this
 * Interface.
 */
public interface AccelerationListener {

    /**
     * Called when the acceleration is received at the specified Interval
     * @param accX the acceleration along X axis
     * @param accY the acceleration along Y axis
     * @param accZ the acceleration along Z axis
     */
    void accelerationReceived(int accX, int accY, int accZ);
}
