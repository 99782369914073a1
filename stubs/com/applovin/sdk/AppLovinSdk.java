/*
 * initializeSdk calls its listener at once, where AppLovin's calls back after initialising.
 */
package com.applovin.sdk;

import android.content.Context;

/**
 * Stand-in for AppLovin's ad SDK, which no registry serves: there is no ad network here. Initialising does nothing
 * but report that it is done.
 */
public class AppLovinSdk {
    private static final AppLovinSdk INSTANCE = new AppLovinSdk();

    public static void initializeSdk(Context context) {
    }

    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        listener.onSdkInitialized(new AppLovinSdkConfiguration());
    }

    public static AppLovinSdk getInstance(Context context) {
        return INSTANCE;
    }

    public void setMediationProvider(String provider) {
    }

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }
}
