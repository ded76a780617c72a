/*
 * Lets the user pick a battery percentage in steps of five using a seek bar, and stores it in the
 * preferences reached through the given MainActivity. The bar position is the stored value divided
 * by five, and the label shows the position times five followed by a percent sign. OK saves the
 * value and passes the same text to the activity's updateBattery, while Cancel only closes the
 * dialog.
 */
package com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash.dialog;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash.R;
import com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash.activities.FlashOnSmS;
import com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash.activities.MainActivity;

public class BatterySettingDialog extends Dialog {

	FlashOnSmS flashonsms;
	private MainActivity mainActivity;
	private TextView tvBatteryPercent, tvOk, tvCancel;
	private SeekBar sbBattery;

	public BatterySettingDialog(final MainActivity main, int themeResId) {
		super(main, themeResId);
		this.mainActivity = main;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
		setCanceledOnTouchOutside(true);
		setContentView(R.layout.dialog_battery_setting);
		tvBatteryPercent = (TextView) findViewById(R.id.battery_setting_onlength_count);
		tvOk = (TextView) findViewById(R.id.battery_setting_bt_ok);
		tvCancel = (TextView) findViewById(R.id.battery_setting_bt_cancel);
		sbBattery = (SeekBar) findViewById(R.id.battery_setting_onlength_seekbar);
		sbBattery.setOnSeekBarChangeListener(onSeekBarChangeListener);
		tvOk.setOnClickListener(onClickListener);
		tvCancel.setOnClickListener(onClickListener);
		// Integer division drops any remainder, so a stored 37 puts the bar at 7, which stands for
		// 35, while the label still reads 37 %.
		sbBattery.setProgress(main.getSharePreferenceUtils().getBattery() / 5);
		tvBatteryPercent.setText(main.getSharePreferenceUtils().getBattery()
				+ " %");
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.battery_setting_bt_ok:
				// Progress times five is what gets stored; for example, progress 16 saves 80.
				mainActivity.getSharePreferenceUtils().setBattery(
						sbBattery.getProgress() * 5);
				mainActivity.updateBattery(sbBattery.getProgress() * 5 + " %");
				dismiss();
			case R.id.battery_setting_bt_cancel:
				dismiss();
			}
		}
	};

	private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			switch (seekBar.getId()) {
			case R.id.battery_setting_onlength_seekbar:
				// The label follows the bar while it is dragged; nothing is saved until OK is
				// pressed.
				tvBatteryPercent.setText((progress * 5) + " %");
				break;
			}
		}
	};

}
