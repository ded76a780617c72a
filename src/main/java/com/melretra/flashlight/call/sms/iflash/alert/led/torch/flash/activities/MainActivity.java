/*
 * Runs the settings screen for the alerts, where each switch and row takes its starting state from
 * SharePreferenceUtils and writes back any change. One shared checked-change listener persists
 * switch changes and, for the call and do-not-disturb switches, also greys out or restores their
 * rows. One shared click listener opens dialogs, time pickers or ManageAppActivity, or flips a
 * switch from its row. flash() sits above both: with the master flash switch off it disables the
 * other controls, and with it on it hands the clickability of the call and DND rows back to their
 * own flags. DND times are stored as one integer, hour times 100 plus minute.
 */
package com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash.R;
import com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash.dialog.BatterySettingDialog;
import com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash.dialog.CallSettingDialog;
import com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash.utils.AdmobUtils;
import com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash.utils.SharePreferenceUtils;

public class MainActivity extends AppCompatActivity {
    private RelativeLayout relativeAppSetting;
    private RelativeLayout relativeBattery;
    private RelativeLayout relativeCallOnOff;
    private RelativeLayout relativeNormal;
    private RelativeLayout relativeSilent;
    private RelativeLayout relativeVibrate;
    private RelativeLayout relativeDNDStart;
    private RelativeLayout relativeDNDEnd;
    private LinearLayout linearDNDSetting;
    /**
     * These SwitchCompat fields show persisted on/off flags; the RelativeLayout rows around them
     * are the tap targets.
     */
    private SwitchCompat ivAppSetting;
    private SwitchCompat ivCallOnOff;
    private SwitchCompat ivFlashOnOff;
    private SwitchCompat ivNormalMode;
    private SwitchCompat ivDNDTitle;
    private SwitchCompat ivSilentMode;
    private SwitchCompat ivVibrateMode;
    private TextView tvBattery;
    private TextView tvBatteryPercent;
    private TextView tvCallOnOff;
    private TextView tvCallOnOff_2nd;
    private TextView tvSmsOnOff;
    private TextView tvSmsOnOff_2nd;
    private MainActivity mainActivity;
    /**
     * Holds the last battery or call dialog opened; it is checked only to avoid stacking a second
     * one while the first is still showing.
     */
    private Dialog dialog;
    private TextView tvNormalMode;
    private TextView tvSilentMode;
    private TextView tvVibrateMode;
    private TextView tvAppSetting;
    private TextView tvDNDStart;
    private TextView tvDNDEnd;
    private TextView tvDNDStartTime;
    private TextView tvDNDEndTime;
    private SharePreferenceUtils sharePreferenceUtils;
    InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences are fetched before initView, which reads them to fill every control.
        sharePreferenceUtils = SharePreferenceUtils.getInstance(MainActivity.this);
        setContentView(R.layout.activity_setting);

        // Two banner helpers and a separate interstitial are set up before the views are bound.
        AdmobUtils.loadAdsBanner(MainActivity.this);
        AdmobUtils.loadAdsBanner1(MainActivity.this);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        interstitialAd.loadAd(new AdRequest.Builder()
                .build());

        initView();
    }

    /**
     * Shows the given text as it is; unlike initView, it appends no percent sign.
     */
    public void updateBattery(String battery) {
        tvBatteryPercent.setText(battery);
    }

    /**
     * Falls back to a fresh getInstance call when asked before onCreate has set the field.
     */
    public SharePreferenceUtils getSharePreferenceUtils() {

        if (sharePreferenceUtils != null) {
            return sharePreferenceUtils;
        } else {

            return SharePreferenceUtils.getInstance(this);
        }
    }

    /**
     * Binds the views, attaches the listeners, then loads the saved values; the order of the last
     * steps matters, as noted below.
     */
    public void initView() {
        relativeCallOnOff = (RelativeLayout) findViewById(R.id.rlCallOnOff);
        relativeNormal = (RelativeLayout) findViewById(R.id.rlNormalMode);
        relativeVibrate = (RelativeLayout) findViewById(R.id.rlVibrateMode);
        relativeSilent = (RelativeLayout) findViewById(R.id.rlSilentMode);
        relativeAppSetting = (RelativeLayout) findViewById(R.id.rlAppSetting);
        relativeBattery = (RelativeLayout) findViewById(R.id.rlBattery);
        relativeDNDStart = (RelativeLayout) findViewById(R.id.rlDNDStart);
        relativeDNDEnd = (RelativeLayout) findViewById(R.id.rlDNDEnd);
        linearDNDSetting = (LinearLayout) findViewById(R.id.llDNDSetting);


        tvCallOnOff = (TextView) findViewById(R.id.tvCallOnOff);
        tvCallOnOff_2nd = (TextView) findViewById(R.id.tvCallOnOff_2nd);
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
        ivCallOnOff = (SwitchCompat) findViewById(R.id.ivCallOnOff);
        ivNormalMode = (SwitchCompat) findViewById(R.id.ivNormalMode);
        ivVibrateMode = (SwitchCompat) findViewById(R.id.ivVibrateMode);
        ivSilentMode = (SwitchCompat) findViewById(R.id.ivSilentMode);
        ivAppSetting = (SwitchCompat) findViewById(R.id.ivAppSetting);
        ivDNDTitle = (SwitchCompat) findViewById(R.id.ivDNDTitle);

        relativeCallOnOff.setOnClickListener(onClickListener);
        relativeNormal.setOnClickListener(onClickListener);
        relativeVibrate.setOnClickListener(onClickListener);
        relativeSilent.setOnClickListener(onClickListener);
        relativeAppSetting.setOnClickListener(onClickListener);
        relativeBattery.setOnClickListener(onClickListener);
        relativeDNDStart.setOnClickListener(onClickListener);
        relativeDNDEnd.setOnClickListener(onClickListener);
        ivAppSetting.setOnClickListener(onClickListener);

        sharePreferenceUtils.getCallOnLength();
        sharePreferenceUtils.getCallOffLength();
        sharePreferenceUtils.getSMSOnLength();
        sharePreferenceUtils.getSMSOffLength();
        sharePreferenceUtils.getTimes();

        // Shows the battery value from preferences followed by a percent sign, so 20 shows as "20
        // %".
        tvBatteryPercent.setText(sharePreferenceUtils.getBattery() + " %");

        // Decodes the packed time: 2230 gives hour 22 and minute 30, shown as 22:30, and 705 gives
        // 07:05 through the %02d padding.
        int dndStartTime = sharePreferenceUtils.getDNDStartTime();
        int hour = dndStartTime / 100;
        int minute = dndStartTime % 100;
        tvDNDStartTime.setText(String.format("%02d", hour) + ":" + String.format("%02d", minute));

        int dndStopTime = sharePreferenceUtils.getDNDStopTime();
        int hour2 = dndStopTime / 100;
        int minute2 = dndStopTime % 100;
        tvDNDEndTime.setText(String.format("%02d", hour2) + ":" + String.format("%02d", minute2));

        // The listeners go on before setChecked below, so each setChecked that changes a switch's
        // state runs onCheckedChanged. That call rewrites the same preference and, for call and
        // DND, sets row clickability and label colors. A switch that stays unchecked fires no
        // callback.
        ivFlashOnOff.setOnCheckedChangeListener(onCheckedChangeListener);
        ivCallOnOff.setOnCheckedChangeListener(onCheckedChangeListener);
        ivNormalMode.setOnCheckedChangeListener(onCheckedChangeListener);
        ivVibrateMode.setOnCheckedChangeListener(onCheckedChangeListener);
        ivSilentMode.setOnCheckedChangeListener(onCheckedChangeListener);
        ivDNDTitle.setOnCheckedChangeListener(onCheckedChangeListener);

        ivFlashOnOff.setChecked(sharePreferenceUtils.isFlashOnOff());
        ivCallOnOff.setChecked(sharePreferenceUtils.isCall());
        ivNormalMode.setChecked(sharePreferenceUtils.isNormalMode());
        ivVibrateMode.setChecked(sharePreferenceUtils.isVibrateMode());
        ivSilentMode.setChecked(sharePreferenceUtils.isSilentMode());
        ivDNDTitle.setChecked(sharePreferenceUtils.isDNDOnOff());
        // Runs last so it overrides the clickability set by the callbacks above: with the flash
        // flag off, the call and DND rows end up disabled even when their own flags are true.
        flash(sharePreferenceUtils.isFlashOnOff());
    }

    /**
     * Shared by all six switches, which it tells apart by view id; each case stores the new state
     * and returns.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            switch (compoundButton.getId()) {
                case R.id.ivCallOnOff:
                    // The call row can only open its dialog while the call flag is on; its two
                    // labels get distinct colors when active and the disabled color when not.
                    if (isChecked) {
                        sharePreferenceUtils.setCall(true);
                        relativeCallOnOff.setClickable(true);
                        tvCallOnOff.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.lollipop_light_text_normal));
                        tvCallOnOff_2nd.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.lollipop_seekbar_text_title));
                        return;
                    } else {
                        sharePreferenceUtils.setCall(false);
                        relativeCallOnOff.setClickable(false);
                        tvCallOnOff.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.lollipop_light_text_disable));
                        tvCallOnOff_2nd.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.lollipop_light_text_disable));
                        return;
                    }


                // The DND start and end rows respond to taps only while DND is on.
                case R.id.ivDNDTitle:
                    if (isChecked) {
                        sharePreferenceUtils.setDNDOnOff(true);
                        relativeDNDStart.setClickable(true);
                        relativeDNDEnd.setClickable(true);

                        tvDNDStart.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.lollipop_light_text_normal));
                        tvDNDEnd.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.lollipop_light_text_normal));
                        return;
                    } else {
                        sharePreferenceUtils.setDNDOnOff(false);
                        relativeDNDStart.setClickable(false);
                        relativeDNDEnd.setClickable(false);

                        tvDNDStart.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.lollipop_light_text_disable));
                        tvDNDEnd.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.lollipop_light_text_disable));
                        return;
                    }
                // This is the master flag: besides storing it, flash() enables or disables every
                // other control.
                case R.id.ivFlashOnOff:
                    if (isChecked) {
                        sharePreferenceUtils.setFlashOnOff(true);
                        flash(true);
                        return;
                    } else {
                        sharePreferenceUtils.setFlashOnOff(false);
                        flash(false);
                        return;
                    }
                case R.id.ivNormalMode:
                    if (isChecked) {
                        sharePreferenceUtils.setNormalMode(true);
                        return;
                    } else {
                        sharePreferenceUtils.setNormalMode(false);
                        return;
                    }
                case R.id.ivSilentMode:
                    if (isChecked) {
                        sharePreferenceUtils.setSilentMode(true);
                        return;
                    } else {
                        sharePreferenceUtils.setSilentMode(false);
                        return;
                    }
                case R.id.ivVibrateMode:
                    if (isChecked) {
                        sharePreferenceUtils.setVibrateMode(true);
                        return;
                    } else {
                        sharePreferenceUtils.setVibrateMode(false);
                        return;
                    }
                default:
                    return;
            }

        }
    };
    /**
     * Shared by the rows and the app-setting switch; the normal, vibrate and silent rows just flip
     * their switch, which then reaches onCheckedChanged to persist the value.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {


        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rlBattery:
                    // Opens a new dialog only when none is showing, so quick repeated taps yield a
                    // single dialog.
                    if (dialog == null || !dialog.isShowing()) {
                        dialog = new BatterySettingDialog(MainActivity.this, android.R.style.Theme_Holo_Dialog_NoActionBar);
                        dialog.show();
                        return;
                    }
                    return;
                // The call dialog gets the same one-at-a-time guard as the battery dialog.
                case R.id.rlCallOnOff:
                    if (dialog == null || !dialog.isShowing()) {
                        dialog = new CallSettingDialog(MainActivity.this, android.R.style.Theme_Holo_Dialog_NoActionBar);
                        dialog.show();
                        break;
                    } else {
                        return;
                    }


                // Flipping the switch here triggers onCheckedChanged, which writes the preference.
                case R.id.rlNormalMode:
                    if (ivNormalMode.isChecked()) {
                        ivNormalMode.setChecked(false);
                        break;
                    } else {
                        ivNormalMode.setChecked(true);
                        break;
                    }

                case R.id.rlVibrateMode:
                    if (ivVibrateMode.isChecked()) {
                        ivVibrateMode.setChecked(false);
                        break;
                    } else {
                        ivVibrateMode.setChecked(true);
                        break;
                    }

                case R.id.rlSilentMode:
                    if (ivSilentMode.isChecked()) {
                        ivSilentMode.setChecked(false);
                        break;
                    } else {
                        ivSilentMode.setChecked(true);
                        break;
                    }

                // Opens a 24-hour picker preset from the stored end time, so 630 presets 06:30;
                // the chosen time is packed back as hour*100+minute and shown with padding.
                case R.id.rlDNDEnd:
                    int times_stop = sharePreferenceUtils.getDNDStopTime();
                    TimePickerDialog mTimePicker2 = new TimePickerDialog(MainActivity.this, new TimePickerDialog.OnTimeSetListener() {
                        @SuppressLint({"DefaultLocale"})
                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                            // For 23:05 this stores 2305.
                            int tmp = (selectedHour * 100) + selectedMinute;
                            sharePreferenceUtils.setDNDStopTime(tmp);
                            tvDNDEndTime.setText(String.format("%02d", selectedHour) + ":" + String.format("%02d", selectedMinute));
                        }
                    }, times_stop / 100, times_stop % 100, true);
                    mTimePicker2.setTitle(getString(R.string.end_time));
                    mTimePicker2.show();
                    break;

                case R.id.rlDNDStart:
                    // Works the same as the end-time case, but reads and writes the start time.
                    int times_start = sharePreferenceUtils.getDNDStartTime();
                    TimePickerDialog mTimePicker = new TimePickerDialog(MainActivity.this, new TimePickerDialog.OnTimeSetListener() {
                        @SuppressLint({"DefaultLocale"})
                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                            int tmp = (selectedHour * 100) + selectedMinute;
                            sharePreferenceUtils.setDNDStartTime(tmp);
                            tvDNDStartTime.setText(String.format("%02d", selectedHour) + ":" + String.format("%02d", selectedMinute));
                        }
                    }, times_start / 100, times_start % 100, true);
                    mTimePicker.setTitle(getString(R.string.start_time));
                    mTimePicker.show();
                    break;

                // The row and the switch share one action; the switch's checked state is neither
                // read nor stored.
                case R.id.rlAppSetting:
                case R.id.ivAppSetting:

                    AdmobUtils.loadAdsFull(MainActivity.this);
                    startActivity(new Intent(MainActivity.this, ManageAppActivity.class));
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Applies the master flash state to the screen: every other switch and row follows isFlash,
     * except that when it is on, the call and DND rows follow their own flags. ivFlashOnOff itself
     * is not disabled here, so it stays usable for turning things back on.
     */
    private void flash(boolean isFlash) {
        ivCallOnOff.setEnabled(isFlash);
        ivNormalMode.setEnabled(isFlash);
        ivVibrateMode.setEnabled(isFlash);
        ivSilentMode.setEnabled(isFlash);
        ivAppSetting.setEnabled(isFlash);
        ivDNDTitle.setEnabled(isFlash);
        relativeCallOnOff.setClickable(isFlash);
        relativeNormal.setClickable(isFlash);
        relativeVibrate.setClickable(isFlash);
        relativeSilent.setClickable(isFlash);
        relativeAppSetting.setClickable(isFlash);
        relativeBattery.setClickable(isFlash);
        relativeDNDStart.setClickable(isFlash);
        relativeDNDEnd.setClickable(isFlash);
        // For example, with flash on, call off and DND on, the call row ends up not clickable and
        // both DND rows clickable.
        if (isFlash) {
            relativeCallOnOff.setClickable(sharePreferenceUtils.isCall());
            relativeDNDStart.setClickable(sharePreferenceUtils.isDNDOnOff());
            relativeDNDEnd.setClickable(sharePreferenceUtils.isDNDOnOff());
        }
        int colorEnable = ContextCompat.getColor(this, R.color.lollipop_light_text_normal);
        int colorDisable = ContextCompat.getColor(this, R.color.lollipop_light_text_disable);
        if (isFlash) {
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

        // The call and DND label colors come from the row clickability just set, so they override
        // the DND colors set in the block above; with flash on and DND off, the DND labels still
        // end up grey.
        if (relativeCallOnOff.isClickable()) {
            tvCallOnOff.setTextColor(colorEnable);
            // When active, the second call label uses its own title color rather than the normal
            // text color.
            tvCallOnOff_2nd.setTextColor(ContextCompat.getColor(this, R.color.lollipop_seekbar_text_title));
        } else {
            tvCallOnOff.setTextColor(colorDisable);
            tvCallOnOff_2nd.setTextColor(colorDisable);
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


    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Closes only this activity rather than the whole task.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

}
