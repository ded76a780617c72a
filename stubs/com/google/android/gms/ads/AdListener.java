/*
 * Stand-in for the Google Mobile Ads SDK, which no registry reachable here serves: it answers like
 * an ad network that has no ad to fill. Only the members that the app calls are here.
 */
package com.google.android.gms.ads;

/** Callbacks of an ad's life; each does nothing unless overridden. */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
