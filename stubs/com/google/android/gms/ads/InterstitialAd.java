package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stands in for the ad service's full-screen ad (play-services-ads, not served here). No ad
 * network exists here: nothing ever loads, isLoaded() stays false, show() shows nothing, and no
 * network is used. With no ad, there is no unit to ask and no close to report, so the unit id and
 * the listener are not kept.
 */
public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    /** Asks for nothing: no ad ever arrives. */
    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        return false;
    }

    /** Never loaded, so there is nothing to show. */
    public void show() {
    }
}
