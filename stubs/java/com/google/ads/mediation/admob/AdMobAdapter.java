package com.google.ads.mediation.admob;

/**
 * Stand-in for the AdMob mediation adapter of Google Mobile Ads (not served): only its class is
 * used, as the key of the network extras of an ad request.
 */
public class AdMobAdapter {
}
