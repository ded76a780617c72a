/*
 * Stand-in for the Google Mobile Ads SDK, which no registry reachable here serves: it answers like
 * an ad network that has no ad to fill. Only the members that the app calls are here.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A banner slot that stays empty, since no ad is ever filled. */
public class AdView extends FrameLayout {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing here; the SDK fetches banners.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
