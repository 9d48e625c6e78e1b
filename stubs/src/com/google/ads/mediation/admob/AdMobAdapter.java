package com.google.ads.mediation.admob;

/**
 * Stand-in for play-services-ads' AdMob adapter (not served): only its class is used, as the key
 * of an ad request's network extras.
 */
public class AdMobAdapter {
}
