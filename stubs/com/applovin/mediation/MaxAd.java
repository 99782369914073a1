package com.applovin.mediation;

/** Stand-in for AppLovin's loaded ad (see com.applovin.sdk.AppLovinSdk): the stand-in never loads one. */
public interface MaxAd {
}
