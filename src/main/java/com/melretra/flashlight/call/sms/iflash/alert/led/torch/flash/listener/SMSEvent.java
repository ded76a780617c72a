/*
 * On any broadcast delivered to it, without checking the action, reads the battery level and the
 * flag for the current ringer mode. If every stored setting allows an SMS alert, it starts a
 * FlashManager run on a new thread with the SMS on and off lengths and the stored repeat count.
 * Nothing in this receiver stops the run.
 */
package com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.BatteryManager;

import com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash.alert.FlashManager;
import com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash.utils.SharePreferenceUtils;

import java.util.Calendar;

public class SMSEvent extends BroadcastReceiver {
    private SharePreferenceUtils sharePreferenceUtils;
    private Context context;
    private AudioManager audioManager;

    private FlashManager flashManager;
    private int battery;
    private boolean isOnThisRingerMode;

    @Override
    public void onReceive(Context context, Intent intent) {
        sharePreferenceUtils = SharePreferenceUtils.getInstance(context);
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        battery = getBatteryLevel(context);
        // The ringer mode picks which stored mode flag applies; an unknown mode yields false and
        // so no flash.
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
        // Same gate as for calls but using the SMS switch. The battery must be strictly above the
        // stored minimum, the current mode's flag must be set, and DND must be off or the time
        // outside the window.
        if (sharePreferenceUtils.isFlashOnOff() && sharePreferenceUtils.isSMS() && battery > sharePreferenceUtils.getBattery() && isOnThisRingerMode &&(!sharePreferenceUtils.isDNDOnOff() || (sharePreferenceUtils.isDNDOnOff() && !isTimeNowDND()))) {
            // getTimes falls back to 3 when nothing is stored.
            flashManager = FlashManager.getInstance(sharePreferenceUtils.getSMSOnLength(), sharePreferenceUtils.getSMSOffLength(), sharePreferenceUtils.getTimes(), isOnThisRingerMode);
            new Thread(flashManager).start();
        }
    }

    /**
     * Percentage from the sticky battery intent: level 30 of scale 100 gives 30, and a missing
     * extra yields 50.
     */
    public int getBatteryLevel(Context context) {
        Intent batteryIntent = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        return (level != -1 && scale != -1) ? (int) (((float) level / (float) scale) * 100.0f) : 50;
    }
    /**
     * hour*100+minute, so 21:30 gives 2130, matching the form of the stored DND times.
     */
    public int getTimeNow(){
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.HOUR_OF_DAY)*100+ calendar.get(Calendar.MINUTE);
    }
    /**
     * Inclusive check. A start after the stop wraps past midnight, so 2300 to 600 contains 130.
     * Equal ends match only that one minute.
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
}
