package com.valtavo.loading;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.net.vpn.southvpn.R;
import com.valtavo.AppTestSupport;
import com.valtavo.core.AppPrefs;
import com.valtavo.core.MainActivity;

import de.blinkt.openvpn.core.VPNApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetStatics();
        AppTestSupport.useProxy();
    }

    @Test
    public void startCreatesTheApplicationThenShowsTheTutorial() {
        LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();

        assertSame(RuntimeEnvironment.getApplication(), VPNApplication.getInstance());
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(shown instanceof TutorialFragment);
        ViewPager pager = activity.findViewById(R.id.tutorial_viewpager);
        assertEquals(6, pager.getAdapter().getCount());
    }
}
