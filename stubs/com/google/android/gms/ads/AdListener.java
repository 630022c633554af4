package com.google.android.gms.ads;

/**
 * Stands in for the ad service's listener (play-services-ads, not served here). No ad is ever
 * shown, so nothing calls it.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }
}
