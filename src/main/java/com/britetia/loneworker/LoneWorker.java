package com.britetia.loneworker;

/**
 * LoneWorker is the entry point for an application to set/get the lone worker
 * configuration, definitions and mode of the device.
 * An instance is acquired through getInstance().
 */
public abstract class LoneWorker {

    /**
     * Returns a new LoneWorker that reaches the device through the platform service.
     */
    public static LoneWorker getInstance() {
        return new LoneWorkerNativeImplementation();
    }

    /**
     * Gets the value of the configuration parameter configparam, or the response code of the service.
     */
    public abstract int getConfiguration(String configparam);

    /**
     * Gets the enumerated value of the configuration parameter fact, or the response code of the service.
     */
    public abstract int getDefinition(String fact);

    /**
     * Gets the current mode of the device, or the response code of the service.
     */
    public abstract int getMode();

    /**
     * Sets a configuration parameter given as name=value; returns the response code of the service.
     */
    public abstract int setConfiguration(String config_param);

    /**
     * Sets the mode of the device; returns the response code of the service.
     */
    public abstract int setMode(int mode);
}
