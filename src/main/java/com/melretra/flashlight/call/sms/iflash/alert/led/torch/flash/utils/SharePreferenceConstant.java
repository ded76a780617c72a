/*
 * Names the preferences file and the keys inside it. Changing any string leaves values saved under
 * the old key unread, so the getters return their defaults.
 */
package com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash.utils;

public class SharePreferenceConstant {


    /**
     * File name that both preference helpers pass to getSharedPreferences.
     */
    public static final String KEY_DATA = "data1";
    public static final String KEY_APPS_LIST = "apps_list";


    static final String KEY_FLASH_ALERT = "flash_alert";
    static final String KEY_CALL = "call";
    static final String KEY_SMS = "sms";
    static final String KEY_NORMAL_MODE = "nomal";
    static final String KEY_VIBRATE_MODE = "vibrate";
    static final String KEY_SILENT_MODE = "silent";

    static final String KEY_CALL_ON_LENGTH = "call_on";
    static final String KEY_CALL_OFF_LENGTH = "call_off";

    static final String KEY_SMS_ON_LENGTH = "sms_on";
    static final String KEY_SMS_OFF_LENGTH = "sms_off";

    static final String KEY_TIME = "times";
    static final String KEY_BATTERY = "battery";
    static final String KEY_DND = "dnd";
    static final String KEY_DND_START = "dnd_start";
    static final String KEY_DND_STOP = "dnd_stop";

}
