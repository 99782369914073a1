/*
 * loadAd reports its failure at once, before returning; AppLovin's reports later.
 */
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

/**
 * Stand-in for AppLovin's interstitial ad (see com.applovin.sdk.AppLovinSdk). With no ad network, every load answers
 * "No fill" through the listener's onAdLoadFailed.
 */
public class MaxInterstitialAd {
    private final String adUnitId;
    private MaxAdListener listener;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        listener.onAdLoadFailed(adUnitId, new MaxError("No fill"));
    }
}
