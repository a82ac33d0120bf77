package com.britetia.j2me;

/**
 * JavaBackgroundStatusCallback interface is used to receive the notification when the application has been
 * moved to background and back to foreground.
 * Application need to implement this interface in order to subscribe for the callback event. 
 */

public interface JavaBackgroundStatusCallback {

    /**
     * Invoked when the application is moved either to the foreground or to the background.
     *
     * @param backgroundFlag, if true application is running in the background, otherwise
     *                        it's running in the foreground
     */
    void backgroundEvent(boolean backgroundFlag);
}
