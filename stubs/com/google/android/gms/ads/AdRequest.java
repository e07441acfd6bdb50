/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here (see README). A plain
 * replacement that lets the app's code run: there is no ad network, so an ad never loads.
 */
package com.google.android.gms.ads;

/**
 * An ad request; its targeting has no effect, as no request is sent.
 */
public class AdRequest {
    public static class Builder {
        public Builder tagForChildDirectedTreatment(boolean tagForChildDirectedTreatment) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
