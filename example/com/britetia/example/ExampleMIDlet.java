/*
 * Shows the library in use from a MIDlet. startApp opens an Accelerometer and registers this
 * object for all five kinds of sensor callback, each of which just prints what it gets. It then
 * sets and reads back a lone-worker configuration value and the mode, printing each result. It
 * also prints whether the MIDlet is in the background before and after a Form becomes the current
 * screen. A separate thread ends the MIDlet about 7.5 seconds later: it calls destroyApp, which
 * passes null for each listener and closes the accelerometer, and then calls notifyDestroyed.
 */
package com.britetia.example;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import com.britetia.j2me.JavaBackgroundMode;
import com.britetia.j2me.sensorapi.AccelerationListener;
import com.britetia.j2me.sensorapi.Accelerometer;
import com.britetia.j2me.sensorapi.FreeFallListener;
import com.britetia.j2me.sensorapi.IdleListener;
import com.britetia.j2me.sensorapi.ImpactListener;
import com.britetia.j2me.sensorapi.TiltListener;
import com.britetia.loneworker.LoneWorker;

/**
 * An example MIDlet that uses the library as an application would: it prints acceleration samples
 * and tilt, idle, free-fall and impact events, sets and reads back a lone-worker configuration value
 * and the mode, shows a Form, and ends itself after some seconds.
 */
public class ExampleMIDlet extends MIDlet implements AccelerationListener, TiltListener, IdleListener,
        FreeFallListener, ImpactListener {

    /**
     * Set only in startApp and dereferenced in destroyApp, so startApp must have run before
     * destroyApp is called.
     */
    private Accelerometer accelerometer;

    protected void startApp() {
        accelerometer = new Accelerometer();
        // One object serves as every listener, so all callbacks below print to the same output.
        accelerometer.setAccelerationListener(this, 1000);
        accelerometer.setTiltListener(this, Accelerometer.TILT_Z, 10, 1000);
        accelerometer.setIdleListener(this, 5, 1000);
        // AccelerometerTest shows that both numbers are sent unchanged in the FreeFall Register
        // request to the platform.
        accelerometer.setFreeFallListener(this, 10, 300);
        accelerometer.setImpactListener(this, 100, 1000);

        LoneWorker loneWorker = LoneWorker.getInstance();
        // The argument takes the form name=value, and the printed number is the service's response
        // code.
        System.out.println("setConfiguration(checkInterval=30): " + loneWorker.setConfiguration("checkInterval=30"));
        System.out.println("getConfiguration(checkInterval): " + loneWorker.getConfiguration("checkInterval"));
        // setMode returns a response code, not the mode; getMode on the next line reads the mode
        // back.
        System.out.println("setMode(2): " + loneWorker.setMode(2));
        System.out.println("getMode(): " + loneWorker.getMode());

        // Checked before any screen is set; JavaBackgroundModeTest expects true at this point.
        System.out.println("in background before the form: " + JavaBackgroundMode.isRunningInBackground(this));
        Display.getDisplay(this).setCurrent(new Form("Lone worker"));
        new Thread() {
            public void run() {
                try {
                    // The half-second pause gives the Form set above a chance to become current
                    // before the second check.
                    Thread.sleep(500);
                    System.out.println("in background with the form: " + JavaBackgroundMode.isRunningInBackground(ExampleMIDlet.this));
                    Thread.sleep(7000);
                } catch (InterruptedException e) {
                }
                // Runs even if a sleep is interrupted, because the catch is empty. In MIDP,
                // notifyDestroyed does not call destroyApp, so the MIDlet calls destroyApp itself
                // first.
                destroyApp(true);
                notifyDestroyed();
            }
        }.start();
    }

    /**
     * Nothing is released on pause, so the listeners stay registered while the MIDlet is paused.
     */
    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        // Zero is passed instead of any placeholder, because AccelerometerTest shows a negative
        // value is rejected even with a null listener.
        accelerometer.setAccelerationListener(null, 0);
        // The tilt direction must still be a valid one when removing, so TILT_Z is passed again.
        accelerometer.setTiltListener(null, Accelerometer.TILT_Z, 0, 0);
        accelerometer.setIdleListener(null, 0, 0);
        accelerometer.setFreeFallListener(null, 0, 0);
        accelerometer.setImpactListener(null, 0, 0);
        accelerometer.close();
        System.out.println("listeners removed, accelerometer closed");
    }

    public void accelerationReceived(int accX, int accY, int accZ) {
        System.out.println("acceleration x=" + accX + " y=" + accY + " z=" + accZ);
    }

    public void onTilt() {
        System.out.println("tilt");
    }

    public void onIdle() {
        System.out.println("idle");
    }

    public void onFreeFall() {
        System.out.println("free fall");
    }

    public void onImpact() {
        System.out.println("impact");
    }
}
