/*
 * Gives tests the Robolectric application and sets up three host conditions on its shadows: a
 * declared proximity-sensor feature, a PlayBillingStandIn bound to Play's billing intent, and a
 * main looper drained until background work lands. The setup calls change shared shadow state, so
 * a test makes them before building the activity or helper that reads it.
 */
package com.norvivex.blackscreenoflife;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.android.vending.billing.PlayBillingStandIn;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** The host's part under Robolectric: the proximity sensor, Play's billing service, the main looper. */
public final class Host {
    private Host() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void declareProximitySensor() {
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_PROXIMITY, true);
    }

    /** Binds the stand-in for Play's billing service to Play's billing intent. */
    public static PlayBillingStandIn bindPlayBilling() {
        PlayBillingStandIn playBilling = new PlayBillingStandIn();
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // A bindService call whose intent has this action and package gets playBilling, under the
        // given component name.
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.android.vending", "PlayBillingStandIn"), playBilling);
        return playBilling;
    }

    /** Runs the main looper until the condition holds, for work that a background thread posts. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 1000 times with a 10 ms sleep each, about ten seconds, and idles the main
        // looper each time so posted callbacks run; the final assert fails the test if the
        // condition never held.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
