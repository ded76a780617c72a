/*
 * Menu screen that shows banner ads and puts an interstitial ad in front of two destinations. The
 * interstitial starts loading in onCreate. If the ad is already loaded when either image is
 * tapped, it is shown and the destination opens only after the ad is closed. Otherwise a fresh ad
 * is requested and the destination opens at once. The first tap that shows the ad installs a close
 * listener, which replaces the initial listener for the rest of this screen's life.
 */
package com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash.R;
import com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash.utils.AdmobUtils;

public class SelectActivity extends AppCompatActivity {
    Toolbar mTopToolbar;
    private Animation animFadeIn, animFadeOut;
    InterstitialAd interstitialAd;
    ImageView one;
    ImageView two;
    ImageView three;
    ImageView four;
    ImageView pip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select);

        AdmobUtils.loadAdsBanner1(this);
        AdmobUtils.loadAdsBanner(this);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));

        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Begin loading your interstitial.
        interstitialAd.loadAd(adRequest);

        // This first listener acts only when the ad loads, calling AdmobUtils.showAdsFull(); the
        // first tap that shows the interstitial replaces it.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }
            @Override
            public void onAdFailedToLoad(int i) {
            }

            @Override
            public void onAdLoaded() {
                AdmobUtils.showAdsFull();
            }
        });

        one = (ImageView) findViewById(R.id.one);
        two = (ImageView) findViewById(R.id.two);

        one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When an ad is ready, navigation waits for it to close; the new listener requests
                // another ad so a later tap can show one, then opens MainActivity.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();

                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            interstitialAd.loadAd(new AdRequest.Builder().build());
                            Intent intent = new Intent(SelectActivity.this, MainActivity.class);
                            startActivity(intent);
                        }
                    });
                } else {
                    // No ad is ready: request one for later taps and go to MainActivity without
                    // waiting.
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                    Intent intent = new Intent(SelectActivity.this, MainActivity.class);
                    startActivity(intent);
                }
            }
        });
        // Same flow as the first image, but the destination is FlashOnSmS.
        two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();

                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            interstitialAd.loadAd(new AdRequest.Builder().build());
                            Intent intent = new Intent(SelectActivity.this, FlashOnSmS.class);
                            startActivity(intent);
                        }
                    });
                } else {
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                    Intent intent = new Intent(SelectActivity.this, FlashOnSmS.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Closes this screen without calling the superclass handler.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
