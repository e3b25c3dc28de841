/*
 * Stores the app's state in the default shared preferences, reading every key from a string
 * resource so all callers use the same name. The ad gate works through the stored black-screen
 * time: addScreenOffTime adds each finished period. Once the total reaches FREE_SCREEN_OFF_MILLIS
 * for a user who is not premium, it raises the app flag, which stays set until setAppFlag clears
 * it. The two date helpers go together: currentDate writes the local day as text, and daysBetween
 * turns two such strings into a whole-day count.
 */
package com.norvivex.blackscreenoflife;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Helpers for the app state, which lives in the default shared preferences under the keys of the
 * string resources.
 */
final class AppUtils {
    /** Black-screen time a user who is not premium gets before the next ad: one hour. */
    static final long FREE_SCREEN_OFF_MILLIS = TimeUnit.HOURS.toMillis(1);
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    private AppUtils() {
    }

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Settings.canDrawOverlays exists from API level 23; below that level the overlay permission
     * needs no runtime grant, so true is returned.
     */
    static boolean canDrawOverlays(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return Settings.canDrawOverlays(context);
        return true;
    }

    static boolean isWarningAllowed(Context context) {
        return preferences(context).getBoolean(context.getString(R.string.prefWarningSoundKey), true);
    }

    /**
     * Matches by class name only, across every running service the system reports; the limit of
     * Integer.MAX_VALUE asks for all of them.
     */
    static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(info.service.getClassName()))
                return true;
        }
        return false;
    }

    static void initDefaults(Context context) {
        // With readAgain set to true, the defaults in the preferences XML are read on every call,
        // but values already stored are left unchanged.
        PreferenceManager.setDefaultValues(context, R.xml.preferences, true);
    }

    static void initAppState(Context context) {
        // Resets only the used black-screen time to zero; the app flag and the premium state keep
        // their values.
        preferences(context).edit().putLong(context.getString(R.string.prefScreenOffTime), 0).apply();
    }

    /** The app flag says that the user must watch an ad before the next black screen. */
    static void setAppFlag(Context context, boolean flag) {
        preferences(context).edit().putBoolean(context.getString(R.string.prefAppFlag), flag).apply();
    }

    static boolean isAppFlagSet(Context context) {
        return preferences(context).getBoolean(context.getString(R.string.prefAppFlag), false);
    }

    /**
     * The ad gate: adds a black-screen period to the time used, and once the free allowance is
     * used up by a user who is not premium, sets the app flag.
     */
    static void addScreenOffTime(Context context, long millis) {
        String key = context.getString(R.string.prefScreenOffTime);
        // For example, 59 minutes stored plus a 2-minute period gives 61 minutes, which reaches
        // the one-hour allowance, so the flag is set unless the user is premium.
        long used = preferences(context).getLong(key, 0) + millis;
        preferences(context).edit().putLong(key, used).apply();
        // The total is never lowered here, so every later call for a user who is not premium sets
        // the flag again until initAppState resets the time.
        if (used >= FREE_SCREEN_OFF_MILLIS && !isPremium(context))
            setAppFlag(context, true);
    }

    static boolean isPremium(Context context) {
        return preferences(context).getBoolean(context.getString(R.string.prefIsPremium), false);
    }

    static void storePremium(Context context, boolean premium) {
        preferences(context).edit().putBoolean(context.getString(R.string.prefIsPremium), premium).apply();
    }

    static String currentDate() {
        // Locale.US keeps the digits ASCII, and the device's default time zone decides which day
        // it is.
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date());
    }

    /** Whole days from {@code earlier} to {@code later}, both dates as {@link #currentDate()} writes them. */
    static long daysBetween(String later, String earlier) {
        // Both dates are read as UTC midnights, so a day is always 24 hours long.
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // toDays truncates toward zero, and a first date that lies before the second gives a
            // negative count.
            return TimeUnit.MILLISECONDS.toDays(format.parse(later).getTime() - format.parse(earlier).getTime());
        } catch (ParseException e) {
            // A string that does not begin with a yyyy-MM-dd date ends here as an unchecked
            // exception that wraps the ParseException.
            throw new IllegalArgumentException(e);
        }
    }
}
