package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardedVideoAd;

/**
 * Stand-in for Google Mobile Ads (not served). It serves no ad: every load is answered later on
 * the main thread as no fill. Only a test's own call to setFillForTests makes loads succeed;
 * initialize switches that off again.
 */
public class MobileAds {
    private static boolean fill;

    public static void initialize(Context context, String appId) {
        fill = false;
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // This returns a new object on every call, where the SDK returns one shared rewarded video
        // object.
        return new RewardedVideoAd();
    }

    public static void setFillForTests(boolean fill) {
        MobileAds.fill = fill;
    }

    public static boolean hasFill() {
        return fill;
    }

    /** Runs the answer later on the main thread, as the real SDK does. */
    public static void answerLater(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
