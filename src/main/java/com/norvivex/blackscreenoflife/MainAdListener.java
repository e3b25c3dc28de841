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
        // Load the next interstitial...
        mainActivity.loadInterstitialAd();
        // Update the status of the ad button...
        mainActivity.refreshAdState();
    }
    @Override
    public final void onAdFailedToLoad(int errorCode) {
        switch(errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
            case AdRequest.ERROR_CODE_NO_FILL:
                mainActivity.setNetworkError(false);
                // Load the next interstitial...
                mainActivity.loadInterstitialAd();
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                mainActivity.setNetworkError(true);
                break;
        }
        mainActivity.refreshAdState();
    }
    @Override
    public final void onAdLoaded(){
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
