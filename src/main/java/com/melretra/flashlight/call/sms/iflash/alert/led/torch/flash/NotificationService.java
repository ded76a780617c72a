/*
 * Listens for posted status-bar notifications and flashes the camera light when the stored
 * settings allow it. onBind loads the preferences helper and the selected-app list, and
 * onNotificationPosted relies on both. Each posted notification runs a chain of checks: the
 * posting package is selected, the master switch is on, the battery is above the saved threshold,
 * the current ringer mode is enabled, and the time is outside any do-not-disturb window. When
 * every check passes, a FlashManager runnable starts on a new thread. The static isActive flag is
 * true from onCreate or onBind until onDestroy.
 */
package com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash.alert.FlashManager;
import com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash.datamodel.ApplicationInfo;
import com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash.utils.SharePreferenceUtils;

import java.util.ArrayList;
import java.util.Calendar;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NotificationService extends NotificationListenerService {
	private String TAG = this.getClass().getSimpleName();
	/**
	 * Static so other classes can read it without a reference to the service.
	 */
	public static boolean isActive = false;
	private AudioManager audioManager;
	private SharePreferenceUtils sharePreferenceUtils;
	private FlashManager flashManager;
	public ArrayList<ApplicationInfo> appList;

	private Context context;
	private String appPackageName;
	private boolean isOnThisRingerMode;
	private boolean isAppSelected = false;
	private int battery;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		isActive = true;
	}

	@Override
	public void onNotificationPosted (StatusBarNotification sbn) {
		// check for apps ticker

		appList = sharePreferenceUtils.getAppList();

		// The list is read through the helper set in onBind and is re-read on every notification,
		// so selection changes take effect at once. The flag is reset here because the field keeps
		// its value from the previous notification.
		isAppSelected = false;
		for (ApplicationInfo appInfo : appList){
			if (appInfo.getPackageName().equals(getStatusPackageName(sbn))){
				isAppSelected = true;
				break;
			}
		}

		sharePreferenceUtils = SharePreferenceUtils.getInstance(context);
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		battery = getBatteryLevel(context);

		// get ringer mode

		switch(audioManager.getRingerMode()){
		// Each known ringer mode maps to its own saved switch. An unknown mode counts as disabled,
		// which blocks the flash.
		case AudioManager.RINGER_MODE_NORMAL:
			if(sharePreferenceUtils.isNormalMode()){
				isOnThisRingerMode = true;
			}else{
				isOnThisRingerMode = false;
			}
			break;

		case AudioManager.RINGER_MODE_SILENT:
			if(sharePreferenceUtils.isSilentMode()){
				isOnThisRingerMode = true;
			}else{
				isOnThisRingerMode = false;
			}
			break;

		case AudioManager.RINGER_MODE_VIBRATE:
			if(sharePreferenceUtils.isVibrateMode()){
				isOnThisRingerMode = true;
			}else{
				isOnThisRingerMode = false;
			}
			break;
		default:
			isOnThisRingerMode = false;
			break;
		}

		// check flash is on or off
		if(sharePreferenceUtils.isFlashOnOff()){

			// check battery settings

			if(battery > sharePreferenceUtils.getBattery()){

				// check ringer mode is on

				if(isOnThisRingerMode){

					// check app is selected

					if(isAppSelected){

						// check dnd mode And time to start

						if(!sharePreferenceUtils.isDNDOnOff() || (sharePreferenceUtils.isDNDOnOff() && !isTimeNowDND())){
							// Reached only when all checks above pass. The battery must be
							// strictly above the threshold, so 20 % with a 20 % threshold gives no
							// flash. Running on its own thread lets the callback return at once.
							flashManager = FlashManager.getInstance(500, 500, 5, isOnThisRingerMode);
							new Thread(flashManager).start();
						}
					}
				}
			}
		}
	}

	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		isActive = true;
		sharePreferenceUtils = SharePreferenceUtils.getInstance(this);
		appList = sharePreferenceUtils.getAppList();
		return super.onBind(intent);
	}

	class NLServiceReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {

		}
	}

	@Override
	public void onDestroy() {
		isActive = false;
		super.onDestroy();
	}

	/**
	 * Registering a null receiver returns the sticky ACTION_BATTERY_CHANGED intent without
	 * subscribing. The level is scaled to a truncated percent: level 3 of scale 4 gives 75.
	 */
	public int getBatteryLevel(Context context) {
		Intent batteryIntent = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

		// Fall back to 50 when level or scale is unknown
		if(level == -1 || scale == -1) {
			return 50;
		}

		return (int)(((float)level / (float)scale) * 100.0f);
	}

	// get the time now as HHMM

	public int getTimeNow(){
		// Hours are multiplied by 100, so 14:05 becomes 1405, the same HHMM form as the stored
		// do-not-disturb times.
		Calendar cal = Calendar.getInstance();

		return cal.get(Calendar.HOUR_OF_DAY) * 100 + cal.get(Calendar.MINUTE);
	}

	// check time of dnd is now

	private boolean isTimeNowDND(){
		// Bounds are inclusive. With start 2200 and stop 600 the window wraps past midnight, so
		// 2330 and 500 are inside and 1200 is not. Equal start and stop match only that one
		// minute.
		int iStartTime = sharePreferenceUtils.getDNDStartTime();
		int iStopTime = sharePreferenceUtils.getDNDStopTime(); 
		int iTimeOfNow = getTimeNow();

		if(iStartTime < iStopTime){
			if(iTimeOfNow <= iStopTime && iTimeOfNow >= iStartTime){
				return true;
			}else {
				return false;
			}

		}else if (iStartTime > iStopTime){
			// interval wraps past midnight
			if(iTimeOfNow >= iStartTime || iTimeOfNow <= iStopTime){
				return true;
			}else {
				return false;
			}

		}else if (iStartTime == iStopTime){
			if(iTimeOfNow == iStartTime){
				return true;
			}else {
				return false;
			}

		}else {
			return false;
		}

	}

	private String getStatusPackageName(StatusBarNotification sbn){
		return sbn.getPackageName();
	}
}
