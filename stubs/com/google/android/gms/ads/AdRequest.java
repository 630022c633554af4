package com.google.android.gms.ads;

/**
 * Stands in for the ad service's request (play-services-ads, not served here): it carries
 * nothing, since no ad is ever asked for.
 */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
