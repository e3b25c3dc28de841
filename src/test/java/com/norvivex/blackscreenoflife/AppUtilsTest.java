/*
 * Checks the ad gate in AppUtils at its one-hour boundary and with the premium exemption, and
 * checks the day count across a month end.
 */
package com.norvivex.blackscreenoflife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
    @Test
    public void adGateSetsTheFlagOnceTheAllowanceIsUsedUnlessPremium() {
        // Robolectric gives each test empty preferences, so a total one millisecond short of the
        // allowance leaves the flag clear.
        AppUtils.addScreenOffTime(Host.app(), AppUtils.FREE_SCREEN_OFF_MILLIS - 1);
        assertFalse(AppUtils.isAppFlagSet(Host.app()));
        // The total now equals the allowance exactly, which is already enough to set the flag.
        AppUtils.addScreenOffTime(Host.app(), 1);
        assertTrue(AppUtils.isAppFlagSet(Host.app()));

        AppUtils.setAppFlag(Host.app(), false);
        AppUtils.storePremium(Host.app(), true);
        // Premium keeps the flag clear even though the total is now well past the allowance.
        AppUtils.addScreenOffTime(Host.app(), AppUtils.FREE_SCREEN_OFF_MILLIS);
        assertFalse(AppUtils.isAppFlagSet(Host.app()));
    }

    @Test
    public void daysBetweenCountsAcrossAMonthEnd() {
        // February of that year has 29 days, so the span counts two.
        assertEquals(2, AppUtils.daysBetween("2024-03-01", "2024-02-28"));
    }
}
