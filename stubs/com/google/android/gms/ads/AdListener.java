/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here (see README). A plain
 * replacement that lets the app's code run: there is no ad network, so an ad never loads.
 */
package com.google.android.gms.ads;

/**
 * Receives the outcome of an ad request.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
