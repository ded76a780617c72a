/*
 * Blinks the camera flash in torch mode on a worker thread. One shared instance holds the on and
 * off durations in milliseconds and a repeat count. run claims the instance, opens the camera,
 * toggles torch mode with sleeps in between, then releases the camera and wakes any waiting
 * claimers. Because getInstance with arguments rewrites the settings of that shared instance, a
 * caller can retime a blink already in progress, since the loop reads time_on and time_off on
 * every cycle. stop raises isStopping, which the loop checks at the start of each cycle, and
 * isRunning reports its opposite.
 */
package com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash.alert;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.SystemClock;

import java.io.IOException;

public class FlashManager implements Runnable {

    public static FlashManager instance;
    private Camera.Parameters param;
    /**
     * Records whether torch mode was last set on, so the on and off calls skip redundant parameter
     * writes; it changes only when setParameters succeeds.
     */
    private boolean torch_on = false;
    private Camera camera;
    public volatile boolean done = true;
    private int time_on = 200;
    private int time_off = 200;
    private int repeat = 0;
    private boolean isNormalMode;
    /**
     * Raised by increaseCountNormalMode and reset to zero by stop.
     */
    private int count;

    public int getTime_on() {
        return time_on;
    }

    public void setTime_on(int time_on) {
        this.time_on = time_on;
    }

    public int getTime_off() {
        return time_off;
    }

    public void setTime_off(int time_off) {
        this.time_off = time_off;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public boolean isNormalMode() {
        return isNormalMode;
    }

    public void setNormalMode(boolean normalMode) {
        isNormalMode = normalMode;
    }

    public void increaseCountNormalMode() {
        count ++;
    }

    public int getCountNormalMode() {
        return count;
    }

    /**
     * The settings are applied even when the instance already exists; for example,
     * getInstance(100, 300, 0, false) during a blink makes the next cycle 100 ms on and 300 ms
     * off.
     */
    public static FlashManager getInstance(int onTime, int offTime,
                                           int repeat, boolean isNormalMode) {
        if (instance == null)
            instance = new FlashManager();
        instance.setNormalMode(isNormalMode);
        instance.setTime_on(onTime);
        instance.setTime_off(offTime);
        instance.setRepeat(repeat);
        return instance;
    }

    public static FlashManager getInstance() {
        if (instance == null)
            instance = new FlashManager();
        return instance;
    }

    /**
     * Starts true, so isRunning is false until a run has claimed the instance.
     */
    private volatile boolean isStopping = true;
    /**
     * True from the start of a run until it has released the camera, even after stop().
     */
    private boolean isBusy;
    /**
     * Counts calls to stop; claim compares it before and after waiting to learn whether stop was
     * called while it waited.
     */
    private int stops;

    private FlashManager() {
        // The constructor body runs after the field initializers, so a fresh instance starts at
        // 500 ms on and 500 ms off.
        time_on = 500;
        time_off = 500;
        repeat = 0;
    }

    public void run() {
        // Guards against a second thread starting while one is running; a run call made meanwhile
        // returns at once, and one made after stop() waits until the stopped run has ended, unless
        // stop() is called again meanwhile.
        if (claim()) {
            openCamera();
            // repeat == 0 means blink until stopped
            if (repeat == 0)
                while (true) {
                    if (isStopping)
                        break;
                    turnOnFlash();
                    SystemClock.sleep(time_on);
                    turnOffFlash();
                    SystemClock.sleep(time_off);
                }
            else
                for (int i = 0; i < repeat; i++) {
                    if (isStopping)
                        break;
                    turnOnFlash();
                    SystemClock.sleep(time_on);
                    turnOffFlash();
                    SystemClock.sleep(time_off);
                }

            // This repeats the off switch for the case where the last one in the loop threw and
            // left torch_on true; otherwise it returns at once.
            turnOffFlash();

            // camera is null when opening failed, in which case the flash calls did nothing and
            // there is nothing to release.
            if (camera != null) {
                try {
                    camera.stopPreview();
                } catch (final RuntimeException e) {
                }
                try {
                    camera.release();
                    camera = null;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // Both flags are reset under the monitor, so a claim woken from wait sees isBusy false
            // along with the wakeup.
            synchronized (this) {
                isStopping = true;
                isBusy = false;
                notifyAll();
            }
        }
    }

    private synchronized boolean claim() {
        int stopsBefore = stops;
        while (isBusy && isStopping) {
            try {
                wait();
            } catch (InterruptedException e) {
                return false;
            }
        }
        // An interrupt during the wait also abandons the claim, so run then returns without
        // opening the camera.
        if (isBusy || stops != stopsBefore)
            return false;
        // Both flags are set under the monitor before the camera opens, so isRunning is true from
        // this point on.
        isBusy = true;
        isStopping = false;
        return true;
    }

    public void turnOnFlash() {
        // The call needs both camera and param from openCamera; if either is missing it does
        // nothing.
        if (!torch_on && camera != null && param != null) {
            try {
                param.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(param);
                torch_on = true;
            } catch (final RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    public void turnOffFlash() {
        if (!torch_on) {
            return;
        }
        if (camera != null && param != null) {
            try {
                param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(param);
                torch_on = false;
            } catch (final RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    private void openCamera() {
        // Releases a camera left over from an earlier run before opening it again.
        if (camera != null) {
            try {
                camera.release();
                camera = null;
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }

        if (camera == null) {
            try {
                // A RuntimeException from opening or configuring is only printed and run carries
                // on; the flash calls then do nothing while camera or param is null.
                camera = Camera.open();
                param = camera.getParameters();
                // newer devices need a preview surface before the torch works
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    try {
                        SurfaceTexture st = new SurfaceTexture(100);
                        camera.setPreviewTexture(st);
                    } catch (IOException excp) {
                    }
                }
                camera.startPreview();
            } catch (final RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only sets a flag; the blink thread notices it at the next cycle, so the flash may stay on
     * for up to one on plus one off period. A run waiting for the stopped one to end gives up.
     */
    public synchronized void stop() {
        isStopping = true;
        stops++;
        // Stopping also resets the normal-mode count to zero.
        count = 0;
    }

    public boolean isRunning() {
        return !isStopping;
    }
}
