package com.applovin.sdk;

/** Stand-in for AppLovin's SDK configuration (see AppLovinSdk): it carries nothing. */
public class AppLovinSdkConfiguration {
}
