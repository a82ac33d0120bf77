package com.britetia.j2me.sensorapi;

/**
 * The TiltListener interface provides the service for receiving notification
 * when the tilt the specified direction has crossed the defined threshold.
 */
public interface TiltListener {

    /**
     * Called when the tilt has crossed the given threshold
     */
    void onTilt();
}
