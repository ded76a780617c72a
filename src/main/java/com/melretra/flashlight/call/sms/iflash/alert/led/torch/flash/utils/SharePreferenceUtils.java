/*
 * Single shared wrapper around the KEY_DATA preferences file that holds the settings the call and
 * SMS receivers read. getInstance creates the instance on first use and returns it afterwards. One
 * editor, created in the constructor, is reused by every setter, and each setter commits at once.
 * When a key is absent, feature and mode flags default to true, DND to off, blink lengths to 500,
 * the repeat count to 3, and the battery minimum and DND times to 0. The app list is stored as one
 * Gson JSON string.
 */
package com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash.datamodel.ApplicationInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;

import static com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash.utils.SharePreferenceConstant.*;

public class SharePreferenceUtils {
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private Context context;
    /**
     * Created lazily; it keeps the context from the first getInstance call.
     */
    private static SharePreferenceUtils sharePreferenceUtils;

    @SuppressLint({"CommitPrefEdits", "WrongConstant"})
    private SharePreferenceUtils(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences(KEY_DATA, Context.MODE_MULTI_PROCESS);
        // CommitPrefEdits is suppressed because the commits happen in each setter rather than
        // here.
        editor = sharedPreferences.edit();
    }

    public static SharePreferenceUtils getInstance(Context context) {
        // Later calls ignore their context argument and return the first instance.
        if (sharePreferenceUtils == null) {
            sharePreferenceUtils = new SharePreferenceUtils(context);
        }
        return sharePreferenceUtils;
    }
    public void saveAppList(ArrayList<ApplicationInfo> list){
        Gson gson = new Gson();
        String json = gson.toJson(list);
        editor.putString(KEY_APPS_LIST, json);
        // commit writes synchronously before returning, so a receiver reading right after sees the
        // value.
        editor.commit();
    }
    public ArrayList getAppList(){
        ArrayList<ApplicationInfo> list = new ArrayList<>();
        // The anonymous TypeToken subclass keeps the ApplicationInfo element type that erasure
        // would drop, so Gson builds those objects.
        Type type = new TypeToken<ArrayList<ApplicationInfo>>(){}.getType();

        Gson gson = new Gson();
        String json = sharedPreferences.getString(KEY_APPS_LIST, null);
        // With no stored JSON the method returns a new empty list rather than null.
        if (json != null) return gson.fromJson(json, type);
        return list;
    }

    /**
     * Generic access for any key, including ones the typed methods below do not cover.
     */
    public boolean getBoolean(String name, boolean defaultValue) {
        return sharedPreferences.getBoolean(name, defaultValue);
    }

    public void setBoolean(String name, boolean value) {
        editor.putBoolean(name, value);
        editor.commit();
    }

    public void setFlashOnOff(boolean flashOnOff) {
        editor.putBoolean(KEY_FLASH_ALERT, flashOnOff);
        editor.commit();
    }

    public boolean isFlashOnOff() {
        // Alerts stay on until switched off.
        return sharedPreferences.getBoolean(KEY_FLASH_ALERT, true);
    }

    public boolean isCall() {
        return sharedPreferences.getBoolean(KEY_CALL, true);
    }

    public void setCall(boolean call) {
        editor.putBoolean(KEY_CALL, call);
        editor.commit();
    }

    public boolean isSMS() {
        return sharedPreferences.getBoolean(KEY_SMS, true);
    }

    public void setSMS(boolean sms) {
        editor.putBoolean(KEY_SMS, sms);
        editor.commit();
    }

    public boolean isNormalMode() {
        return sharedPreferences.getBoolean(KEY_NORMAL_MODE, true);
    }

    public void setNormalMode(boolean normal) {
        editor.putBoolean(KEY_NORMAL_MODE, normal);
        editor.commit();
    }

    public boolean isVibrateMode() {
        return sharedPreferences.getBoolean(KEY_VIBRATE_MODE, true);
    }

    public void setVibrateMode(boolean vibrate) {
        editor.putBoolean(KEY_VIBRATE_MODE, vibrate);
        editor.commit();
    }

    public boolean isSilentMode() {
        return sharedPreferences.getBoolean(KEY_SILENT_MODE, true);
    }

    public void setSilentMode(boolean silent) {
        editor.putBoolean(KEY_SILENT_MODE, silent);
        editor.commit();
    }

    public int getCallOnLength() {
        // Call and SMS on and off lengths all default to 500.
        return sharedPreferences.getInt(KEY_CALL_ON_LENGTH, 500);
    }

    public void setCallOnLength(int length) {
        editor.putInt(KEY_CALL_ON_LENGTH, length);
        editor.commit();
    }

    public int getCallOffLength() {
        return sharedPreferences.getInt(KEY_CALL_OFF_LENGTH, 500);
    }

    public void setCallOffLength(int length) {
        editor.putInt(KEY_CALL_OFF_LENGTH, length);
        editor.commit();
    }

    public int getSMSOnLength() {
        return sharedPreferences.getInt(KEY_SMS_ON_LENGTH, 500);
    }

    public void setSMSOnLength(int length) {
        editor.putInt(KEY_SMS_ON_LENGTH, length);
        editor.commit();
    }

    public int getSMSOffLength() {
        return sharedPreferences.getInt(KEY_SMS_OFF_LENGTH, 500);
    }

    public void setSMSOffLength(int length) {
        editor.putInt(KEY_SMS_OFF_LENGTH, length);
        editor.commit();
    }

    public int getTimes() {
        // Repeat count, read only on the SMS path; defaults to 3.
        return sharedPreferences.getInt(KEY_TIME, 3);
    }

    public void setTimes(int times) {
        editor.putInt(KEY_TIME, times);
        editor.commit();
    }

    public int getBattery() {
        // Receivers flash only when the battery percentage is strictly above this value, so with
        // the default 0 any nonzero reading passes.
        return sharedPreferences.getInt(KEY_BATTERY, 0);
    }

    public void setBattery(int battery) {
        editor.putInt(KEY_BATTERY, battery);
        editor.commit();
    }

    public boolean isDNDOnOff() {
        // Quiet hours are off by default, so the stored start and stop times have no effect until
        // they are enabled.
        return sharedPreferences.getBoolean(KEY_DND, false);
    }

    public void setDNDOnOff(boolean dnd) {
        editor.putBoolean(KEY_DND, dnd);
        editor.commit();
    }

    public int getDNDStartTime() {
        // Stored as hour*100+minute, the form CallEvent and SMSEvent compare against; 0 is
        // midnight.
        return sharedPreferences.getInt(KEY_DND_START, 0);
    }

    public void setDNDStartTime(int time) {
        editor.putInt(KEY_DND_START, time);
        editor.commit();
    }

    public int getDNDStopTime() {
        return sharedPreferences.getInt(KEY_DND_STOP, 0);
    }

    public void setDNDStopTime(int time) {
        editor.putInt(KEY_DND_STOP, time);
        editor.commit();
    }
}
