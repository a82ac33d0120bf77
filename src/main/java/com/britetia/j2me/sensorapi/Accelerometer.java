package com.britetia.j2me.sensorapi;

import com.britetia.j2me.PlatformCallback;
import com.britetia.j2me.PlatformRequest;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A Class Accelerometer is the entry point for an application to access the
 * services like to set a Acceleration listener and get notifications for accelerations
 * at the specified interval,and to receive estimation of orientation of the device,
 * and to set a free fall listener and impact listener based on the specified thresholds and
 * callbacks will be received accordingly,and to set the idle listener and to receive
 * callback when there is no significant motion of the device after a specified time interval.
 * The Accelerometer is acquired by creating a new Accelerometer instance.
 */
public class Accelerometer {

    /**
     * A private class AccelerationListenerForTiltDetection which implements the
     * AccelerationListener Intrface and used for
     * detecting the tilt events based on the threshold provided by the application
     * and in the specified direction defined by the application
     */
    private class AccelerationListenerForTiltDetection implements AccelerationListener {

        private int threshold;
        private int direction;
        /**
         * Counts consecutive samples outside the band. Any sample inside the band resets it.
         */
        private int tiltDetectionCounter = 0;

        /* Constructor of AccelerationListenerForTiltDetection class 
         * @param threshold the specified threshold to detect the tilt
         * @param direction the tilt direction, TILT_X or TILT_Y or TILT_Z 
         */
        public AccelerationListenerForTiltDetection(int threshold, int direction) {
            this.threshold = threshold;
            this.direction = direction;
        }

        public void accelerationReceived(int accX, int accY, int accZ) {
            int acc = 0;
            // Any value other than 0 or 1 reads Z. setTiltListener only lets 0, 1 or 2 through.
            if (direction == TILT_X) {
                acc = accX;
            } else if (direction == TILT_Y) {
                acc = accY;
            } else {
                acc = accZ;
            }
            // In band when acc is non-negative and at least 64 - threshold. Example: threshold 10
            // keeps 54 and above, including values over 64. 53 or any negative value counts as out
            // of band.
            if (acc >= 0 && 64 - acc <= threshold) {
                tiltDetectionCounter = 0;
            } else {
                tiltDetectionCounter++;
                // Fires on the fifth consecutive out-of-band sample and then starts counting
                // again. Example: a period of 250 ms fires about 1000 ms after the first such
                // sample.
                if (tiltDetectionCounter > 4) {
                    tiltDetectionCounter = 0;
                    if (tiltListener != null) {
                        tiltListener.onTilt();
                    }
                }
            }
        }
    }

    /**
     * A private class AccelerationListenerForIdleDetection which implements
     * by the AccelerationListener Interface and used for
     * detecting the Idle Events based on the threshold and time interval provided
     * by the application
     */
    private class AccelerationListenerForIdleDetection implements AccelerationListener {

        private int threshold;
        private int[] accValues;
        private int idleDetectionCounter = 0;

        /* Constructor of AccelerationListenerForIdleDetection class 
         * @param threshold the specified threshold to detect the idle state of the device 
         */
        public AccelerationListenerForIdleDetection(int threshold) {
            // Starts at 0,0,0, so the first sample is compared against zero on every axis.
            this.accValues = new int[3];
            this.threshold = threshold;
        }

        public void accelerationReceived(int accX, int accY, int accZ) {
            // Strict comparison on all three axes. A threshold of 0 can never count as still,
            // because an absolute difference is never below 0.
            if (Math.abs(accX - accValues[0]) < threshold && Math.abs(accY - accValues[1]) < threshold && Math.abs(accZ - accValues[2]) < threshold) {
                idleDetectionCounter++;
                // Fires on the fifth consecutive still sample, then counts again from zero.
                if (idleDetectionCounter > 4) {
                    if (idleListner != null) {
                        idleListner.onIdle();
                    }
                    idleDetectionCounter = 0; //reset the counter		 
                }
            } else {
                idleDetectionCounter = 0; //reset the counter		 
            }
            // Always stores the latest sample, so each comparison is with the previous sample
            // only. A slow drift smaller than threshold per step still counts as idle.
            accValues[0] = accX;
            accValues[1] = accY;
            accValues[2] = accZ;
        }
    }

    /**
     *  A private static class AccelerationTask that implements the abstarct
     *  TimerTask having a task defined in its run() method, which gets the current
     *  acceleration values of the device through a synchronous request made with the
     *  PlatformRequest class and invokes the registered AccelerationListener's
     *  method accelerationReceived with these acceleration values
     */
    private static class AccelerationTask extends TimerTask {
        private AccelerationListener accListener;
        /**
         * Used only to reach the GET_ACCELERATION request string.
         */
        private final Accelerometer accelerometer;

        /* Constructor of AccelerationTask class 
         * @param accelerometer the owning Accelerometer instance
         * @param accListener the application AccelerationListener instance
         */
        AccelerationTask(Accelerometer accelerometer, AccelerationListener accListener) {
            this.accelerometer = accelerometer;
            this.accListener = accListener;
        }

        public void run() {

            String acc = PlatformRequest.makeSynchronousPlatformRequest(accelerometer.GET_ACCELERATION, 10);

            // Expects three '=' signs, with exactly one character between each value and the next
            // '='. The last value runs to the end of the string. Example: "X=12Y=-3Z=64" gives 12,
            // -3 and 64.
            int index1 = acc.indexOf('=');
            int index2 = acc.indexOf('=', index1 + 1);
            int index3 = acc.indexOf('=', index2 + 1);

            // The end index is index2 - 1 and is exclusive, which drops the single character
            // before the next '='.
            int accXVal = Integer.parseInt(acc.substring(index1 + 1, index2 - 1));
            int accYVal = Integer.parseInt(acc.substring(index2 + 1, index3 - 1));
            int accZVal = Integer.parseInt(acc.substring(index3 + 1, acc.length()));
            // An exception above escapes run(). java.util.Timer then ends its thread, and this
            // listener gets no further samples.
            accListener.accelerationReceived(accXVal, accYVal, accZVal);
        }
    }

    /**
     * A private class FreeFallCallback which implements by the PlatformCallback
     * Interface and used to receive the asynchrounous response from the platform
     * when there is a free fall detected on the device
     */
    private class FreeFallCallback implements PlatformCallback {

        /**
         * invoked when there is free fall requested on the accelerometer and
         * the platform calls this method when the free fall is detected on the device
         */
        public void platformResponse(int handle, String response) {
            //Notify the callback method 
            if (freeFallListner != null) {
                // Reads the current field, so a listener replaced after registration gets the
                // later events. The null check covers a listener cleared by
                // setFreeFallListener(null).
                freeFallListner.onFreeFall();
            }
        }
    }

    /**
     * A private class ImpactCallback which implements by the PlatformCallback
     * Interface and used to receive the asynchrounous response from the platform
     * when there is a impact detected on the device
     */
    private class ImpactCallback implements PlatformCallback {

        /**
         * invoked when there is impact detected on the accelerometer and
         * the platform calls this method when the impact is detected on the device
         */
        public void platformResponse(int handle, String response) {
            if (impactListner != null) {
                // Handle and response are ignored; every response is reported as one impact.
                impactListner.onImpact();
            }
        }
    }
    //the instance of Impact Listener
    private ImpactListener impactListner;
    //the instance of Impact Request to pass to the Platform
    private PlatformRequest impactReq = null;
    //the instance of AccelerationListener
    private AccelerationListener accelerationListner;
    //the instance of free fall Listener
    private FreeFallListener freeFallListner;
    //the instance of FreeFall Request to pass to the Platform
    private PlatformRequest freeFallReq = null;
    //the instance of Idle Listener
    private IdleListener idleListner;
    //the instances of TiltListener
    private TiltListener tiltListener;
    //A Timer object for TiltListener which runs a task schedued for every time interval
    private Timer tiltDetectionTimer;
    //A Timer object for idle listener which runs a task schedued for every time interval
    private Timer idleDetectionTimer;
    //A Timer object for acceleration listener which runs a task schedued for every time interval
    private Timer accelerationTimer;
    //Sequence that needs to be used to open the accelerometer
    //Note: String value depends on the Service Provider
    private final String OPEN = "ACC|Open";
    //Sequence that needs to be used to close the accelerometer
    //Note: String value depends on the Platform
    private final String CLOSE = "ACC|Close";
    //Sequence to set the Acceleration Listener with the Acc values given by the Service Provider
    //Note: String value depends on the Platform
    private final String REGISTER = "ACC|Register";
    //Sequence to remove the Acceleration Listener with the Acc values given by the Service Provider
    //Note: String value depends on the Platform
    private final String UNREGISTER = "ACC|Unregister";
    //Sequence to get the currently provided acceleration values
    //Note: String value depends on the Platform
    private final String GET_ACCELERATION = "ACC|Acceleration";
    //Sequence to register the impact event with the Acc values given by the Service Provider
    //Note: String value depends on the Platform
    private final String REGISTER_IMPACT = "ACC|Register|Impact";
    //Sequence to register the free fall event with the Acc values given by the Service Provider
    //Note: String value depends on the Platform
    private final String REGISTER_FREEFALL = "ACC|Register|FreeFall";
    //Sequence to unregister the impact event with the Acc values given by the Service Provider
    //Note: String value depends on the Platform
    private final String UNREGISTER_IMPACT = "ACC|Unregister|Impact";
    //Sequence to unregister the free fall event with the Acc values given by the Service Provider
    //Note: String value depends on the Platform
    private final String UNREGISTER_FREEFALL = "ACC|Unregister|FreeFall";
    // to keep track of the no. of calls received to open the Accelerometer
    private static int openCount = 0;
    // set by the first close of this instance, so a second close does not count again
    private boolean closed = false;
    //X-axis value for TiltListener
    public static final int TILT_X = 0;
    //Y-axis value for TiltListener
    public static final int TILT_Y = 1;
    //Z-axis value for TiltListener
    public static final int TILT_Z = 2;

     
    /**
     * This is the only constructor, and used to open the accelerometer device by
     * sending the intended request to the Platform
     */
    public Accelerometer() {
        // openCount is static and shared by all instances, so only the first instance sends OPEN.
        synchronized (Accelerometer.class) {
            if (openCount == 0) {
                PlatformRequest.makeSynchronousPlatformRequest(OPEN, 1);
            }
            openCount++;
        }
    }

    /**
     *  A method close is used to close the accelerometer by sending the intended
     *  request to the Platform
     */
    public synchronized void close() {
        //stop this instance's timers and unregister its free fall and impact events
        setAccelerationListener(null, 0);
        setIdleListener(null, 0, 0);
        setTiltListener(null, TILT_X, 0, 0);
        setFreeFallListener(null, 0, 0);
        setImpactListener(null, 0, 0);
        synchronized (Accelerometer.class) {
            if (closed) {
                return;
            }
            closed = true;
            openCount--;
            // CLOSE is sent only when the count returns to exactly zero.
            if (openCount == 0) {
                PlatformRequest.makeSynchronousPlatformRequest(CLOSE, 1);
            }
        }
    }

    /** A method setAccelerationListener schedules the timer based on the timeInterval
     * specified for notification.
     * @param accListner the AccelerationListener object
     * @param timeInterval  the time interval on which the Acceleration values
     *                      received through the specified Listener
     * @throws IllegalArgumentException  if timeInterval is less than 0
     * @see     AccelerationListener
     */
    public void setAccelerationListener(AccelerationListener accListner, long timeInterval) {
        if (timeInterval < 0) {
            throw new IllegalArgumentException("Time must not be negative");
        }
        this.accelerationListner = accListner;
        //cancel the Acceleration timer if it exists, so that only the latest listener gets samples
        if (accelerationTimer != null) {
            accelerationTimer.cancel();
        }
        if (accListner != null) {
            accelerationTimer = new Timer();
            //Note:The AccelerationTask will get the acceleration values through a synchronous
            //request and invoke the received acceleration values through callback between
            //the specified time intervals in accordance to the timeInterval value of the timer
            accelerationTimer.schedule(new AccelerationTask(this, accelerationListner), 0, Math.max(timeInterval, 1));
        }
    }

    /** A method setFreeFallListener made a request through PlatformRequest to the
     * Service Provider for receiving callback when there is a freefall
     * specified by timeInterval and threshold
     * @param freeFallListner the FreeFallListener object
     * @param threshold the specified threshold value to detect the freeFall 
     * @param timeInterval the specified time interval to detect the freeFall
     * @see     FreeFallListener
     */
    public void setFreeFallListener(FreeFallListener freeFallListner, int threshold, long timeInterval) {
        if (timeInterval < 0 || threshold < 0) {
            throw new IllegalArgumentException("Negative time or threshold");
        }
        this.freeFallListner = freeFallListner;
        if (freeFallListner == null) {
            if (freeFallReq != null) {
                // UNREGISTER is sent only if a registration request exists.
                freeFallReq.makePlatformRequest(UNREGISTER_FREEFALL);
            }
            // Dropping the request means the next registration creates a new PlatformRequest with
            // a new callback.
            freeFallReq = null;
        } else {
            //Create a platform request with FreeFall call back class incase if the request is not intialized already
            if (freeFallReq == null) {
                // The same request is reused when registering again, for example to change
                // threshold or timeInterval.
                freeFallReq = new PlatformRequest(new FreeFallCallback());
            }
            //Submit the FreeFall platform request to the service provider with the specified threshold and timeinterval values
            freeFallReq.makePlatformRequest(REGISTER_FREEFALL + "|" + threshold + "|" + timeInterval);
        }
    }

    /**
     * A method setImpactListener made a request through PlatformRequest to the
     * Service Provider for receiving callback when there is a impact
     * specified by timeInterval and threshold
     * @param impactListner the ImpactListener object
     * @param threshold the specified threshold value to detect the impact
     * @param timeInterval the specified time interval to detect the impact
     * @see     ImpactListener
     */
    public void setImpactListener(ImpactListener impactListner, int threshold, long timeInterval) {
        if (timeInterval < 0 || threshold < 0) {
            throw new IllegalArgumentException("Negative time or threshold");
        }
        this.impactListner = impactListner;
        if (impactListner == null) {
            if (impactReq != null) {
                impactReq.makePlatformRequest(UNREGISTER_IMPACT);
            }
            impactReq = null;
        } else {
            //create a platform request with impact call back class incase if the request is not intialized already
            if (impactReq == null) {
                impactReq = new PlatformRequest(new ImpactCallback());
            }
            //Submit the impact request to the service provider with the specified threshold and timeinterval values
            impactReq.makePlatformRequest(REGISTER_IMPACT + "|" + threshold + "|" + timeInterval);
        }
    }

    /** A method setIdleListener schedules the Timer with timeInterval specified for notification.
     * After the timeInterval specified when there is no
     * significant motion(specified by threshold) detected or reported by the
     * accelerometer then the listener is notified using IdleListener callback method.
     * @param idleLsnr the idle listener object
     * @param threshold the threshold value used for detecting it as a no significant motion or idle
     * @param timeInterval  time interval used to detect the no significant motion
     * @throws  IllegalArgumentException if timeInterval or threshold is less than 0
     * @see     IdleListener
     */
    public void setIdleListener(IdleListener idleLsnr, int threshold, long timeInterval) {
        if (timeInterval < 0 || threshold < 0) {
            throw new IllegalArgumentException("Negative time or threshold");
        }
        this.idleListner = idleLsnr;

        //cancel the Idle timer if is exist in order to rescheduler the timer
        //especially used when timeInterval value is changed
        if (idleDetectionTimer != null) {
            // Cancelled before the null check, so passing null stops idle detection.
            idleDetectionTimer.cancel();
        }
        if (this.idleListner == null) {
            return;
        }

        idleDetectionTimer = new Timer();
        //Note:The AccelerationTask will get the acceleration values through a synchronous
        //request and invoke the received acceleration values through callback between
        //the specified time intervals in accordance to the timeInterval value of the timer
        idleDetectionTimer.schedule(new AccelerationTask(this, new AccelerationListenerForIdleDetection(threshold)), 0, Math.max(timeInterval / 4, 1));

    }

    /** A method setTiltListener schedules the Timer with timeInterval specified for notification.
     * After time interval specified if the acceleration value exceeding the
     * threshold in the X or Y or Z axis the listner will be notified using
     * the onTilt method of the listener interface
     * @param tiltLsnr the TiltListener object
     * @param tiltDirection the tilt direction, TILT_X or TILT_Y or TILT_Z
     * @param threshold the threshold value used for the tilt detection
     * @param timeInterval  the time interval used for the tilt detection
     * @throws IllegalArgumentException if timeInterval or threshold is less than 0 or
     *      if tilt direction is not provided in the Tilt direction is should be 0 or 1 or 2
     * @see     TiltListener
     */
    public void setTiltListener(TiltListener tiltLsnr, int tiltDirection, int threshold, long timeInterval) {
        if (timeInterval < 0 || threshold < 0) {
            throw new IllegalArgumentException("Negative time or threshold");
        }
        this.tiltListener = tiltLsnr;

        //cancel the Tilt timer if it exists in order to rescheduler the timer
        //usually used when timeInterval value is changed
        if (tiltDetectionTimer != null) {
            // Cancelled before the null and direction checks. A call that throws on direction has
            // still stopped the old timer and replaced the listener.
            tiltDetectionTimer.cancel();
        }
        if (tiltListener == null) {
            return;
        }

        // Checked only for a non-null listener, so clearing the listener accepts any direction.
        if (tiltDirection != TILT_X && tiltDirection != TILT_Y && tiltDirection != TILT_Z) {
            throw new IllegalArgumentException("Tilt Direction must be one of TILT_X, TILT_Y, TILT_Z");
        }

        tiltDetectionTimer = new Timer();
        //Note:The AccelerationTask will get the acceleration values through a synchronous
        //request and invoke the received acceleration values through callback between
        //the specified time intervals in accordance to the timeInterval value of the timer
        tiltDetectionTimer.schedule(new AccelerationTask(this, new AccelerationListenerForTiltDetection(threshold, tiltDirection)), 0, Math.max(timeInterval / 4, 1));

    }
}
