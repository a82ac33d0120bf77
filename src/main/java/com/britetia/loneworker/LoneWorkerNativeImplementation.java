package com.britetia.loneworker;

import com.britetia.j2me.PlatformRequest;

/**
 * Provides services to set/get the lone worker defined functionality.
 */
class LoneWorkerNativeImplementation extends LoneWorker {

    /**
     * A constructor, which is to be called by the class LoneWorker
     */
    protected LoneWorkerNativeImplementation() {
    }
    /**
     * Prefixes ending in '|' have the caller's argument appended. GET_MODE is sent as is.
     */
    private final static String GET_CONFIG = "LWA|GetConfig|";
    private final static String GET_FACT = "LWA|GetFact|";
    private final static String SET_CONFIG = "LWA|SetConfig|";
    private final static String GET_MODE = "LWA|GetMode";
    private final static String SET_MODE = "LWA|SetMode|";
    int responceCode;

  /** 
   * This library interface is decollated from a Platform callback. This
   * Interface is used to set/get the config parameter to/from the device.
   * configparam This parameter holds the Configuration parameter name that
   * needs to be set/get on the device.
   */
  public int getConfiguration(String configparam) {
    String reply;
    int code;
    try {
        //Makes the platform request with the help of the client defined datatype
        reply = PlatformRequest.makeSynchronousPlatformRequest(GET_CONFIG + configparam, 10);
        // 500 is kept when the reply is not an integer, including a null reply. A configuration
        // value of 500 cannot be told apart from this.
        code = 500;
        try {
            code = Integer.parseInt(reply);
        } catch (Exception e) {
        }
    } catch (Exception e) {
        // 999 only when the request itself throws.
        code = 999;
    }

    /**
     * Returns  either the response code for a service or the configuration value( in case of success)
     */
    return code;
  }

  /** 
   * This library interface is decollated from a Platform callback. This
   * Interface is used to set/get the config parameter(Configuration parameter
   * whose value needs to fetched as an enumeration) to/from the device.
   * fact This parameter holds the Configuration parameter name who's
   * enumarated value needs to be fetched.
   */
  public int getDefinition(String fact) {

    String reply;
    //Makes the platform request with the help of the client defined datatype
    reply = PlatformRequest.makeSynchronousPlatformRequest(GET_FACT + fact, 10);
    // There is no outer catch here, so an exception from the request reaches the caller.
    int code = 500;
    try {
        code = Integer.parseInt(reply);
    } catch (Exception e) {
    }
    /**
     * Returns  either the response code for a service or the configuration value( in case of success)
     */
    return code;
  }

  /** 
   * This library interface is decollated from a Platform callback. This
   * Interface is used to set/get the current mode of the device.
   */
  public int getMode() {
    String mode;
    //Makes the platform request with the help of the client defined datatype
    mode = PlatformRequest.makeSynchronousPlatformRequest(GET_MODE, 10);
    int code = 500;
    try {
        // The first three characters are the response code. Any code other than 200 is returned as
        // is.
        int responseCode = Integer.parseInt(mode.substring(0, 3));
        if (responseCode != 200) {
            return responseCode;
        }
        // On 200 the mode is the last single character, so only modes 0 to 9 can be read. A reply
        // shorter than three characters gives 500.
        code = Integer.parseInt(mode.substring(mode.length() - 1));
    } catch (Exception e) {
    }
    /**
     * Returns  either the response code for a service or the mode value( in case of success)
     */
    return code;
  }

  public synchronized int setConfiguration(String config_param) {

    String reply;
    // The field holds 500 until a reply is parsed, and keeps the last result between calls.
    this.responceCode = 500;
    //Makes the platform request with the help of the client defined datatype
    synchronized (new Object()) {
        reply = PlatformRequest.makeSynchronousPlatformRequest(SET_CONFIG + config_param, 10);
    }
    try {
        // Only the three-character prefix is parsed; the rest of the reply is ignored.
        this.responceCode = Integer.parseInt(reply.substring(0, 3));
    } catch (Exception e) {
    }
    /**
     * Returns the response code for a service for success or failure
     */
    return this.responceCode;
  }

  public int setMode(int mode) {
    String reply;
    //Makes the platform request with the help of the client defined datatype
    reply = PlatformRequest.makeSynchronousPlatformRequest(SET_MODE + mode, 10);
    int code = 500;
    try {
        // The whole reply must be an integer, unlike getMode and setConfiguration, which read a
        // three-character prefix.
        code = Integer.parseInt(reply);
    } catch (Exception e) {
    }
    return code;
  }
}
