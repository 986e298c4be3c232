/*
 * Checks what each button of RatingPopupActivity does to the rate popup setting, and whether it
 * opens the store page. Each click runs on a freshly built activity, and the setting is read back
 * through AppPrefs. setUp writes connected_time 3 to the app's preferences before any activity is
 * built.
 */
package com.valtavo.ads;

import android.content.Intent;

import com.net.vpn.southvpn.R;
import com.valtavo.AppTestSupport;
import com.valtavo.core.AppPrefs;

import de.blinkt.openvpn.core.VPNApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RatingPopupActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetStatics();
        VPNApplication.getInstance().getPreferences().edit().putInt("connected_time", 3).commit();
    }

    /**
     * Builds a new activity for each click, since the click finishes it; the shadow's queue of
     * started activities then belongs to that instance alone.
     */
    private static RatingPopupActivity click(int button) {
        RatingPopupActivity activity = Robolectric.buildActivity(RatingPopupActivity.class).setup().get();
        activity.findViewById(button).performClick();
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void laterClosesAndNoThanksDisablesThePopup() {
        // Later starts nothing and leaves the popup enabled.
        assertNull(shadowOf(click(R.id.connected_button_rate_later)).getNextStartedActivity());
        assertTrue(AppPrefs.getInstance().shouldShowRatePopup());

        assertNull(shadowOf(click(R.id.connected_button_rate_no_thanks)).getNextStartedActivity());
        assertFalse(AppPrefs.getInstance().shouldShowRatePopup());
    }

    @Test
    public void rateNowAndEachStarDisableThePopupAndOpenTheStorePage() {
        // rate_popup is set back to true before each button, so every pass starts from an enabled
        // popup; without this, only the first pass could show that its button turns the popup off.
        for (int button : new int[]{R.id.connected_button_rate_rate_now, R.id.rate_1_star, R.id.rate_2_star,
                R.id.rate_3_star, R.id.rate_4_star, R.id.rate_5_star}) {
            VPNApplication.getInstance().getPreferences().edit().putBoolean("rate_popup", true).commit();
            Intent store = shadowOf(click(button)).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=com.net.vpn.southvpn", store.getDataString());
            assertFalse(AppPrefs.getInstance().shouldShowRatePopup());
        }
    }
}
