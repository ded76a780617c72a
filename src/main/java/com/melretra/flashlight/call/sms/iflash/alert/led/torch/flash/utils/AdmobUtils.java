/*
 * Loads interstitial and banner ads through the Google Mobile Ads SDK. An interstitial created by
 * loadAdsFull is shown as soon as it finishes loading, because its listener reads the static
 * field.
 */
package com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash.utils;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash.R;

public class AdmobUtils {
    /**
     * Last interstitial created by loadAdsFull; showAdsFull reads only this field.
     */
    private static InterstitialAd interstitialAd;

    public static InterstitialAd newInterstitialAd(Activity activity) {
        InterstitialAd interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(activity.getString(R.string.interstitial_ad_unit_id));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Shows the ad held in the static field, which is this ad only when loadAdsFull
                // created it.
                AdmobUtils.showAdsFull();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdClosed() {

            }

        });
        return interstitialAd;
    }

    public static void loadAdsFull(Activity activity) {
        interstitialAd = newInterstitialAd(activity);
        // Each call replaces the stored ad, so a newer request supersedes one still loading.
        AdRequest adRequest = new AdRequest.Builder().setRequestAgent("android_studio:ad_template").build();
        interstitialAd.loadAd(adRequest);

    }

    public static void showAdsFull() {
        // Does nothing until an ad has been requested and has loaded.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    public static void loadAdsBanner(Activity activity) {
        // The activity's current layout must contain a view with this id. The two banner methods
        // differ only in the id they look up.
        AdView adsView = activity.findViewById(R.id.adsView);
        AdRequest adRequest = new AdRequest.Builder().setRequestAgent("android_studio:ad_template").build();
        adsView.loadAd(adRequest);
    }

    public static void loadAdsBanner1(Activity activity) {
        AdView adsView = activity.findViewById(R.id.adsView1);
        AdRequest adRequest = new AdRequest.Builder().setRequestAgent("android_studio:ad_template").build();
        adsView.loadAd(adRequest);
    }
}
