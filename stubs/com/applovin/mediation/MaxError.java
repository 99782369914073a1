/*
 * Only toString gives the text; AppLovin's MaxError offers getCode and getMessage instead.
 */
package com.applovin.mediation;

/** Stand-in for AppLovin's ad error (see com.applovin.sdk.AppLovinSdk): only its text. */
public class MaxError {
    private final String message;

    public MaxError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
