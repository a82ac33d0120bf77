package com.britetia.j2me;

/**
 * PlatformCallback interface is used to receive the asynchronous response for the request submitted by the 
 * PlatformRequest class.
 */

public interface PlatformCallback {

    /**
     * Specifies the error code for other errors
     */
    static final int ERROR_OTHER = -1;

    /**
     * Specifies the error code for requested service not supported
     */
    static final int ERROR_REQUEST_NOT_SUPPORTED = -2;

    /**
     * Specifies the error code for Service not ready
     */
    static final int ERROR_SERVICE_NOT_READY = -3;

    /**
     * Specifies the error code for request timed out
     */
    static final int ERROR_TIMED_OUT = -4;

    /**
     * Response call back from the platform for an asynchronous request
     * submitted by the application to platform
     * @param handle handle as returned by PlatformRequest.makePlatformRequest()
     * @param response response as returned by the platform service
     */
     void platformResponse(int handle, String response);
}
