/*
 * Edits the flash on and off durations used for calls, where each seek bar step is 50 ms and the
 * first step is 50 ms. The Test button starts an endless blink through the shared FlashManager on
 * a new thread. While a test runs, moving a bar retimes it; pressing Test again, cancelling or
 * dismissing the dialog stops it. OK writes both durations to MainActivity's preferences and
 * dismisses the dialog.
 */
package com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash.R;
import com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash.activities.MainActivity;
import com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash.alert.FlashManager;

public class CallSettingDialog extends Dialog {

	private TextView tvOnLengthCount;

	private TextView tvOffLengthCount;

	private TextView tvOk, tvCancel, tvTest;

	private MainActivity main;

	private SeekBar sbOnLength, sbOffLength;

	/**
	 * Non-null only while a test started here is active; it refers to the shared FlashManager
	 * instance, so stop acts on that instance whoever started its run.
	 */
	private FlashManager flashManager;

	public CallSettingDialog(MainActivity activity, int themeResId) {
		super(activity, themeResId);
		main = activity;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
		setCanceledOnTouchOutside(true);
		setContentView(R.layout.dialog_call_setting);
		tvOnLengthCount = (TextView) findViewById(R.id.call_setting_onlength_count);
		tvOffLengthCount = (TextView) findViewById(R.id.call_setting_offlength_count);
		tvOk = (TextView) findViewById(R.id.call_setting_bt_ok);
		tvCancel = (TextView) findViewById(R.id.call_setting_bt_cancel);
		tvTest = (TextView) findViewById(R.id.call_setting_bt_test);
		sbOnLength = (SeekBar) findViewById(R.id.call_setting_onlength_seekbar);
		sbOffLength = (SeekBar) findViewById(R.id.call_setting_offlength_seekbar);
		sbOnLength.setOnSeekBarChangeListener(onSeekBarChangeListener);
		sbOffLength.setOnSeekBarChangeListener(onSeekBarChangeListener);
		tvOk.setOnClickListener(onClickListener);
		tvCancel.setOnClickListener(onClickListener);
		tvTest.setOnClickListener(onClickListener);
		// Progress is length / 50 − 1, the inverse of the (progress + 1) × 50 used on save; for
		// example, 300 ms gives 5, and a stored 320 also gives 5 while the label shows 320 ms.
		sbOnLength.setProgress(main.getSharePreferenceUtils().getCallOnLength()
				/ 50 - 1);
		sbOffLength.setProgress(main.getSharePreferenceUtils()
				.getCallOffLength() / 50 - 1);
		tvOnLengthCount.setText(main.getSharePreferenceUtils()
				.getCallOnLength() + " ms");
		tvOffLengthCount.setText(main.getSharePreferenceUtils()
				.getCallOffLength() + " ms");
		setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (flashManager != null) {
					flashManager.stop();
				}
			}
		});
		// OK and Cancel both call dismiss and so reach this listener, which means no exit path
		// leaves a test blinking.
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
			case R.id.call_setting_bt_ok:
				// Saving uses (progress + 1) × 50, so progress 0 saves 50 ms and no duration can
				// be zero.
				main.getSharePreferenceUtils().setCallOnLength(
						(sbOnLength.getProgress() + 1)
								* 50);
				main.getSharePreferenceUtils().setCallOffLength(
						(sbOffLength.getProgress() + 1)
								* 50);
				dismiss();
				break;
			case R.id.call_setting_bt_test:
				// The button toggles: its text switches to the test_off string when a test starts
				// and back to test_on when the test stops.
				if (flashManager == null) {
					tvTest.setText(main.getResources().getString(R.string.test_off));
					// A repeat of 0 makes run blink until stopped; this call also overwrites the
					// timing on the shared instance.
					flashManager = FlashManager.getInstance(
							(sbOnLength.getProgress() + 1)
									* 50,
							(sbOffLength.getProgress() + 1)
									* 50, 0, false);
					// run blocks in sleeps, so it gets its own thread; if an earlier test is still
					// releasing the camera, this run waits for it in claim.
					new Thread(flashManager).start();
				} else {
					tvTest.setText(main.getResources().getString(R.string.test_on));
					// isRunning is false once the run has ended or if it never claimed the
					// instance, and in that case stop is skipped.
					if (flashManager.isRunning()) {
						flashManager.stop();
					}
					// Clearing the field makes the next press start a new test and keeps the close
					// listeners from calling stop again.
					flashManager = null;
				}
				break;
			case R.id.call_setting_bt_cancel:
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
			case R.id.call_setting_onlength_seekbar:
				// During a test the new length goes straight into the running FlashManager, which
				// uses it at its next sleep.
				if (flashManager != null)
					flashManager.setTime_on((progress + 1)
							* 50);
				tvOnLengthCount.setText((progress + 1)
						* 50 + " ms");
				break;
			case R.id.call_setting_offlength_seekbar:
				if (flashManager != null)
					flashManager.setTime_off((progress + 1)
							* 50);
				tvOffLengthCount.setText((progress + 1)
						* 50 + " ms");
				break;
			}

		}
	};
}
