package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads listener (not served).
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
