/*
 * Lets the user set the minimum battery percent for flashing with a seek bar in 5 % steps. The
 * constructor shows the value saved in the preferences helper of the owning FlashOnSmS activity.
 * Dragging updates the label. OK stores progress * 5 and passes the same text to the activity's
 * updateBattery, while Cancel only dismisses.
 */
package com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash.activities;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash.R;

class BatterySettingDialog2 extends Dialog{

	private TextView tvBatteryPercent;
	private TextView tvOk;
	private TextView tvCancel; 
	private SeekBar sbBattery;
	FlashOnSmS flashonsms;

	public BatterySettingDialog2(FlashOnSmS context, int theme) {
		super(context, theme);
		flashonsms = context;

		/** 'Window.FEATURE_NO_TITLE' - Used to hide the title */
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
		// each seek bar step is 5 %
		sbBattery.setProgress(context.getSharePreferenceUtils2().getBattery() / 5);
		tvBatteryPercent.setText(context.getSharePreferenceUtils2().getBattery() + " %");
	}

	/** Handles the OK and Cancel buttons */
	private View.OnClickListener onClickListener = new View.OnClickListener( ) {
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.battery_setting_bt_ok:
				// Converts steps back to a percent: progress 7 stores 35 and shows "35 %".
				flashonsms.getSharePreferenceUtils2().setBattery(sbBattery.getProgress() * 5);
				flashonsms.updateBattery(sbBattery.getProgress() * 5 + " %");
				dismiss();

			case R.id.battery_setting_bt_cancel:
				dismiss();
				break;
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
				// Shows the percent this position will save rather than the raw step, so the label
				// matches what OK stores.
				tvBatteryPercent.setText(progress * 5 + " %");
				break;
			default:
				break;
			}

		}
	};

}
