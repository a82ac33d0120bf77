package com.britetia.j2me.sensorapi;

/**
 * The ImpactListener interface provides service for receiving notification
 * of an  impact event done on the accelerometer, when the collision threshold
 * is exceeded in any axis of the device's axis and the action defined for that
 * collision threshold has been successfully taken.
 */
public interface ImpactListener {

    /**
     * Called when impact happens on the accelerometer and collision
     * threshold has been exceeded in any axis of the device's axis
     */
    void onImpact();
}
