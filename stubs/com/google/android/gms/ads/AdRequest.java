/*
 * Stand-in for the Google Mobile Ads SDK, which no registry reachable here serves: it answers like
 * an ad network that has no ad to fill. Only the members that the app calls are here.
 */
package com.google.android.gms.ads;

/** A request for an ad; the stand-in has nothing to tailor, so it carries nothing. */
public class AdRequest {
    /** The network had no ad to fill the request with. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        /**
         * Ignored here; the SDK keeps it.
         */
        public Builder setRequestAgent(String requestAgent) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
