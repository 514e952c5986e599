package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

/**
 * Stand-in for the Google Mobile Ads rewarded video (not served). Without fill (see MobileAds)
 * every load fails; with it, a shown video plays through, rewards, then closes, later on the main
 * thread.
 */
public class RewardedVideoAd {
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        final boolean filled = MobileAds.hasFill();
        MobileAds.answerLater(new Runnable() {
            @Override
            public void run() {
                loaded = filled;
                if (filled) {
                    listener.a();
                } else {
                    listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /** Is loaded. */
    public boolean a() {
        return loaded;
    }

    /** Show. */
    public void b() {
        if (!loaded) {
            return;
        }
        loaded = false;
        MobileAds.answerLater(new Runnable() {
            @Override
            public void run() {
                listener.c();
                listener.d();
                listener.b();
                listener.onRewarded(new RewardItem() {
                });
                listener.e();
            }
        });
    }

    /** Pause. */
    public void a(Context context) {
    }

    /** Resume. */
    public void b(Context context) {
    }

    /** Destroy. */
    public void c(Context context) {
    }
}
