/*
 * Drives the interstitial ad for the main activity. A finished load goes straight to showing the
 * ad, and closing the ad resets the app state. A load failure shows an error dialog whose flag
 * tells a network error apart from the other codes. Every path except a successful load ends by
 * hiding the ad loading view.
 */
package com.norvivex.blackscreenoflife;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

final class MainAdListener extends AdListener {
    /**
     * This is the listener for the interstitial ad.
     */
    final MainActivity mainActivity;
    @Override
    public final void onAdClosed() {
        // Write the app state again and clear the ad gate...
        MainActivity.resetToDefaults(mainActivity);
        // Bring back the main layout...
        MainActivity.hideAdLoading(mainActivity);
    }
    @Override
    public final void onAdFailedToLoad(int errorCode) {
        switch(errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
            case AdRequest.ERROR_CODE_NO_FILL:
                MainActivity.showAdErrorDialog(mainActivity, false);
                // Not the user's network: write the app state again and clear the ad gate...
                MainActivity.resetToDefaults(mainActivity);
                break;
            // Unlike the other codes, a network error does not reset the defaults, so the ad gate
            // stays set.
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                MainActivity.showAdErrorDialog(mainActivity, true);
                break;
        }
        // Runs for every error code, including codes the switch does not list.
        MainActivity.hideAdLoading(mainActivity);
    }
    @Override
    public final void onAdLoaded(){
        // This is the same method the watch ad button calls.
        mainActivity.watchAd();
    }
    /**
     * Constructor of the class.
     * @param mainActivity A reference to the main activity.
     */
    MainAdListener(MainActivity mainActivity) {
        super();
        this.mainActivity = mainActivity;
    }
}
