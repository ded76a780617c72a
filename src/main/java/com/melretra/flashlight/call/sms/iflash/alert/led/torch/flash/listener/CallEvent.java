/*
 * Flashes for incoming calls and stops the flash on later call events or a volume change. Each
 * phone-state broadcast samples the battery level into this receiver and registers a new
 * PhoneListener. PhoneListener is an inner class, so when the call state changes it reads the
 * receiver's preferences, audio manager and battery fields. On ringing it checks the stored
 * settings against the ringer mode, battery and quiet-hours window, and if all pass it runs
 * FlashManager on a new thread. Any other state unregisters that listener and stops a running
 * flash.
 */
package com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash.alert.FlashManager;
import com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash.utils.SharePreferenceUtils;

import java.util.Calendar;

/**
 * Receiver for phone-state and volume-change broadcasts; on an incoming ring it may start a flash
 * blink thread, and a later call state other than ringing stops it.
 */
public class CallEvent extends BroadcastReceiver {
    private SharePreferenceUtils sharePreferenceUtils;
    private Context context;
    private AudioManager audioManager;

    private FlashManager flashManager;

    /**
     * Sampled when the phone-state broadcast arrives, not when ringing is handled; the listener
     * compares it with the stored minimum.
     */
    private int battery;
    private boolean isOnThisRingerMode;

    @Override
    public void onReceive(Context context, Intent intent) {
        sharePreferenceUtils = SharePreferenceUtils.getInstance(context);
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        String action = intent.getAction();
        if (action.equals("android.intent.action.PHONE_STATE")) {
            battery = getBatteryLevel(context);
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A fresh listener is added for each phone-state broadcast and stays registered until
            // a non-ringing state reaches it and it removes itself.
            telephonyManager.listen(new PhoneListener(), PhoneStateListener.LISTEN_CALL_STATE);
        } else if (action.equals("android.media.VOLUME_CHANGED_ACTION")) {
            flashManager = FlashManager.getInstance();
            // While a blink runs, a volume change stops it only when FlashManager reports it is
            // not in normal mode; otherwise the flash keeps going.
            if (!flashManager.isNormalMode())
                flashManager.stop();
        }

    }

    /**
     * Reads the sticky ACTION_BATTERY_CHANGED intent by registering a null receiver, then scales
     * to a percentage: level 45 of scale 100 gives 45, and level 120 of scale 200 gives 60. A
     * missing extra makes the method return 50.
     */
    public int getBatteryLevel(Context context) {
        Intent batteryIntent = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        return (level != -1 && scale != -1) ? (int) (((float) level / (float) scale) * 100.0f) : 50;
    }
    /**
     * Encodes local time as hour*100+minute, so 07:05 is 705 and 23:59 is 2359; the stored DND
     * start and stop use the same form.
     */
    public int getTimeNow(){
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.HOUR_OF_DAY)*100+ calendar.get(Calendar.MINUTE);
    }
    /**
     * Inclusive window test. Start 900 with stop 1700 contains 1200. Start 2200 with stop 700
     * wraps past midnight, so 2330 and 600 match but 1200 does not. When start equals stop, only
     * that single minute matches.
     */
    private boolean isTimeNowDND() {
        int start = sharePreferenceUtils.getDNDStartTime();
        int stop = sharePreferenceUtils.getDNDStopTime();

        int now = getTimeNow();
        if (start < stop) {
            if (now <= stop && now >= start) {
                return true;
            }
        } else if (start > stop) {
            if (now >= start || now <= stop) {
                return true;
            }
        } else {
            if (start == stop && now == start) {
                return true;
            }
        }
        return false;
    }
    private class PhoneListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String phonenumber) {
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                // Only the stored flag for the current ringer mode counts; an unrecognised mode
                // disables the flash.
                switch (audioManager.getRingerMode()) {
                    case AudioManager.RINGER_MODE_SILENT:
                        isOnThisRingerMode = sharePreferenceUtils.isSilentMode();
                        break;
                    case AudioManager.RINGER_MODE_VIBRATE:
                        isOnThisRingerMode = sharePreferenceUtils.isVibrateMode();
                        break;
                    case AudioManager.RINGER_MODE_NORMAL:
                        isOnThisRingerMode = sharePreferenceUtils.isNormalMode();
                        break;
                    default:
                        isOnThisRingerMode = false;
                        break;
                }

                // Every part must hold: the master switch, the call switch, a battery reading
                // strictly above the stored minimum, and the mode flag. DND must also be off, or
                // the time must lie outside the window. The DND clause reduces to "DND off or not
                // in window".
                boolean isCallOnOff = sharePreferenceUtils.isFlashOnOff() && sharePreferenceUtils.isCall() && battery > sharePreferenceUtils.getBattery() && isOnThisRingerMode && (!sharePreferenceUtils.isDNDOnOff() || (sharePreferenceUtils.isDNDOnOff() && !isTimeNowDND()));
                if (isCallOnOff) {
                    // Calls pass 0 where the SMS path passes the stored repeat count. The instance
                    // is kept in the field so the non-ringing branch can stop it.
                    flashManager = FlashManager.getInstance(sharePreferenceUtils.getCallOnLength(), sharePreferenceUtils.getCallOffLength(), 0, isOnThisRingerMode);
                    new Thread(flashManager).start();
                }

            } else {
                // Any other call state (answered or ended) stops a running blink and lets this
                // listener go, so that listeners do not pile up over calls.
                ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).listen(this, PhoneStateListener.LISTEN_NONE);
                // The field stays null unless this receiver's ringing or volume branch assigned
                // it.
                if (flashManager != null && flashManager.isRunning())
                    flashManager.stop();
            }
        }
    }
}
