/*
 * Drives the app's three alerts (a ringing call, an incoming SMS and a notification from a picked
 * app) through the broadcasts and listener calls that Android makes. Each outcome is read from
 * FlashManager.instance and from the torch log of the shadowed camera. Every case starts from an
 * 80% battery and one picked package. alerts() clears any earlier blink, fires one source and
 * waits for the torch when a blink was made; for a call it then hangs up, because the call blink
 * only ends that way, and waits for the camera's release. The gate tests flip keys in the "data1"
 * preferences and check all three sources against each setting.
 */
package com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Process;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash.alert.FlashManager;
import com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash.datamodel.ApplicationInfo;
import com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash.utils.SharePreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/** The alerts, each delivered as Android delivers it, and the gates that they pass. */
public class AlertsTest extends FlashAppTest {

    /**
     * The only package in the saved app list, so only notifications from it should blink.
     */
    private static final String PICKED = "com.example.chat";

    /**
     * The three alert kinds, looped over in this order by assertAlerts.
     */
    private enum Source { CALL, SMS, NOTIFICATION }

    /**
     * Built on the first post in a test and reused for any later post in the same test.
     */
    private NotificationService listener;

    /**
     * Level 80 of scale 100 is an 80% battery, sent sticky so a later registration for
     * ACTION_BATTERY_CHANGED reads it at once; the battery threshold test relies on this exact
     * value.
     */
    @Before
    public void batteryAt80AndOneAppPicked() {
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // Stores PICKED as the only picked app, so post(PICKED) passes the app check and any other
        // package fails it.
        SharePreferenceUtils.getInstance(context).saveAppList(
                new ArrayList<>(Collections.singletonList(new ApplicationInfo(PICKED))));
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Sets the shadow's state, then runs the main looper so that call-state listeners hear the
     * change before the caller goes on.
     */
    private void callState(int state) {
        shadowOf(telephony()).setCallState(state);
        idle();
    }

    /** The phone rings: the call state changes and PHONE_STATE is broadcast. */
    private void ring() {
        // The state goes to RINGING before PHONE_STATE is sent, so it already reads as ringing
        // when the broadcast is handled.
        callState(TelephonyManager.CALL_STATE_RINGING);
        context.sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
        idle();
    }

    /**
     * SMS_RECEIVED is sent without message extras; these tests only need the broadcast to arrive.
     */
    private void receiveSms() {
        context.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
        idle();
    }

    /** A notification from {@code packageName}, posted to the listener as the system binds it. */
    private void post(String packageName) {
        // Creating and binding the service with the listener interface intent stands in for the
        // system's binding, and is done once per test.
        if (listener == null) {
            listener = Robolectric.buildService(NotificationService.class,
                    new Intent(NotificationListenerService.SERVICE_INTERFACE)).create().bind().get();
        }
        Notification notification = new Notification.Builder(context, "chat")
                .setSmallIcon(android.R.drawable.ic_dialog_info).build();
        // Package and op package are both packageName, with id 1, no tag, this process's uid and
        // user, and the current time as the post time; only the package varies between calls.
        listener.onNotificationPosted(new StatusBarNotification(packageName, packageName, 1, null,
                Process.myUid(), 0, notification, Process.myUserHandle(), null, System.currentTimeMillis()));
    }

    /** Whether {@code source} blinks the torch now. A call's blink is ended by hanging up. */
    private boolean alerts(Source source) throws InterruptedException {
        // Ends any earlier blink and clears the instance and the log, so the check below sees only
        // what this source does.
        stopBlinking();
        FlashManager.instance = null;
        TorchLog.modes.clear();
        if (source == Source.CALL) {
            ring();
        } else if (source == Source.SMS) {
            receiveSms();
        } else {
            post(PICKED);
        }
        // A non-null instance is taken as the sign that this source started a blink; a gate that
        // blocks it leaves the field null.
        boolean blinks = FlashManager.instance != null;
        if (blinks) {
            waitForTorch();
        }
        // A call blink does not end by itself, so the call is set idle before the camera's release
        // is awaited; SMS and notification blinks end after their count.
        if (source == Source.CALL) {
            callState(TelephonyManager.CALL_STATE_IDLE);
        }
        if (blinks) {
            torchAfterBlink();
        }
        return blinks;
    }

    /**
     * Each source is checked in turn, and the failure message names the source, so a broken gate
     * shows which alert it stopped.
     */
    private void assertAlerts(boolean expected, String why) throws InterruptedException {
        for (Source source : Source.values()) {
            assertEquals(source + ": " + why, expected, alerts(source));
        }
    }

    private static int count(List<String> modes, String mode) {
        return Collections.frequency(modes, mode);
    }

    @Test
    public void aRingingCallBlinksWithTheCallLengthsUntilAnswered() throws Exception {
        // The call lengths come from "call_on" and "call_off", and the running instance must carry
        // exactly 150 and 250.
        data().edit().putInt("call_on", 150).putInt("call_off", 250).commit();

        ring();
        waitForTorch();
        assertEquals(150, FlashManager.instance.getTime_on());
        assertEquals(250, FlashManager.instance.getTime_off());

        // A second report of the same ring leaves the blink running.
        context.sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
        idle();
        // The 100 ms pause gives a blink that was wrongly stopped or restarted time to show before
        // the running check.
        Thread.sleep(100);
        assertTrue(FlashManager.instance.isRunning());
        assertFalse("the camera is held", TorchLog.modes.contains(TorchLog.RELEASED));

        // Answering (OFFHOOK) ends the blink: the last two log entries are the torch turned off
        // and then the camera's release.
        callState(TelephonyManager.CALL_STATE_OFFHOOK);
        List<String> modes = torchAfterBlink();
        assertFalse(FlashManager.instance.isRunning());
        assertEquals(Arrays.asList("off", TorchLog.RELEASED), modes.subList(modes.size() - 2, modes.size()));

        // The call's listeners went with it: the next ring is judged afresh, here on a low battery.
        data().edit().putInt("battery", 50).commit();
        // Level 10 of 100 is 10%, below the new threshold of 50, so this ring must set no torch
        // mode at all; the 100 ms sleep gives a wrongly started blink time to log one.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 10).putExtra(BatteryManager.EXTRA_SCALE, 100));
        TorchLog.modes.clear();
        ring();
        Thread.sleep(100);
        assertEquals(Collections.emptyList(), TorchLog.modes);
    }

    @Test
    public void theVolumeKeyStopsABlinkUnlessInNormalMode() throws Exception {
        // In the normal ringer mode, a volume change leaves a ringing call's blink running.
        ring();
        waitForTorch();
        context.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        idle();
        assertTrue("a call blinks in normal mode", FlashManager.instance.isRunning());
        callState(TelephonyManager.CALL_STATE_IDLE);
        torchAfterBlink();

        TorchLog.modes.clear();
        // A blink made directly, 100 ms on and off with a count of 0, runs until stopped, as the
        // endless one in the FlashManager test does; here the volume broadcast must end it.
        new Thread(FlashManager.getInstance(100, 100, 0, false)).start();
        waitForTorch();
        context.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        idle();
        torchAfterBlink();
        assertFalse(FlashManager.instance.isRunning());
    }

    @Test
    public void anSmsBlinksItsTimesWithTheSmsLengths() throws Exception {
        // With "times" at 4, the torch goes on four times and off four times before the release.
        data().edit().putInt("sms_on", 100).putInt("sms_off", 300).putInt("times", 4).commit();

        receiveSms();

        List<String> modes = torchAfterBlink();
        assertEquals(4, count(modes, "torch"));
        assertEquals(4, count(modes, "off"));
        assertEquals(100, FlashManager.instance.getTime_on());
        assertEquals(300, FlashManager.instance.getTime_off());
    }

    @Test
    public void aPickedAppsNotificationBlinksFiveTimesAndOthersDoNot() throws Exception {
        // An unpicked package must not even create a FlashManager.
        post("com.example.other");
        assertNull(FlashManager.instance);

        post(PICKED);

        // A picked app's notification uses a fixed pattern, read from the instance: five flashes
        // of 500 ms on and 500 ms off.
        List<String> modes = torchAfterBlink();
        assertEquals(5, count(modes, "torch"));
        assertEquals(500, FlashManager.instance.getTime_on());
        assertEquals(500, FlashManager.instance.getTime_off());
    }

    @Test
    public void flashManagerBlinksThenReleasesAndStopsOnRequest() throws Exception {
        // run() on the test thread returns only after the whole blink: two on/off pairs, then one
        // release.
        FlashManager.getInstance(50, 50, 2, false).run();
        assertEquals(Arrays.asList("torch", "off", "torch", "off", TorchLog.RELEASED), TorchLog.modes);

        TorchLog.modes.clear();
        FlashManager endless = FlashManager.getInstance(50, 50, 0, false);
        new Thread(endless).start();
        waitForTorch();
        // Were this call to block instead, the test would hang here, since the endless blink never
        // ends by itself.
        endless.run(); // a second run while one runs returns at once
        assertTrue(endless.isRunning());
        // stop() ends the blink; a run made right after waits for that, and then blinks alone.
        endless.stop();
        // The new blink's first torch must come after the stopped blink's last off and release, so
        // the two blinks never interleave in the log.
        FlashManager.getInstance(50, 50, 2, false).run();
        Thread.sleep(50);
        // The log is copied before slicing because the synchronized list can still grow; the slice
        // starts one entry before the first release, at the endless blink's final off.
        List<String> modes = new ArrayList<>(TorchLog.modes);
        assertEquals(Arrays.asList("off", TorchLog.RELEASED, "torch", "off", "torch", "off", TorchLog.RELEASED),
                modes.subList(modes.indexOf(TorchLog.RELEASED) - 1, modes.size()));
    }

    @Test
    public void eachAlertNeedsTheMasterSwitchAndCallsAndSmsTheirOwn() throws Exception {
        // With every flag at its default all three sources blink, and with "flash_alert" off none
        // do, notifications included.
        assertAlerts(true, "all on");
        data().edit().putBoolean("flash_alert", false).commit();
        assertAlerts(false, "master off");

        // "call" and "sms" each gate only their own source.
        data().edit().putBoolean("flash_alert", true).putBoolean("call", false).commit();
        assertFalse(alerts(Source.CALL));
        assertTrue(alerts(Source.SMS));
        data().edit().putBoolean("call", true).putBoolean("sms", false).commit();
        assertTrue(alerts(Source.CALL));
        assertFalse(alerts(Source.SMS));
    }

    @Test
    public void theBatteryMustBeStrictlyAboveTheThreshold() throws Exception {
        // The battery is at 80% from the setup, so a threshold of 80 blocks every source and 75
        // lets them through: the level must be strictly greater than the threshold.
        data().edit().putInt("battery", 80).commit();
        assertAlerts(false, "battery at the threshold");
        data().edit().putInt("battery", 75).commit();
        assertAlerts(true, "battery above the threshold");
    }

    @Test
    public void eachRingerModeHasItsOwnFlag() throws Exception {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The three arrays line up by index; "nomal" is the key as stored.
        String[] flags = {"silent", "vibrate", "nomal"};
        int[] modes = {AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_NORMAL};
        for (int i = 0; i < modes.length; i++) {
            // In each ringer mode every flag is set true except that mode's own, so a block proves
            // that the current mode's flag is the one read; e.g. in vibrate mode "vibrate" is
            // false while "silent" and "nomal" are true.
            audio.setRingerMode(modes[i]);
            for (String flag : flags) {
                data().edit().putBoolean(flag, !flag.equals(flags[i])).commit();
            }
            assertAlerts(false, flags[i] + " off in its own mode");
            data().edit().putBoolean(flags[i], true).commit();
            assertAlerts(true, flags[i] + " on in its own mode");
        }
    }

    /** The time {@code minutes} from now as hour*100+minute. */
    private static int hhmm(int minutes) {
        // Example: at 14:07, hhmm(30) is 1437 and hhmm(-30) is 1337; at 23:50, hhmm(20) wraps to
        // 10.
        Calendar time = Calendar.getInstance();
        time.add(Calendar.MINUTE, minutes);
        return time.get(Calendar.HOUR_OF_DAY) * 100 + time.get(Calendar.MINUTE);
    }

    private void quietHours(int start, int stop) {
        data().edit().putBoolean("dnd", true).putInt("dnd_start", start).putInt("dnd_stop", stop).commit();
    }

    @Test
    public void quietHoursIncludeBothEndsAndWrapPastMidnight() throws Exception {
        // Past second 50 the test sleeps until one second into the next minute, e.g. 6 s at second
        // 55, leaving almost a whole minute in which hhmm(0) stays the same.
        int second = Calendar.getInstance().get(Calendar.SECOND);
        if (second > 50) { // keep the minute from turning during the test
            Thread.sleep((61 - second) * 1000L);
        }
        // A start equal to now and a stop equal to now both block, and a start equal to the stop
        // still covers that one minute.
        quietHours(hhmm(0), hhmm(30));
        assertAlerts(false, "now is the start");
        quietHours(hhmm(-30), hhmm(0));
        assertAlerts(false, "now is the end");
        quietHours(hhmm(0), hhmm(0));
        assertAlerts(false, "a one-minute window, now");
        quietHours(hhmm(10), hhmm(20));
        assertAlerts(true, "the window is ahead");
        // 2200 to 700 wraps past midnight: now is quiet at or after 22:00 or at or before 07:00,
        // and alerts only strictly between the two.
        quietHours(2200, 700);
        int now = hhmm(0);
        assertAlerts(now > 700 && now < 2200, "22:00 to 07:00 over midnight");
        data().edit().putBoolean("dnd", false).commit();
        // quietHours always switches "dnd" on, so it is switched off again after the window is set
        // around now; with the switch off, that window must not block.
        quietHours(hhmm(0), hhmm(0));
        data().edit().putBoolean("dnd", false).commit();
        assertAlerts(true, "quiet hours off");
    }
}
