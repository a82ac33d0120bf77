package com.britetia.j2me.sensorapi;

/**
 * The IdleListener interface provides service for receiving notification
 * of an  idle event, idle event is no significant motion detected by the clients
 * accelerometer for a specified time. 
 */
public interface IdleListener {

    /**
     * Called when idle event is received  by the client side
     */
    void onIdle();
}
