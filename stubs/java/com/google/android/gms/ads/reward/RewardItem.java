package com.google.android.gms.ads.reward;

/**
 * Stand-in for the Google Mobile Ads reward (not served).
 */
public interface RewardItem {
}
