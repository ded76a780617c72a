/*
 * Shows the privacy policy screen by inflating its layout; the activity has no behavior beyond
 * onCreate.
 */
package com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash.R;

public class PrivacyPolicy extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
    }
}
