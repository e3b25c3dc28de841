/*
 * Stand-in for the ad SDK's AdListener (the ad SDK is not served and there is no ad server here).
 * Only the callbacks that the app overrides.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
