/*
 * Robolectric tests of the ad mediators: which network's banner MainActivity shows, banner
 * fallback, and interstitial fallback with a single client callback. Each test starts from reset
 * statics and the local ProxyServer. The tests drive the main looper in one of two ways: until a
 * condition holds, or for a fixed span of virtual time.
 */
package app.ads;

import android.app.Application;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.net.vpn.southvpn.R;
import com.valtavo.AppTestSupport;
import com.valtavo.core.AppPrefs;
import com.valtavo.core.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdMediationTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetStatics();
        AppTestSupport.useProxy();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Moves the main looper's virtual clock on by millis and runs every task due in that span, so
     * delayed ad callbacks fire without any real waiting.
     */
    private static void runFor(int millis) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void mainShowsTheBannerOfTheNetworkThatAdsSdkPutsFirst() throws Exception {
        // No adsSdk preference has been set yet, and the first banner shown is the
        // com.facebook.ads AdView.
        ViewGroup fanFirst = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.adsLayout);
        AppTestSupport.waitFor(() -> fanFirst.getChildCount() == 1);
        assertTrue(fanFirst.getChildAt(0) instanceof com.facebook.ads.AdView);

        // Setting adsSdk to "admob" before building a second activity changes which network's
        // banner that activity shows.
        AppPrefs.getInstance().setAdsSdk("admob");
        ViewGroup admobFirst = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.adsLayout);
        AppTestSupport.waitFor(() -> admobFirst.getChildCount() == 1);
        assertTrue(admobFirst.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
    }

    @Test
    public void aBannerFallsBackToTheOtherNetworkAndShowsNothingWhenBothFail() throws Exception {
        FrameLayout fallback = new FrameLayout(app);
        // The empty fan id makes that network fail, so the only banner that can appear is the
        // other network's AdView.
        new BannerMediator(app, fallback).setPriority(1).setFanId("").setAdmobId("unit").load();
        AppTestSupport.waitFor(() -> fallback.getChildCount() == 1);
        assertTrue(fallback.getChildAt(0) instanceof com.google.android.gms.ads.AdView);

        FrameLayout none = new FrameLayout(app);
        new BannerMediator(app, none).setPriority(0).setFanId("").setAdmobId("").load();
        // Both ids are empty, so a fixed second of virtual time passes instead of a wait, because
        // the expected outcome is that nothing is ever added.
        runFor(1000);
        assertEquals(0, none.getChildCount());
    }

    /**
     * Sets the listener before load so that callbacks from the load reach the client, then asks
     * for the ad.
     */
    private static InterstitialMediator request(InterstitialMediator mediator, AdEventListener client) {
        mediator.setListener(client);
        mediator.load();
        mediator.requestAd();
        return mediator;
    }

    @Test
    public void anInterstitialFallsBackAndTheClientHearsOnce() throws Exception {
        List<String> heard = new ArrayList<>();
        AdEventListener client = new AdEventListener() {
            public void onAdFailed(String error) { heard.add("failed: " + error); }
            public void onAdClosed() { heard.add("closed"); }
            public void onAdLoaded() { heard.add("loaded"); }
        };
        InterstitialMediator fallback = request(new InterstitialMediator(app, 0).setAdmobId("").setFanId("placement"), client);
        runFor(1000);
        // Only loaded is heard, even though one network had no id; the failed attempt is not
        // passed on to the client.
        assertEquals(List.of("loaded"), heard);
        assertTrue(fallback.showIfLoaded());
        runFor(10);
        // Showing the ad and running 10 ms of looper time delivers closed after loaded.
        assertEquals(List.of("loaded", "closed"), heard);

        heard.clear();
        request(new InterstitialMediator(app, 1).setAdmobId("").setFanId(""), client);
        runFor(1000);
        // When both networks fail, the client gets a single failure carrying this error text.
        assertEquals(List.of("failed: onAdFailedToLoad with code : 1"), heard);
    }
}
