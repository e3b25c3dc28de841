package com.norvivex.blackscreenoflife;

import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (not a test; surefire runs it only by name, see README): the phone declares a proximity
 * sensor and has Play's billing stand-in bound, MainActivity is launched, and what it shows is
 * printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws InterruptedException {
        Host.declareProximitySensor();
        Host.bindPlayBilling();
        // setup() drives the activity through its lifecycle until it is resumed and visible.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the premium query of Play's billing stand-in come back.
        Host.idleUntil(() -> PreferenceManager.getDefaultSharedPreferences(activity)
                .contains(activity.getString(R.string.prefIsPremium)));
        System.out.println("Main screen:");
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
        System.out.println("Premium: " + activity.premium);
    }

    private static void print(View view, String indent) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // Views without an id print no name; all others print the entry name of their id resource.
        String id = view.getId() == View.NO_ID ? "" : " " + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
