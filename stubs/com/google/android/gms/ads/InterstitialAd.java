/*
 * Stand-in for the ad SDK's InterstitialAd (the ad SDK is not served and there is no ad server
 * here). An empty ad unit id fails to load with ERROR_CODE_INVALID_REQUEST; any other load gives a
 * blank ad, and showing it closes it at once. Callbacks are posted on the main looper, as the SDK
 * calls them on the main thread.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener = new AdListener() { };
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(AdRequest request) {
        if (adUnitId == null || adUnitId.isEmpty()) {
            handler.post(() -> adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST));
            return;
        }
        handler.post(() -> {
            loaded = true;
            adListener.onAdLoaded();
        });
    }

    public void show() {
        if (!loaded)
            return;
        loaded = false;
        // Only onAdClosed is posted here, while the real SDK first calls onAdOpened as the
        // full-screen ad appears and calls onAdClosed only after the user dismisses it.
        handler.post(adListener::onAdClosed);
    }
}
