package com.google.android.gms.ads.reward;

/**
 * Stand-in for the Google Mobile Ads rewarded video listener (not served), under the names
 * AdManager implements: a() loaded, b() completed, c() opened, d() started, e() closed, f() left
 * the app.
 */
public interface RewardedVideoAdListener {
    void a();

    void b();

    void c();

    void d();

    void e();

    void f();

    void onRewarded(RewardItem reward);

    void onRewardedVideoAdFailedToLoad(int errorCode);
}
