/*
 * Walks from the launcher through Home and SelectActivity to the call screen (MainActivity) and
 * the SMS screen (FlashOnSmS). It checks what each switch, dialog and picker saves in the "data1"
 * preferences, and how the master switch greys out the rows under it. The two screens share their
 * keys, so a value saved on one shows on the other. Seek bar steps map to values: lengths go in 50
 * ms steps from 50, SMS times are the step plus one, the battery goes in 5% steps, and quiet hours
 * are stored as hour*100+minute. The app list is opened with its loader run inline, and its picks
 * are checked as saved JSON.
 */
package com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash.activities.FlashOnSmS;
import com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash.activities.MainActivity;
import com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash.activities.ManageAppActivity;
import com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash.activities.PrivacyPolicy;
import com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash.activities.SelectActivity;
import com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash.alert.FlashManager;
import com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash.datamodel.ApplicationInfoToShow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingsTest extends FlashAppTest {

    /**
     * Rows that the master switch makes unclickable on both screens; the call, SMS and quiet-hour
     * rows are left out because they also follow their own switches.
     */
    private static final int[] ROWS_UNDER_MASTER = {R.id.rlNormalMode, R.id.rlVibrateMode, R.id.rlSilentMode,
            R.id.rlAppSetting, R.id.rlBattery};

    /**
     * Each helper starts from the launcher, so the returned screen is reached through the same
     * taps a user makes.
     */
    private Activity select() throws Exception {
        Activity home = launch();
        tap(home.findViewById(R.id.test2));
        return next(home, SelectActivity.class);
    }

    private MainActivity callSettings() throws Exception {
        Activity select = select();
        tap(select.findViewById(R.id.one));
        return next(select, MainActivity.class);
    }

    private FlashOnSmS smsSettings() throws Exception {
        Activity select = select();
        tap(select.findViewById(R.id.two));
        return next(select, FlashOnSmS.class);
    }

    private int color(int id) {
        return ContextCompat.getColor(context, id);
    }

    @Test
    public void selectOpensCallOrSmsSettings() throws Exception {
        Activity select = select();

        // Once next() has taken the MainActivity start, the same select screen can still start the
        // SMS screen.
        tap(select.findViewById(R.id.one));
        next(select, MainActivity.class);
        tap(select.findViewById(R.id.two));
        next(select, FlashOnSmS.class);
    }

    @Test
    public void callSettingsSaveEachSwitchAndTheMasterGreysTheRows() throws Exception {
        MainActivity main = callSettings();
        SwitchCompat master = main.findViewById(R.id.ivFlashOnOff);
        // The master switch reads as checked with nothing saved, so the taps below turn flags from
        // on to off.
        assertTrue(master.isChecked());

        // Turning the call switch off saves "call" false and greys its own row, the one that opens
        // the blink dialog.
        tap(main.findViewById(R.id.ivCallOnOff));
        assertFalse(data().getBoolean("call", true));
        assertFalse(main.findViewById(R.id.rlCallOnOff).isClickable());
        assertEquals(color(R.color.lollipop_light_text_disable),
                ((TextView) main.findViewById(R.id.tvCallOnOff)).getCurrentTextColor());

        // A row tap flips its switch, and the switch saves.
        tap(main.findViewById(R.id.rlVibrateMode));
        assertFalse(((SwitchCompat) main.findViewById(R.id.ivVibrateMode)).isChecked());
        assertFalse(data().getBoolean("vibrate", true));

        // Master off saves "flash_alert" false, greys every row under it and disables their
        // switches too, as checked for the normal-mode one.
        tap(master);
        assertFalse(data().getBoolean("flash_alert", true));
        for (int row : ROWS_UNDER_MASTER) {
            assertFalse(main.findViewById(row).isClickable());
        }
        assertFalse(main.findViewById(R.id.ivNormalMode).isEnabled());
        assertEquals(color(R.color.lollipop_light_text_disable),
                ((TextView) main.findViewById(R.id.tvBattery)).getCurrentTextColor());

        // Master on again: the call and quiet-hour rows follow their own switches, both off.
        tap(master);
        for (int row : ROWS_UNDER_MASTER) {
            assertTrue(main.findViewById(row).isClickable());
        }
        assertFalse(main.findViewById(R.id.rlCallOnOff).isClickable());
        assertFalse(main.findViewById(R.id.rlDNDStart).isClickable());
        tap(main.findViewById(R.id.ivDNDTitle));
        assertTrue(data().getBoolean("dnd", false));
        assertTrue(main.findViewById(R.id.rlDNDStart).isClickable() && main.findViewById(R.id.rlDNDEnd).isClickable());
        assertEquals(color(R.color.lollipop_light_text_normal),
                ((TextView) main.findViewById(R.id.tvDNDEnd)).getCurrentTextColor());
    }

    @Test
    public void smsSettingsShareTheFlagsAndAskForNotificationAccess() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        FlashOnSmS sms = smsSettings();
        // SMS is on from the start and this app has no notification access: the prompt shows.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof AlertDialog && prompt.isShowing());
        prompt.dismiss();

        // Turning SMS off saves "sms" false and greys its row, while the silent row still works
        // and saves "silent" false.
        SwitchCompat smsSwitch = sms.findViewById(R.id.ivSMSOnOff);
        tap(smsSwitch);
        assertFalse(data().getBoolean("sms", true));
        assertFalse(sms.findViewById(R.id.rlSMSOnOff).isClickable());
        tap(sms.findViewById(R.id.rlSilentMode));
        assertFalse(data().getBoolean("silent", true));

        // Turning SMS back on shows a fresh prompt, not the dismissed one, and its positive button
        // opens the notification listener settings.
        tap(smsSwitch);
        assertTrue(data().getBoolean("sms", false));
        assertTrue(sms.findViewById(R.id.rlSMSOnOff).isClickable());
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(again != prompt && again.isShowing());
        tap(again.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
                shadowOf(sms).getNextStartedActivity().getAction());

        SwitchCompat master = sms.findViewById(R.id.ivFlashOnOff);
        // Master off here also disables the SMS switch and row; master on again frees the SMS row
        // and the battery row.
        tap(master);
        for (int row : ROWS_UNDER_MASTER) {
            assertFalse(sms.findViewById(row).isClickable());
        }
        assertFalse(sms.findViewById(R.id.rlSMSOnOff).isClickable() || smsSwitch.isEnabled());
        assertEquals(color(R.color.lollipop_light_text_disable),
                ((TextView) sms.findViewById(R.id.tvSMSOnOff)).getCurrentTextColor());
        tap(master);
        assertTrue(sms.findViewById(R.id.rlSMSOnOff).isClickable() && sms.findViewById(R.id.rlBattery).isClickable());

        // The call screen reads the flag that the SMS screen saved.
        MainActivity main = callSettings();
        assertFalse(((SwitchCompat) main.findViewById(R.id.ivSilentMode)).isChecked());
    }

    @Test
    public void callBlinkPatternIsSavedOnOk() throws Exception {
        MainActivity main = callSettings();

        tap(main.findViewById(R.id.rlCallOnOff));
        // Bar steps are 50 ms apart starting at 50 ms: step 3 shows and saves 200 ms, and step 0
        // saves 50 ms.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.call_setting_onlength_seekbar)).setProgress(3);
        ((SeekBar) dialog.findViewById(R.id.call_setting_offlength_seekbar)).setProgress(0);
        assertEquals("200 ms", ((TextView) dialog.findViewById(R.id.call_setting_onlength_count)).getText().toString());
        // Only OK saves; in the next test cancel leaves "call_on" unset.
        tap(dialog.findViewById(R.id.call_setting_bt_ok));

        assertFalse(dialog.isShowing());
        assertEquals(200, data().getInt("call_on", 0));
        assertEquals(50, data().getInt("call_off", 0));
    }

    @Test
    public void callTestBlinksUntilPressedAgainOrClosedAndFollowsTheBars() throws Exception {
        MainActivity main = callSettings();
        tap(main.findViewById(R.id.rlCallOnOff));
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView test = dialog.findViewById(R.id.call_setting_bt_test);
        SeekBar on = dialog.findViewById(R.id.call_setting_onlength_seekbar);

        // The test button starts a blink with the dialog's current lengths (500 ms while
        // untouched) and changes its label to test_off.
        tap(test);
        assertEquals(context.getString(R.string.test_off), test.getText().toString());
        waitForTorch();
        assertEquals(500, FlashManager.instance.getTime_on());
        // Moving a bar changes the running blink at once: step 1 is 100 ms.
        on.setProgress(1);
        assertEquals(100, FlashManager.instance.getTime_on());
        // A second tap stops the blink and restores the label, and the camera's release is the
        // last entry logged.
        tap(test);
        assertEquals(context.getString(R.string.test_on), test.getText().toString());
        assertEquals(TorchLog.RELEASED, lastOf(torchAfterBlink()));

        TorchLog.modes.clear();
        tap(test);
        waitForTorch();
        // Cancel closes the dialog, stops a running test blink and saves nothing, so "call_on" is
        // still absent.
        tap(dialog.findViewById(R.id.call_setting_bt_cancel));
        assertFalse(dialog.isShowing());
        assertEquals(TorchLog.RELEASED, lastOf(torchAfterBlink()));
        assertFalse(data().contains("call_on"));
    }

    @Test
    public void smsBlinkPatternSavesItsTimesAndTests() throws Exception {
        FlashOnSmS sms = smsSettings();
        // Dismisses the notification access prompt that shows when the SMS screen opens.
        ShadowDialog.getLatestDialog().dismiss();

        tap(sms.findViewById(R.id.rlSMSOnOff));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The times bar shows its step plus one: 3 at first, and step 6 gives the 7 saved below;
        // step 5 of the on bar is 300 ms.
        assertEquals("3 time(s)", ((TextView) dialog.findViewById(R.id.sms_setting_times_count)).getText().toString());
        ((SeekBar) dialog.findViewById(R.id.sms_setting_times_seekbar)).setProgress(6);
        ((SeekBar) dialog.findViewById(R.id.sms_setting_onlength_seekbar)).setProgress(5);
        TextView test = dialog.findViewById(R.id.sms_setting_bt_test);
        tap(test);
        waitForTorch();
        assertEquals(300, FlashManager.instance.getTime_on());
        ((SeekBar) dialog.findViewById(R.id.sms_setting_offlength_seekbar)).setProgress(7);
        assertEquals(400, FlashManager.instance.getTime_off());
        // The test blink is stopped and its release awaited before OK, so no blink is running when
        // the values are saved.
        tap(test);
        torchAfterBlink();
        tap(dialog.findViewById(R.id.sms_setting_bt_ok));

        assertEquals(7, data().getInt("times", 0));
        assertEquals(300, data().getInt("sms_on", 0));
        assertEquals(400, data().getInt("sms_off", 0));
    }

    @Test
    public void batteryThresholdIsSavedInStepsOfFiveAndCancelKeepsIt() throws Exception {
        MainActivity main = callSettings();
        // Step 4 saves 20; cancel after moving to step 10 keeps 20, both in the preference and in
        // the row's label.
        setBattery(main, 4, R.id.battery_setting_bt_ok);
        assertEquals(20, data().getInt("battery", -1));
        setBattery(main, 10, R.id.battery_setting_bt_cancel);
        assertEquals(20, data().getInt("battery", -1));
        assertEquals("20 %", ((TextView) main.findViewById(R.id.tvBatteryPercent)).getText().toString());

        // The SMS screen reads the same "battery" key: it shows 20 % at first, and step 20 saves
        // 100.
        FlashOnSmS sms = smsSettings();
        assertEquals("20 %", ((TextView) sms.findViewById(R.id.tvBatteryPercent)).getText().toString());
        setBattery(sms, 20, R.id.battery_setting_bt_ok);
        assertEquals(100, data().getInt("battery", -1));
        setBattery(sms, 1, R.id.battery_setting_bt_cancel);
        assertEquals(100, data().getInt("battery", -1));
        assertEquals("100 %", ((TextView) sms.findViewById(R.id.tvBatteryPercent)).getText().toString());
    }

    private void setBattery(Activity screen, int progress, int button) {
        tap(screen.findViewById(R.id.rlBattery));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.battery_setting_onlength_seekbar)).setProgress(progress);
        // The dialog label follows the bar as it moves, five per step.
        assertEquals(progress * 5 + " %",
                ((TextView) dialog.findViewById(R.id.battery_setting_onlength_count)).getText().toString());
        tap(dialog.findViewById(button));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void quietHoursArePickedAsHourTimesHundredPlusMinute() throws Exception {
        // A saved start of 705 shows as 07:05; the stop, never saved, shows 00:00.
        data().edit().putBoolean("dnd", true).putInt("dnd_start", 705).commit();
        MainActivity main = callSettings();
        assertEquals("07:05", ((TextView) main.findViewById(R.id.tvDNDStartTime)).getText().toString());
        assertEquals("00:00", ((TextView) main.findViewById(R.id.tvDNDEndTime)).getText().toString());

        // 22:30 saves as 2230, and 6:05 saves as 605.
        pickTime(main, R.id.rlDNDStart, 22, 30);
        assertEquals(2230, data().getInt("dnd_start", 0));
        assertEquals("22:30", ((TextView) main.findViewById(R.id.tvDNDStartTime)).getText().toString());
        pickTime(main, R.id.rlDNDEnd, 6, 5);
        assertEquals(605, data().getInt("dnd_stop", 0));
        assertEquals("06:05", ((TextView) main.findViewById(R.id.tvDNDEndTime)).getText().toString());

        // The SMS screen shares these keys; midnight saves as 0 and shows as 00:00.
        FlashOnSmS sms = smsSettings();
        assertEquals("22:30", ((TextView) sms.findViewById(R.id.tvDNDStartTime)).getText().toString());
        pickTime(sms, R.id.rlDNDStart, 23, 59);
        assertEquals(2359, data().getInt("dnd_start", 0));
        pickTime(sms, R.id.rlDNDEnd, 0, 0);
        assertEquals(0, data().getInt("dnd_stop", -1));
        assertEquals("00:00", ((TextView) sms.findViewById(R.id.tvDNDEndTime)).getText().toString());
    }

    private void pickTime(Activity screen, int row, int hour, int minute) {
        tap(screen.findViewById(row));
        // updateTime sets the picker as a user would and the positive button saves; the looper is
        // idled so the row's label is updated before the caller reads it.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void installLauncherApp(String packageName, String label) throws Exception {
        ShadowPackageManager packages = shadowOf(context.getPackageManager());
        // The activity gets a label and a MAIN/LAUNCHER filter, so it is found the way launcher
        // apps are listed.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        packages.addActivityIfNotPresent(main).nonLocalizedLabel = label;
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
    }

    /** Opens the app list from the call screen's app row, with its loader run to the end. */
    private ManageAppActivity pickApps() throws Exception {
        installLauncherApp("com.example.chat", "Chat");
        installLauncherApp("com.example.maps", "Maps");
        // AsyncTask work then runs at once where it is executed, so after the idle() below the
        // list is complete.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity main = callSettings();
        tap(main.findViewById(R.id.rlAppSetting));
        ManageAppActivity apps = next(main, ManageAppActivity.class);
        idle();
        return apps;
    }

    private static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        // Reads names through the adapter, so rows without a laid-out view are counted too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((ApplicationInfoToShow) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private static int checkBox(ListView list, int position) {
        // The two box states are told apart by the drawable resource the row's image was made
        // from.
        ImageView box = list.getChildAt(position).findViewById(R.id.row_app_layout_iv_cb);
        return shadowOf(box.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void pickedAppsAreSavedAsJsonAndCounted() throws Exception {
        ManageAppActivity apps = pickApps();
        ListView list = apps.findViewById(R.id.manage_app_listview);
        TextView count = apps.findViewById(R.id.tvCount);
        // Besides the two apps installed here, the list holds this app itself, since it too has a
        // launcher activity.
        assertTrue(rows(list).containsAll(Arrays.asList("Chat", "Maps", context.getString(R.string.app_name))));
        int maps = rows(list).indexOf("Maps");
        int chat = rows(list).indexOf("Chat");

        // Rows are found by name and picked by position, so the test does not depend on the list's
        // order.
        list.performItemClick(list.getChildAt(maps), maps, maps);
        list.performItemClick(list.getChildAt(chat), chat, chat);
        idle();
        // Two picks show "2", tick the box and save both package names in the JSON list.
        assertEquals("2", count.getText().toString());
        assertEquals(R.drawable.ic_check_box_white_24dp, checkBox(list, maps));
        String saved = data().getString("apps_list", null);
        assertTrue(saved, saved.contains("\"com.example.maps\"") && saved.contains("\"com.example.chat\""));

        list.performItemClick(list.getChildAt(maps), maps, maps);
        list.performItemClick(list.getChildAt(chat), chat, chat);
        idle();
        // With no picks the count shows empty text rather than 0, and the "apps_list" key is
        // removed.
        assertEquals("", count.getText().toString());
        assertEquals(R.drawable.ic_check_box_outline_blank_white_24dp, checkBox(list, maps));
        assertNull(data().getString("apps_list", null));

        // The active container asks for the notification listener settings with a result request,
        // and the up container closes the screen.
        tap(apps.findViewById(R.id.manage_app_active_container));
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
                shadowOf(apps).getNextStartedActivityForResult().intent.getAction());
        tap(apps.findViewById(R.id.manage_app_title_container_up));
        assertTrue(apps.isFinishing());
    }

    @Test
    public void reopenedListPutsPicksFirstAndDropsUninstalledApps() throws Exception {
        // The saved picks are one package that is not installed, one launcher app, and one
        // installed package with no launcher activity.
        data().edit().putString("apps_list", "[{\"packageName\":\"com.example.gone\"},"
                + "{\"packageName\":\"com.example.maps\"},{\"packageName\":\"com.example.sync\"}]").commit();
        PackageInfo noLauncher = new PackageInfo();
        noLauncher.packageName = "com.example.sync";
        shadowOf(context.getPackageManager()).installPackage(noLauncher);

        ManageAppActivity apps = pickApps();

        ListView list = apps.findViewById(R.id.manage_app_listview);
        // Picked apps come first and are marked selected, and Maps gets no second row.
        assertEquals("Maps", rows(list).get(0));
        assertTrue(((ApplicationInfoToShow) list.getAdapter().getItem(0)).isSelected());
        assertEquals(1, rows(list).stream().filter("Maps"::equals).count());
        // The count includes both installed saved apps, the one without a row too, and the
        // rewritten list drops only the uninstalled package, keeping the order.
        assertEquals("2", ((TextView) apps.findViewById(R.id.tvCount)).getText().toString());
        assertEquals("[{\"packageName\":\"com.example.maps\"},{\"packageName\":\"com.example.sync\"}]",
                data().getString("apps_list", null));

        // A tap changes only its own app: the saved app that has no row stays.
        int chat = rows(list).indexOf("Chat");
        list.performItemClick(list.getChildAt(chat), chat, chat);
        idle();
        // The new pick is appended after the existing ones.
        assertEquals("[{\"packageName\":\"com.example.maps\"},{\"packageName\":\"com.example.sync\"},"
                + "{\"packageName\":\"com.example.chat\"}]", data().getString("apps_list", null));
    }

    @Test
    public void privacyPolicyShowsItsText() {
        Activity policy = Robolectric.buildActivity(PrivacyPolicy.class).setup().get();

        // The policy text is the first child of the first view under content, and it must be
        // shown.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) policy.findViewById(android.R.id.content)).getChildAt(0);
        TextView text = (TextView) scroll.getChildAt(0);
        assertEquals(context.getString(R.string.privacy_policy_text), text.getText().toString());
        assertTrue(text.isShown());
    }

    /**
     * Last entry of a log; the blink tests expect the camera's release there.
     */
    private static String lastOf(java.util.List<String> list) {
        return list.get(list.size() - 1);
    }
}
