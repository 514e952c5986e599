package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads listener (not served), under the names AdManager calls:
 * a() loaded, b() closed.
 */
public abstract class AdListener {
    public void a() {
    }

    public void b() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
