package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the Google Mobile Ads interstitial (not served). Without fill (see MobileAds) every
 * load fails; with it, a shown interstitial reports closed later on the main thread.
 */
public class InterstitialAd {
    private AdListener listener;
    private boolean loading;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loading = true;
        final boolean filled = MobileAds.hasFill();
        MobileAds.answerLater(new Runnable() {
            @Override
            public void run() {
                loading = false;
                loaded = filled;
                if (listener == null) {
                    return;
                }
                if (filled) {
                    listener.onAdLoaded();
                } else {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isLoading() {
        return loading;
    }

    /** The ad is seen and closed. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        // No screen is shown and onAdOpened never fires, while the SDK opens a full-screen ad and
        // reports closed only when the user dismisses it.
        MobileAds.answerLater(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
        });
    }
}
