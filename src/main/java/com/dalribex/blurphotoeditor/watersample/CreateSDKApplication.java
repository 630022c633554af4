package com.dalribex.blurphotoeditor.watersample;

import com.dalribex.blurphotoeditor.AppController;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The application class the manifest names: AppController (MultiDex) plus the interstitial ads
 * BlurActivity hands over for the share page when it opens the effects screen.
 */
public class CreateSDKApplication extends AppController {

    private InterstitialAd moPubInterstitialshare;
    private InterstitialAd interstitialsharepage;

    public void setMoPubInterstitialshare(InterstitialAd interstitial) {
        moPubInterstitialshare = interstitial;
    }

    public void setInterstitialsharepage(InterstitialAd interstitial) {
        interstitialsharepage = interstitial;
    }
}
