/*
 * Runs the main screen, which switches a screen-off service on and off, shows an interstitial ad
 * on request, and sets up billing each time the activity starts. onCreate picks a layout by
 * whether the device has a proximity sensor, wires listener objects that each hold this activity,
 * and reads intent extras that can start an ad or stop the service. The static helpers take the
 * activity as a parameter, and the fields they touch are package-visible. The premium flag loaded
 * in onCreate changes the ad button's text and handler.
 */
package com.norvivex.blackscreenoflife;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.norvivex.blackscreenoflife.billing.BillingHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainActivity extends Activity {

    ImageView statusImage;
    private ImageView settingsImage;
    private ImageView infoImage;
    private Button watchAdButton;

    /**
     * Shown alternately with loadingLayout. watchAd hides this view and shows the loading view
     * while an ad loads, and hideAdLoading switches them back.
     */
    View mainLayout;
    View loadingLayout;

    private InterstitialAd interstitialAd;

    BillingHelper billingHelper;
    boolean premium = false;

    /**
     * Acts only when premium is true. A false flag leaves the ad-watching text and the
     * MainClickListener set in onCreate unchanged.
     */
    final void updatePremiumButton() {
        if(premium) {
            watchAdButton.setText(getString(R.string.buttonWatchAdPremiumText));
            watchAdButton.setOnClickListener(new PremiumButtonClickListener(this));
        }
    }

    /**
     * Rewrites the defaults and the app state through AppUtils, then clears the app flag as the
     * last step.
     */
    static void resetToDefaults(MainActivity activity) {
        AppUtils.initDefaults(activity);
        AppUtils.initAppState(activity);
        AppUtils.setAppFlag(activity, false);
    }

    /**
     * internetError only picks the message. The title and the dismiss button are the same in both
     * cases.
     */
    static void showAdErrorDialog(MainActivity activity, boolean internetError) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.dialogAdErrorTitle).setPositiveButton(R.string.dialogAdErrorButton, new MainWarningDismissListener(activity));
        if (internetError)
            builder.setMessage(R.string.dialogAdInternetErrorMessage);
        else
            builder.setMessage(R.string.dialogAdErrorMessage);
        builder.create().show();
    }

    /**
     * The icon reflects whether ScreenOffService is running at the moment of the call, so it is
     * refreshed after starting or stopping the service.
     */
    final void updateStatusIcon() {
        if(AppUtils.isServiceRunning(this, ScreenOffService.class))
            statusImage.setImageResource(R.drawable.ic_status_enabled);
        else
            statusImage.setImageResource(R.drawable.ic_status_disabled);
    }

    static void hideAdLoading(MainActivity activity) {
        activity.mainLayout.setVisibility(View.VISIBLE);
        activity.loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the interstitial if one is already loaded. Otherwise it starts a load and switches to
     * the loading layout, and hideAdLoading switches back.
     */
    final void watchAd() {
        if(interstitialAd.isLoaded())
            interstitialAd.show();
        else {
            AdRequest adRequest;
            // Both branches register the emulator as a test device. When isRelease is false, one
            // more device id is added.
            if (BSoLApplication.isRelease)
                adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
            else
                adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("C6D948F78B23E7ECE8E670AE07263542").build();
            interstitialAd.loadAd(adRequest);
            mainLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    // Starts the screen-off service if it isn't running, stops it otherwise
    static void toggleService(MainActivity activity) {
        Intent intent = new Intent(activity, ScreenOffService.class);
        // The running check sets the direction: either start the service, with the first-enable
        // dialog and the rate prompt, or stop it.
        if (!AppUtils.isServiceRunning(activity, ScreenOffService.class)) {
            activity.startService(intent);
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
            // A missing key defaults to true, so the dialog appears on the first start only. The
            // false written below suppresses it after that.
            if (preferences.getBoolean(activity.getString(R.string.prefIsFirstEnabled), true)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(R.string.dialogFirstEnableMessage)
                        .setPositiveButton(R.string.dialogFirstEnableButton, new MainInfoDismissListener(activity));
                builder.create().show();
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean(activity.getString(R.string.prefIsFirstEnabled), false);
                editor.apply();
            }
            // Runs on every start of the service, not only the first, with the activity passed as
            // both arguments.
            new RatePromptTask(activity, activity).execute();
        } else {
            activity.stopService(intent);
        }
        // Called after either branch so the icon follows the new service state.
        activity.updateStatusIcon();
    }

    static void showRateDialog(MainActivity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.dialogRateTitle).setMessage(activity.getString(R.string.dialogRateMessage))
                .setNegativeButton(R.string.dialogRateNegativeButton, new NeverRateClickListener(activity))
                .setNeutralButton(R.string.dialogRateNeutralButton, new RateLaterClickListener(activity))
                .setPositiveButton(R.string.dialogRatePositiveButton, new RateNowClickListener(activity));
        AlertDialog dialog = builder.create();
        dialog.show();
        // setCancelable still applies after show. With it false, the back key and outside taps
        // don't close the dialog, so one of the three buttons must be chosen.
        dialog.setCancelable(false);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy applies its fonts to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        StringBuilder builder = new StringBuilder("onActivityResult(").append(requestCode).append(",").append(resultCode).append(",").append(data);
        // The result reaches super only when a billing helper exists and reports that it did not
        // handle the request.
        if (billingHelper != null && !billingHelper.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a proximity sensor the activity shows another layout and returns early, leaving
        // every view field null. The null check on statusImage in onStart covers this case.
        if(!getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_PROXIMITY)) {
            setContentView(R.layout.activity_main_no_sensor);
            return;
        }

        setContentView(R.layout.activity_main);

        statusImage = (ImageView) findViewById(R.id.imageViewStatus);
        settingsImage = (ImageView) findViewById(R.id.imageViewSettings);
        infoImage = (ImageView) findViewById(R.id.imageViewInfo);
        watchAdButton = (Button) findViewById(R.id.buttonWatchAd);

        mainLayout = findViewById(R.id.layoutMain);
        loadingLayout = findViewById(R.id.layoutLoadingAd);

        interstitialAd = new InterstitialAd(this);
        if(BSoLApplication.isRelease)
            interstitialAd.setAdUnitId(getString(R.string.adsMainInterstitialId));
        else
            interstitialAd.setAdUnitId(getString(R.string.adsTestId));
        interstitialAd.setAdListener(new MainAdListener(this));

        statusImage.setOnTouchListener(new MainTouchListener(this));
        settingsImage.setOnClickListener(new OpenSettingsClickListener(this));
        infoImage.setOnClickListener(new OpenInfoClickListener(this));
        watchAdButton.setOnClickListener(new MainClickListener(this));

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // First run: apply the initial setup once
        if(preferences.getBoolean(getString(R.string.prefIsFirstRun), true)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(getString(R.string.prefIsFirstRun), false);
            // commit writes the flag synchronously before initialisation. If the init calls below
            // throw, a later onCreate still skips this block.
            editor.commit();
            AppUtils.initDefaults(this);
            AppUtils.initAppState(this);
        }

        // Both extras default to false when absent, so a plain launch neither starts an ad nor
        // stops the service.
        if(getIntent().getBooleanExtra(getString(R.string.intentWatchAd), false))
            watchAd();
        if(getIntent().getBooleanExtra(getString(R.string.intentStopBSoL), false)) {
            stopService(new Intent(this, ScreenOffService.class));
            updateStatusIcon();
        }

        // Premium comes from stored state, and the button changes only if it is true.
        premium = AppUtils.isPremium(this);
        updatePremiumButton();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (billingHelper != null)
            billingHelper.dispose();
        // Nulling after dispose keeps onActivityResult from forwarding results to a disposed
        // helper.
        billingHelper = null;

    }

    @Override
    protected void onStart() {
        super.onStart();
        // statusImage is null after the no-sensor branch, so the icon is refreshed only with the
        // full layout.
        if(statusImage != null)
            updateStatusIcon();

        // Each onStart builds a new helper, and the previous one is disposed first so at most one
        // undisposed helper is held.
        if (billingHelper != null)
            billingHelper.dispose();

        // The key is this literal joined with the inTheEnd string resource, and the joined value
        // is what the helper receives.
        String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEApeeGSvB6CChRwWnhlk0lALYnX4c1t93SSDQRJNDMCa5uAGLFya1fFmDmzMq8PPptKCIn6up/p6Iwx0A1szRJ8Q23U5wlSIvY7IfGGbDhK35UYisv/hwOVkfexKYCAmt6QyP7fMuM8/CasqbVS5IRa6ZejIOwJtpuA/5S9b9xS2KeW6xS6FxzN4CO0c5ruFVSrRrztSh+OBZtRG2UH7j9ApjwF1Hk5PTIApDTJi+mFU7jiXWBskQBvtHx2PknYvWi5brEa4tTa5396CWS1nQbYu95C6MyekJrVZm0UbmPs2hvj1PO/pLQY1aLlRIEl05h" + getString(R.string.inTheEnd);
        billingHelper = new BillingHelper(this, base64EncodedPublicKey);
        // The setup result goes to MainBillingSetupListener, which is constructed with this
        // activity.
        billingHelper.startSetup(new MainBillingSetupListener(this));
    }
}
