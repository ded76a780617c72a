/*
 * Second wrapper over the same preferences file and keys as SharePreferenceUtils, with matching
 * methods and defaults, so a value written through either class is read by the other. It keeps its
 * own singleton and its own editor, both created on the first getInstance call with the context
 * passed then. Every setter puts one value and commits immediately; getters fall back to defaults
 * when a key is missing.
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

public class SharePreferenceUtils2 {
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private Context context;
    /**
     * Separate from SharePreferenceUtils' instance; both can exist together and write the same
     * file through different editors.
     */
    private static SharePreferenceUtils2 sharePreferenceUtils2;

    @SuppressLint({"CommitPrefEdits", "WrongConstant"})
    private SharePreferenceUtils2(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences(KEY_DATA, Context.MODE_MULTI_PROCESS);
        // Reused by all setters below; each commit writes only what was put since the previous
        // commit.
        editor = sharedPreferences.edit();
    }

    public static SharePreferenceUtils2 getInstance(Context context) {
        // Builds the instance only on the first call; later context arguments are not used.
        if (sharePreferenceUtils2 == null) {
            sharePreferenceUtils2 = new SharePreferenceUtils2(context);
        }
        return sharePreferenceUtils2;
    }
    public void saveAppList(ArrayList<ApplicationInfo> list){
        Gson gson = new Gson();
        // The whole list becomes one JSON string under KEY_APPS_LIST, replacing any earlier list.
        String json = gson.toJson(list);
        editor.putString(KEY_APPS_LIST, json);
        editor.commit();
    }
    public ArrayList getAppList(){
        ArrayList<ApplicationInfo> list = new ArrayList<>();
        // Captures ArrayList<ApplicationInfo> so that deserialisation yields that element type.
        Type type = new TypeToken<ArrayList<ApplicationInfo>>(){}.getType();

        Gson gson = new Gson();
        String json = sharedPreferences.getString(KEY_APPS_LIST, null);
        // A missing key gives an empty list instead of null.
        if (json != null) return gson.fromJson(json, type);
        return list;
    }

    public boolean getBoolean(String name, boolean defaultValue) {
        return sharedPreferences.getBoolean(name, defaultValue);
    }

    /**
     * Writes any boolean key; passing one of the constant keys changes the same setting that the
     * typed setters change.
     */
    public void setBoolean(String name, boolean value) {
        editor.putBoolean(name, value);
        editor.commit();
    }

    public void setFlashOnOff(boolean flashOnOff) {
        editor.putBoolean(KEY_FLASH_ALERT, flashOnOff);
        editor.commit();
    }

    public boolean isFlashOnOff() {
        // Defaults to true, like the call, SMS and ringer-mode flags below.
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
        // The receivers consult exactly one of the normal, vibrate and silent flags, chosen by the
        // current ringer mode.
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
        // Call and SMS on and off lengths each default to 500.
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
        // Default 3 when never set; only the SMS receiver uses it.
        return sharedPreferences.getInt(KEY_TIME, 3);
    }

    public void setTimes(int times) {
        editor.putInt(KEY_TIME, times);
        editor.commit();
    }

    public int getBattery() {
        // Minimum battery percentage; a reading must exceed it, so a stored value of 20 blocks
        // alerts at exactly 20.
        return sharedPreferences.getInt(KEY_BATTERY, 0);
    }

    public void setBattery(int battery) {
        editor.putInt(KEY_BATTERY, battery);
        editor.commit();
    }

    public boolean isDNDOnOff() {
        // Off by default, so the start and stop times matter only after this is enabled.
        return sharedPreferences.getBoolean(KEY_DND, false);
    }

    public void setDNDOnOff(boolean dnd) {
        editor.putBoolean(KEY_DND, dnd);
        editor.commit();
    }

    public int getDNDStartTime() {
        // Stored in hour*100+minute form; start 2200 with stop 700 means 22:00 to 07:00 across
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
