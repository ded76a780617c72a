/*
 * Runs the flash-alert settings screen: a master flash switch, an SMS switch, ringer-mode switches
 * for normal, vibrate and silent, a battery row, an app-list row and a do-not-disturb window with
 * start and end times. Setting values are read from and written to the shared
 * SharePreferenceUtils2 instance, which onCreate obtains before initView runs because initView
 * reads from it at once. Switch changes go through one check listener that saves the value and
 * recolors labels. Row taps go through one click listener that either flips a switch, and so
 * reaches the check listener, or opens a dialog, a time picker or another activity. The flash
 * method greys out and locks every dependent control whenever the master switch is off.
 */
package com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash.activities;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash.R;
import com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash.dialog.SmsSettingDialog;
import com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash.utils.AdmobUtils;
import com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash.utils.SharePreferenceUtils2;

/**
 * Holds only view references, the preference helper and the ad; no setting value is cached in a
 * field, so each handler reads or writes the preference helper directly.
 */
public class FlashOnSmS extends AppCompatActivity {
    private TextView tvSmsOnOff, tvSmsOnOff_2nd,tvCallOnOff, tvCallOnOff_2nd, tvNormalMode, tvVibrateMode, tvSilentMode, tvAppSetting, tvBattery, tvBatteryPercent, tvDNDStart, tvDNDEnd, tvDNDStartTime, tvDNDEndTime;
    private SwitchCompat ivSMSOnOff, ivCallOnOff, ivNormalMode, ivVibrateMode, ivSilentMode, ivAppSetting, ivDNDTitle, ivFlashOnOff;
    private RelativeLayout relativeSmsOnOff, relativeCallOnOff, relativeNormal, relativeVibrate, relativeSilent, relativeAppSetting, relativeBattery, relativeDNDStart, relativeDNDEnd;
    private LinearLayout linearDNDSetting;
    /**
     * Most recently created settings dialog, shared by the SMS and battery rows; a tap on either
     * row is ignored while the last one created is still showing.
     */
    private Dialog dialog;

    /**
     * Preference helper set in onCreate; the listeners and flash read and write settings through
     * it.
     */
    private SharePreferenceUtils2 sharePreferenceUtils2;
    private FlashOnSmS mainActivity;
    InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtained before setContentView and initView because initView reads stored values from it
        // straight away.
        sharePreferenceUtils2 = SharePreferenceUtils2.getInstance(this);
        setContentView(R.layout.activity_flash_on_sm_s);

        // Prepare an intersitial ad
        interstitialAd = new InterstitialAd(this);
        // Builds the interstitial and starts loading it here, with the ad unit id taken from a
        // string resource.
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().build();
        // Begin loading your interstitial.
        interstitialAd.loadAd(adRequest);

        // Two banner slots are filled through AdmobUtils before the settings views are wired up.
        AdmobUtils.loadAdsBanner(FlashOnSmS.this);
        AdmobUtils.loadAdsBanner1(FlashOnSmS.this);
        // Must follow setContentView, since initView looks up views in the inflated layout.
        initView();



    }

    /**
     * Lets other code refresh the battery label; the caller supplies the whole text, including any
     * percent suffix, whereas initView appends " %" itself.
     */
    public void updateBattery(String percent) {
        tvBatteryPercent.setText(percent);
    }

    /**
     * Returns the field once onCreate has set it; before that it falls back to a fresh getInstance
     * call without storing the result.
     */
    public SharePreferenceUtils2 getSharePreferenceUtils2() {
        if (sharePreferenceUtils2 != null)
            return sharePreferenceUtils2;
        return SharePreferenceUtils2.getInstance(this);
    }


    /**
     * Looks up the views, attaches the shared click and check listeners, shows the stored battery
     * and DND values, then sets switch states from preferences and finally applies the
     * master-switch lock.
     */
    public void initView() {
        relativeSmsOnOff = (RelativeLayout) findViewById(R.id.rlSMSOnOff);
        relativeNormal = (RelativeLayout) findViewById(R.id.rlNormalMode);
        relativeVibrate = (RelativeLayout) findViewById(R.id.rlVibrateMode);
        relativeSilent = (RelativeLayout) findViewById(R.id.rlSilentMode);
        relativeAppSetting = (RelativeLayout) findViewById(R.id.rlAppSetting);
        relativeBattery = (RelativeLayout) findViewById(R.id.rlBattery);
        relativeDNDStart = (RelativeLayout) findViewById(R.id.rlDNDStart);
        relativeDNDEnd = (RelativeLayout) findViewById(R.id.rlDNDEnd);
        linearDNDSetting = (LinearLayout) findViewById(R.id.llDNDSetting);

        tvSmsOnOff = (TextView) findViewById(R.id.tvSMSOnOff);
        tvSmsOnOff_2nd = (TextView) findViewById(R.id.tvSMSOnOff_2nd);
        tvNormalMode = (TextView) findViewById(R.id.tvNormalMode);
        tvVibrateMode = (TextView) findViewById(R.id.tvVibrateMode);
        tvSilentMode = (TextView) findViewById(R.id.tvSilentMode);
        tvAppSetting = (TextView) findViewById(R.id.tvAppSetting);
        tvBattery = (TextView) findViewById(R.id.tvBattery);
        tvBatteryPercent = (TextView) findViewById(R.id.tvBatteryPercent);
        tvDNDStart = (TextView) findViewById(R.id.tvDNDStart);
        tvDNDEnd = (TextView) findViewById(R.id.tvDNDEnd);
        tvDNDStartTime = (TextView) findViewById(R.id.tvDNDStartTime);
        tvDNDEndTime = (TextView) findViewById(R.id.tvDNDEndTime);

        ivFlashOnOff = (SwitchCompat) findViewById(R.id.ivFlashOnOff);
        ivSMSOnOff = (SwitchCompat) findViewById(R.id.ivSMSOnOff);
        ivNormalMode = (SwitchCompat) findViewById(R.id.ivNormalMode);
        ivVibrateMode = (SwitchCompat) findViewById(R.id.ivVibrateMode);
        ivSilentMode = (SwitchCompat) findViewById(R.id.ivSilentMode);
        ivAppSetting = (SwitchCompat) findViewById(R.id.ivAppSetting);
        ivDNDTitle = (SwitchCompat) findViewById(R.id.ivDNDTitle);

        // Rows and the app-setting switch share one click listener, which dispatches on the view
        // id.
        relativeSmsOnOff.setOnClickListener(onClickListener);
        relativeNormal.setOnClickListener(onClickListener);
        relativeVibrate.setOnClickListener(onClickListener);
        relativeSilent.setOnClickListener(onClickListener);
        relativeAppSetting.setOnClickListener(onClickListener);
        relativeBattery.setOnClickListener(onClickListener);
        relativeDNDStart.setOnClickListener(onClickListener);
        relativeDNDEnd.setOnClickListener(onClickListener);
        ivAppSetting.setOnClickListener(onClickListener);


        sharePreferenceUtils2.getSMSOnLength();
        sharePreferenceUtils2.getSMSOffLength();
        sharePreferenceUtils2.getTimes();
        // Battery value is shown as a plain number with a percent sign, so 20 becomes "20 %".
        int battery = sharePreferenceUtils2.getBattery();
        tvBatteryPercent.setText(battery + " %");

        // DND times are stored as hour*100+minute: 2230 splits into hour 22 and minute 30 and
        // shows as "22:30", and 705 shows as "07:05" thanks to the %02d padding.
        int time = sharePreferenceUtils2.getDNDStartTime();
        int hour = time / 100;
        int minutes = time % 100;

        tvDNDStartTime.setText(String.format("%02d", hour) + ":" + String.format("%02d", minutes));
        // The stop time uses the same encoding.
        time = sharePreferenceUtils2.getDNDStopTime();
        hour = time / 100;
        minutes = time % 100;

        tvDNDEndTime.setText(String.format("%02d", hour) + ":" + String.format("%02d", minutes));


        // Check listeners are attached before the stored states are applied below, so restoring a
        // changed state runs the same saving and coloring code as a user tap.
        ivFlashOnOff.setOnCheckedChangeListener(onCheckedChangeListener);
        ivSMSOnOff.setOnCheckedChangeListener(onCheckedChangeListener);
        ivNormalMode.setOnCheckedChangeListener(onCheckedChangeListener);
        ivVibrateMode.setOnCheckedChangeListener(onCheckedChangeListener);
        ivSilentMode.setOnCheckedChangeListener(onCheckedChangeListener);
        ivDNDTitle.setOnCheckedChangeListener(onCheckedChangeListener);

        // The master switch is restored first, but the later switches can re-enable rows through
        // their listeners (the SMS and DND cases set their rows clickable), so the final flash
        // call reapplies the lock.
        ivFlashOnOff.setChecked(sharePreferenceUtils2.isFlashOnOff());
        ivSMSOnOff.setChecked(sharePreferenceUtils2.isSMS());
        ivNormalMode.setChecked(sharePreferenceUtils2.isNormalMode());
        ivVibrateMode.setChecked(sharePreferenceUtils2.isVibrateMode());
        ivSilentMode.setChecked(sharePreferenceUtils2.isSilentMode());
        ivDNDTitle.setChecked(sharePreferenceUtils2.isDNDOnOff());
        // Called explicitly because setChecked fires the listener only when the state changes; if
        // the stored value matches the layout default, no flash call would otherwise happen.
        flash(sharePreferenceUtils2.isFlashOnOff());

    }

    /**
     * One listener for all switches, chosen by view id; each case first writes the preference and
     * then adjusts the matching row and label colors.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            int id = compoundButton.getId();
            switch (id) {
                // DND row clickability follows this switch, so the time pickers can only be opened
                // while DND is on.
                case R.id.ivDNDTitle:
                    if (isChecked) {
                        sharePreferenceUtils2.setDNDOnOff(true);
                        relativeDNDStart.setClickable(true);
                        relativeDNDEnd.setClickable(true);
                        tvDNDStart.setTextColor(ContextCompat.getColor(FlashOnSmS.this, R.color.lollipop_light_text_normal));
                        tvDNDEnd.setTextColor(ContextCompat.getColor(FlashOnSmS.this, R.color.lollipop_light_text_normal));
                    } else {
                        sharePreferenceUtils2.setDNDOnOff(false);
                        relativeDNDStart.setClickable(false);
                        relativeDNDEnd.setClickable(false);
                        tvDNDStart.setTextColor(ContextCompat.getColor(FlashOnSmS.this, R.color.lollipop_light_text_disable));
                        tvDNDEnd.setTextColor(ContextCompat.getColor(FlashOnSmS.this, R.color.lollipop_light_text_disable));
                    }
                    break;
                // Master switch: saves the value and locks or unlocks all dependent controls
                // through flash.
                case R.id.ivFlashOnOff:
                    if (isChecked) {
                        sharePreferenceUtils2.setFlashOnOff(true);
                        flash(true);
                    } else {
                        sharePreferenceUtils2.setFlashOnOff(false);
                        flash(false);
                    }
                    break;
                case R.id.ivSMSOnOff:
                    if (isChecked) {
                        // The enabled-listeners setting is read as a string of component names; a
                        // null value, or one not containing this package name, means notification
                        // access is not granted, so the prompt is shown.
                        String listeners = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
                        if (listeners == null || !listeners.contains(getApplicationContext().getPackageName())) {

                            checkPermission();
                        }

                        // The SMS preference is stored as on whether or not access was granted,
                        // and the row that opens the SMS setting dialog becomes clickable.
                        sharePreferenceUtils2.setSMS(true);
                        relativeSmsOnOff.setClickable(true);
                        tvSmsOnOff.setTextColor(ContextCompat.getColor(FlashOnSmS.this, R.color.lollipop_light_text_normal));
                        tvSmsOnOff_2nd.setTextColor(ContextCompat.getColor(FlashOnSmS.this, R.color.lollipop_seekbar_text_title));
                    } else {
                        sharePreferenceUtils2.setSMS(false);
                        relativeSmsOnOff.setClickable(false);
                        tvSmsOnOff.setTextColor(ContextCompat.getColor(FlashOnSmS.this, R.color.lollipop_light_text_disable));
                        tvSmsOnOff_2nd.setTextColor(ContextCompat.getColor(FlashOnSmS.this, R.color.lollipop_light_text_disable));
                    }
                    break;
                case R.id.ivCallOnOff:
                    if (isChecked) {
                        sharePreferenceUtils2.setCall(true);
                        relativeCallOnOff.setClickable(true);
                        tvCallOnOff.setTextColor(ContextCompat.getColor(FlashOnSmS.this, R.color.lollipop_light_text_normal));
                        tvCallOnOff_2nd.setTextColor(ContextCompat.getColor(FlashOnSmS.this, R.color.lollipop_seekbar_text_title));
                    } else {
                        sharePreferenceUtils2.setCall(false);
                        relativeCallOnOff.setClickable(false);
                        tvCallOnOff.setTextColor(ContextCompat.getColor(FlashOnSmS.this, R.color.lollipop_light_text_disable));
                        tvCallOnOff_2nd.setTextColor(ContextCompat.getColor(FlashOnSmS.this, R.color.lollipop_light_text_disable));
                    }
                    break;
                // The three ringer-mode switches only save their state; their label colors are
                // handled by flash.
                case R.id.ivNormalMode:
                    if (isChecked) {
                        sharePreferenceUtils2.setNormalMode(true);
                    } else {
                        sharePreferenceUtils2.setNormalMode(false);
                    }
                    break;
                case R.id.ivVibrateMode:
                    if (isChecked) {
                        sharePreferenceUtils2.setVibrateMode(true);
                    } else {
                        sharePreferenceUtils2.setVibrateMode(false);
                    }
                    break;
                case R.id.ivSilentMode:
                    if (isChecked) {
                        sharePreferenceUtils2.setSilentMode(true);
                    } else {
                        sharePreferenceUtils2.setSilentMode(false);
                    }
                    break;
            }
        }
    };

    /**
     * Locks or unlocks every control below the master switch. It first sets all rows to the given
     * clickability, then, when enabling, narrows the SMS and DND rows to their own switches; the
     * label colors at the end are derived from that clickability, so this order must stay. For
     * example, with flash on and SMS off, the SMS row ends up not clickable and both SMS labels
     * get the disabled color.
     */
    private void flash(boolean enable) {

        // Switches are disabled, not unchecked, so their stored values stay as they are while
        // flash is off.
        ivSMSOnOff.setEnabled(enable);
        ivNormalMode.setEnabled(enable);
        ivVibrateMode.setEnabled(enable);
        ivSilentMode.setEnabled(enable);
        ivAppSetting.setEnabled(enable);
        ivDNDTitle.setEnabled(enable);


        relativeSmsOnOff.setClickable(enable);
        relativeNormal.setClickable(enable);
        relativeVibrate.setClickable(enable);
        relativeSilent.setClickable(enable);
        relativeAppSetting.setClickable(enable);
        relativeBattery.setClickable(enable);
        relativeDNDStart.setClickable(enable);
        relativeDNDEnd.setClickable(enable);


        // Sub-rows are clickable only when both the master switch and their own switch are on.
        if (enable) {
            relativeSmsOnOff.setClickable(sharePreferenceUtils2.isSMS());

            relativeDNDStart.setClickable(sharePreferenceUtils2.isDNDOnOff());
            relativeDNDEnd.setClickable(sharePreferenceUtils2.isDNDOnOff());
        }

        int colorEnable = ContextCompat.getColor(this, R.color.lollipop_light_text_normal);
        int colorDisable = ContextCompat.getColor(FlashOnSmS.this, R.color.lollipop_light_text_disable);

        // The DND label colors set in this block are overwritten by the clickability checks below.
        if (enable) {
            tvNormalMode.setTextColor(colorEnable);
            tvVibrateMode.setTextColor(colorEnable);
            tvSilentMode.setTextColor(colorEnable);
            tvAppSetting.setTextColor(colorEnable);
            tvBattery.setTextColor(colorEnable);
            tvDNDStart.setTextColor(colorEnable);
            tvDNDEnd.setTextColor(colorEnable);
        } else {
            tvNormalMode.setTextColor(colorDisable);
            tvVibrateMode.setTextColor(colorDisable);
            tvSilentMode.setTextColor(colorDisable);
            tvAppSetting.setTextColor(colorDisable);
            tvBattery.setTextColor(colorDisable);
            tvDNDStart.setTextColor(colorDisable);
            tvDNDEnd.setTextColor(colorDisable);
        }
        // An enabled SMS row uses a second color for its secondary line, matching the SMS case in
        // the check listener.
        if (relativeSmsOnOff.isClickable()) {
            tvSmsOnOff.setTextColor(colorEnable);
            tvSmsOnOff_2nd.setTextColor(ContextCompat.getColor(FlashOnSmS.this, R.color.lollipop_seekbar_text_title));
        } else {
            tvSmsOnOff.setTextColor(colorDisable);
            tvSmsOnOff_2nd.setTextColor(colorDisable);
        }

        if (relativeDNDStart.isClickable()) {
            tvDNDStart.setTextColor(colorEnable);
        } else {
            tvDNDStart.setTextColor(colorDisable);
        }

        if (relativeDNDEnd.isClickable()) {
            tvDNDEnd.setTextColor(colorEnable);
        } else {
            tvDNDEnd.setTextColor(colorDisable);
        }

    }

    /**
     * One click listener for the rows: dialogs and pickers open from here, while the ringer-mode
     * rows toggle their switch so the check listener does the saving.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();

            switch (id) {
                case R.id.rlSMSOnOff:
                    // Ignores the tap while the previous dialog is still on screen, so a second
                    // one is not stacked on top.
                    if (dialog != null && dialog.isShowing())
                        return;
                    dialog = new SmsSettingDialog(FlashOnSmS.this, android.R.style.Theme_Holo_Dialog_NoActionBar);
                    dialog.show();
                    break;
                case R.id.rlNormalMode:

                    // Flipping the switch fires the check listener, which stores the new value.
                    if (ivNormalMode.isChecked()) {
                        ivNormalMode.setChecked(false);
                    } else {
                        ivNormalMode.setChecked(true);
                    }
                    break;

                case R.id.rlVibrateMode:

                    if (ivVibrateMode.isChecked()) {
                        ivVibrateMode.setChecked(false);
                    } else {
                        ivVibrateMode.setChecked(true);
                    }
                    break;

                case R.id.rlSilentMode:

                    if (ivSilentMode.isChecked()) {
                        ivSilentMode.setChecked(false);
                    } else {
                        ivSilentMode.setChecked(true);
                    }
                    break;
                // Both the row and its switch call AdmobUtils.loadAdsFull and then open the
                // app-management screen.
                case R.id.rlAppSetting:
                case R.id.ivAppSetting:
                    AdmobUtils.loadAdsFull(FlashOnSmS.this);
                    startActivity(new Intent(FlashOnSmS.this, ManageAppActivity.class));
                    break;
                case R.id.rlBattery:
                    if (dialog != null && dialog.isShowing())
                        return;
                    dialog = new BatterySettingDialog2(FlashOnSmS.this, android.R.style.Theme_Holo_Dialog_NoActionBar);
                    dialog.show();
                    break;
                case R.id.rlDNDStart:
                    // The stored start time is split into hour and minute to seed the picker, so
                    // 2230 opens at 22:30; the last argument selects the 24-hour view.
                    int startTime = sharePreferenceUtils2.getDNDStartTime();
                    final TimePickerDialog startTimePickerDialog = new TimePickerDialog(FlashOnSmS.this, new TimePickerDialog.OnTimeSetListener() {


                        @Override
                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                            // Re-encodes the choice the same way, so 7:05 is stored as 705 and
                            // shown as "07:05".
                            sharePreferenceUtils2.setDNDStartTime(selectedHour * 100 + selectedMinute);
                            tvDNDStartTime.setText(String.format("%02d", selectedHour) + ":" + String.format("%02d", selectedMinute));
                        }
                    }, startTime / 100, startTime % 100, true);
                    startTimePickerDialog.setTitle(getString(R.string.start_time));
                    startTimePickerDialog.show();
                    break;
                case R.id.rlDNDEnd:
                    // Same flow as the start time, against the stop-time preference.
                    int endTime = sharePreferenceUtils2.getDNDStopTime();
                    final TimePickerDialog endTimePickerDialog = new TimePickerDialog(FlashOnSmS.this, new TimePickerDialog.OnTimeSetListener() {


                        @Override
                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                            sharePreferenceUtils2.setDNDStopTime(selectedHour * 100 + selectedMinute);
                            tvDNDEndTime.setText(String.format("%02d", selectedHour) + ":" + String.format("%02d", selectedMinute));
                        }
                    }, endTime / 100, endTime % 100, true);
                    endTimePickerDialog.setTitle(getString(R.string.end_time));
                    endTimePickerDialog.show();
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Closes the screen with finish() instead of the default back handling.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Request code compared in onActivityResult to recognise the return from the
     * overlay-permission screen.
     */
    public static int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 5469;

    /**
     * Marked for API 23 because Settings.canDrawOverlays exists only from there. A return with the
     * overlay request code shows the prompt again while the permission is still missing; a result
     * with any other request code shows the granted toast.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE) {
            if (!Settings.canDrawOverlays(this)) {
                checkPermission();
            }
        } else {
            Toast.makeText(this, "All Permission Granted", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * The prompt is shown only on API 22 and later; the SMS switch calls this only while
     * notification access is missing. On older versions this does nothing.
     */
    public void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);

            // Not cancelable, so the dialog closes only through its single button, which opens the
            // notification-listener settings screen where access can be granted.
            builder.setCancelable(false);
            builder.setTitle("Allow Accessibility")
                    .setIcon(R.drawable.ic_flash_on_white_24dp)
                    .setMessage("Please Enable 'Flash on Call and Sms'\nin accessibility to enable Flash on Notification")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
                        }
                    })
                    .show();
        }
    }
}
