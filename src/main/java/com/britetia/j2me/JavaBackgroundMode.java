package com.britetia.j2me;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/*
* This is a public class that can not be instantiated,
* has been used to encapsulate static methods regarding J2ME background mode 
*
*/
public class JavaBackgroundMode {

    /**
     * Private so that no instance can be made outside this class; everything here is reached
     * through the static methods.
     */
    private JavaBackgroundMode() {
        // can not be instantiated
    }
    
    /**
    * This fucntion is used to detect whether this Java application is operating in background or foreground
    * @param midlet the application whose state is queried
    * @return boolean value, return false( this application is operating in foreground)
    *                        return true (this application is operating in background)
    */
    public static boolean isRunningInBackground(MIDlet midlet) {
        Displayable current = Display.getDisplay(midlet).getCurrent();
        return current == null || !current.isShown();
    }
    
     /**
     * Brings application to foreground. If Application is already running in foreground then
     * this function does nothing.
     * @param midlet
     */
    public static void bringToForeground(MIDlet midlet) {
        Display display = Display.getDisplay(midlet);
        if (isRunningInBackground(midlet) && display.getCurrent() != null) {
            display.setCurrent(display.getCurrent());
        }
    }
    
     /**
     * Sends the application to background. If application is already running in background
     * then this function will do nothing. 
     * @param midlet
     */
    public static void sendToBackground(MIDlet midlet) {
        if (!isRunningInBackground(midlet)) {
            // MIDP 2.0's request to be put in the background
            Display.getDisplay(midlet).setCurrent(null);
        }
    }
}
