package com.britetia.j2me.sensorapi;

/**
 *The FreeFallListener interface provides service for receiving notification
 * of free fall event detected by the client's accelerometer device.
 */
public interface FreeFallListener {

    /**
     * A callback method, that is called when a Free Fall is detected and
     * the application needs to do the appropriate action to handle the
     * Free Fall event
     */
    void onFreeFall();
}
