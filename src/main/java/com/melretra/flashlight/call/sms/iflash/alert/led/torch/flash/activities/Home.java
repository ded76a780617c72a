/*
 * Runs the entry screen. It asks for camera, vibrate and phone-state permissions, loads banner and
 * interstitial ads, and shows a pair of images that act as one on/off switch. That switch writes
 * the same flag to the flash, call and SMS preferences through SharePreferenceUtils. A third image
 * opens SelectActivity, showing the interstitial first if one is already loaded. The options menu
 * opens a privacy policy page in a browser.
 */
package com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash.activities;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash.R;
import com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash.utils.AdmobUtils;
import com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash.utils.SharePreferenceUtils;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

public class Home extends AppCompatActivity {

    /**
     * test and test1 are the off and on faces of one toggle, and only one of them is visible after
     * any tap; test2 leads to SelectActivity.
     */
    ImageView test, test1, test2, test4, torch;
    SharePreferenceUtils sharePreferenceUtils;
    InterstitialAd interstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        sharePreferenceUtils = SharePreferenceUtils.getInstance(Home.this);

        test = (ImageView) findViewById(R.id.test);
        test1 = (ImageView) findViewById(R.id.test1);
        test2 = (ImageView) findViewById(R.id.test2);


        // Asks for the three runtime permissions when the screen is created; onSameThread has
        // Dexter deliver its callbacks on the calling thread.
        Dexter.withActivity(this)
                .withPermissions(Manifest.permission.CAMERA,
                        Manifest.permission.VIBRATE,
                        Manifest.permission.READ_PHONE_STATE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        report.areAllPermissionsGranted();
                        report.isAnyPermissionPermanentlyDenied();
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Lets the system permission dialog appear straight away instead of
                        // showing a rationale first.
                        token.continuePermissionRequest();
                    }
                }).onSameThread().check();


        // Hides the on face so the screen starts by showing the off face.
        test1.setVisibility(View.INVISIBLE);

        AdmobUtils.loadAdsBanner1(Home.this);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        interstitialAd.loadAd(new AdRequest.Builder()
                .build());
        // This first listener handles loads until the test2 handler replaces it; each successful
        // load calls AdmobUtils.showAdsFull.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

                AdmobUtils.showAdsFull();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

            }

            @Override
            public void onAdClosed() {

            }
        });


        test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                test1.setVisibility(View.VISIBLE);
                test.setVisibility(View.INVISIBLE);
                // Stores true for the flash, call and SMS flags together, so one tap sets all
                // three.
                sharePreferenceUtils.setFlashOnOff(true);
                sharePreferenceUtils.setCall(true);
                sharePreferenceUtils.setSMS(true);
                Toast.makeText(Home.this, "Flashlight is on", Toast.LENGTH_LONG).show();
            }
        });

        test1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                test.setVisibility(View.VISIBLE);
                test1.setVisibility(View.INVISIBLE);
                sharePreferenceUtils.setFlashOnOff(false);
                sharePreferenceUtils.setCall(false);
                sharePreferenceUtils.setSMS(false);
                Toast.makeText(Home.this, "Flashlight is off", Toast.LENGTH_LONG).show();
            }
        });

        test2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // If an ad is ready, it is shown and the listener is swapped, so navigation waits
                // until the user closes the ad; the next ad is requested at that point.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    // After this swap, later loads no longer reach the onAdLoaded handler set in
                    // onCreate.
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            interstitialAd.loadAd(new AdRequest.Builder()
                                    .build());
                            Intent i = new Intent(Home.this, SelectActivity.class);
                            startActivity(i);
                        }
                    });
                } else {
                    // With no ad ready, a new load starts and the user goes straight on to
                    // SelectActivity.
                    interstitialAd.loadAd(new AdRequest.Builder()
                            .build());
                    Intent i = new Intent(Home.this, SelectActivity.class);
                    startActivity(i);
                }

            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item is not checked, so any menu item opens this policy page.
        String url = "https://app-privacy.example/privacy-policy.html";
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
        return true;
    }

    @Override
    public void onBackPressed() {
        // finishAffinity closes this activity and those below it in the same task; it exists only
        // from API 16, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            finishAffinity();
        }
    }
}
