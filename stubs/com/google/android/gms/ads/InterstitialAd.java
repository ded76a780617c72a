/*
 * Stand-in for the Google Mobile Ads SDK, which no registry reachable here serves: it answers like
 * an ad network that has no ad to fill. Only the members that the app calls are here.
 */
package com.google.android.gms.ads;

import android.content.Context;

/** A full-screen ad that never loads: each load ends in "no fill" and show() has nothing to show. */
public class InterstitialAd {
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Fails synchronously here; the SDK calls back later.
     */
    public void loadAd(AdRequest adRequest) {
        if (adListener != null) {
            adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
