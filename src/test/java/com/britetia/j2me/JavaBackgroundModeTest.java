/*
 * Starts FormMIDlet in a headless emulator and checks two things. JavaBackgroundMode must report
 * the MIDlet in the background before it sets any screen. Within about five seconds, it must
 * report the MIDlet in the foreground once its Form is current.
 */
package com.britetia.j2me;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.app.Headless;

public class JavaBackgroundModeTest {

    /** Notes whether it runs in the background before it sets a screen, then shows a Form. */
    public static class FormMIDlet extends MIDlet {
        /**
         * Volatile because the test thread reads it while the emulator sets it. It is assigned
         * last in startApp, after the Form has been set.
         */
        static volatile FormMIDlet started;
        static boolean backgroundBeforeForm;

        protected void startApp() {
            backgroundBeforeForm = JavaBackgroundMode.isRunningInBackground(this);
            Display.getDisplay(this).setCurrent(new Form("form"));
            started = this;
        }

        protected void pauseApp() {
        }

        protected void destroyApp(boolean unconditional) {
        }
    }

    @Test
    public void aMidletIsInTheForegroundOnlyOnceItsFormIsShown() throws Exception {
        // Headless AWT lets the emulator run without a display.
        System.setProperty("java.awt.headless", "true");
        // The arguments keep the record store in memory and load the MIDlet through the system
        // class loader, so this nested class is found on the test classpath.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", FormMIDlet.class.getName()});
        assertTrue(FormMIDlet.backgroundBeforeForm);
        // Polls up to 100 times at 50 ms, about five seconds, because the switch to the foreground
        // after setCurrent need not be immediate.
        for (int i = 0; i < 100 && JavaBackgroundMode.isRunningInBackground(FormMIDlet.started); i++) {
            Thread.sleep(50);
        }
        assertFalse(JavaBackgroundMode.isRunningInBackground(FormMIDlet.started));
    }
}
