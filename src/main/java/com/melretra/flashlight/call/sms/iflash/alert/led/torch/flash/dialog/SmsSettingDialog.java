/*
 * Edits the flash on and off durations, in 50 ms steps, and the blink count used for SMS alerts,
 * reading and writing them through FlashOnSmS's second preference helper. The Test button starts a
 * blink through the shared FlashManager on a new thread with a repeat of 0, so the test runs
 * without end and ignores the chosen count until it is stopped. While a test runs, moving the on
 * or off bar retimes it; pressing Test again, cancelling or dismissing the dialog stops it. OK
 * saves all three values and dismisses the dialog.
 */
package com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash.R;
import com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash.activities.FlashOnSmS;
import com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash.alert.FlashManager;

public class SmsSettingDialog extends Dialog {

	private TextView tvOnLengthCount, tvOffLengthCount, tvTimesCount;

	private TextView tvOk, tvCancel, tvTest;

	private FlashOnSmS main;

	private SeekBar sbOnLength, sbOffLength, sbTimes;

	/**
	 * Non-null only while a test started here is active; it points at the shared FlashManager
	 * instance.
	 */
	private FlashManager flashManager;

	public SmsSettingDialog(FlashOnSmS activity, int themeResId) {
		super(activity, themeResId);
		main = activity;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
		setCanceledOnTouchOutside(true);
		setContentView(R.layout.dialog_sms_setting);
		tvOnLengthCount = (TextView) findViewById(R.id.sms_setting_onlength_count);
		tvOffLengthCount = (TextView) findViewById(R.id.sms_setting_offlength_count);
		tvTimesCount = (TextView) findViewById(R.id.sms_setting_times_count);
		tvOk = (TextView) findViewById(R.id.sms_setting_bt_ok);
		tvCancel = (TextView) findViewById(R.id.sms_setting_bt_cancel);
		tvTest = (TextView) findViewById(R.id.sms_setting_bt_test);
		sbOnLength = (SeekBar) findViewById(R.id.sms_setting_onlength_seekbar);
		sbOffLength = (SeekBar) findViewById(R.id.sms_setting_offlength_seekbar);
		sbTimes = (SeekBar) findViewById(R.id.sms_setting_times_seekbar);
		sbOnLength.setOnSeekBarChangeListener(onSeekBarChangeListener);
		sbOffLength.setOnSeekBarChangeListener(onSeekBarChangeListener);
		sbTimes.setOnSeekBarChangeListener(onSeekBarChangeListener);
		tvOk.setOnClickListener(onClickListener);
		tvCancel.setOnClickListener(onClickListener);
		tvTest.setOnClickListener(onClickListener);

		// Bar position is length / 50 − 1; for example, a stored 250 ms puts the bar at 4, and on
		// save (4 + 1) × 50 gives 250 again.
		sbOnLength.setProgress(main.getSharePreferenceUtils2()
				.getSMSOnLength() / 50 - 1);
		sbOffLength.setProgress(main.getSharePreferenceUtils2()
				.getSMSOffLength() / 50 - 1);
		// The times bar sits at count − 1, so a stored count of 1 puts it at 0.
		sbTimes.setProgress(main.getSharePreferenceUtils2().getTimes() - 1);

		tvOnLengthCount.setText(main.getSharePreferenceUtils2()
				.getSMSOnLength() + " ms");
		tvOffLengthCount.setText(main.getSharePreferenceUtils2()
				.getSMSOffLength() + " ms");
		tvTimesCount.setText(main.getSharePreferenceUtils2()
				.getTimes() + " time(s)");
		setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (flashManager != null) {
					flashManager.stop();
				}
			}
		});
		// OK and Cancel both call dismiss, so this listener stops any running test on every exit
		// path.
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (flashManager != null) {
					flashManager.stop();
				}
			}
		});
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.sms_setting_bt_ok:
				main.getSharePreferenceUtils2().setSMSOnLength(
						(sbOnLength.getProgress() + 1)
								* 50);
				main.getSharePreferenceUtils2().setSMSOffLength(
						(sbOffLength.getProgress() + 1)
								* 50);
				// The count is saved as progress + 1, so the lowest value that can be saved is 1.
				main.getSharePreferenceUtils2().setTimes(
						sbTimes.getProgress() + 1);

				dismiss();
				break;
			case R.id.sms_setting_bt_test:
				// The button toggles: its text switches to the test_off string when a test starts
				// and back to test_on when it stops.
				if (flashManager == null) {
					tvTest.setText(main.getResources().getString(R.string.test_off));
					flashManager = FlashManager.getInstance(
							(sbOnLength.getProgress() + 1)
									* 50,
							(sbOffLength.getProgress() + 1)
									* 50, 0, false);
					// run blocks in sleeps, so it gets its own thread; a run still releasing the
					// camera from an earlier test makes this one wait in claim.
					new Thread(flashManager).start();
				} else {
					tvTest.setText(main.getResources().getString(R.string.test_on));
					if (flashManager.isRunning()) {
						flashManager.stop();
					}
					// Clearing the field lets the next press start a new test and keeps the close
					// listeners from stopping the instance again.
					flashManager = null;
				}
				break;
			case R.id.sms_setting_bt_cancel:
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
			case R.id.sms_setting_onlength_seekbar:
				// During a test the new length goes straight into the running FlashManager, which
				// uses it at its next sleep.
				if (flashManager != null)
					flashManager.setTime_on((progress + 1)
							* 50);
				tvOnLengthCount.setText((progress + 1)
						* 50 + " ms");
				break;
			case R.id.sms_setting_offlength_seekbar:
				if (flashManager != null)
					flashManager.setTime_off((progress + 1)
							* 50);
				tvOffLengthCount.setText((progress + 1)
						* 50 + " ms");
				break;
			case R.id.sms_setting_times_seekbar:
				// Only the label changes here, because the test blinks until stopped whatever the
				// count is.
				tvTimesCount.setText(progress + 1 + " time(s)");
				break;
			}
		}
	};
}
