/*
 * Robolectric tests of ConnectVPN, DisconnectVPN and LoadingActivity, run against an
 * OpenVPNService created in setUp whose binder is registered for bindService. Robolectric does not
 * run a flow's VPN start intent, so driveServiceStart takes it off the started-service queue and
 * delivers it through startCommand. Profiles come from the local ProxyServer, or from answerWith's
 * loopback server when a test needs a raw body or a delayed reply. waitFor moves the looper clock,
 * while openWithTheClockStill runs the looper without advancing time, so that timed callbacks stay
 * pending.
 */
package com.valtavo.connect;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.net.vpn.southvpn.R;
import com.valtavo.AppTestSupport;
import com.valtavo.ads.RatingPopupActivity;
import com.valtavo.core.AppPrefs;
import com.valtavo.loading.LoadingActivity;

import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VPNApplication;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The connect, switch, disconnect and app-launch flows, with the host's part that Robolectric
 * lacks done here: the service's binder is registered and a started service is driven.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectVPNTest {
    private Application app;
    /**
     * Created once per test, so every bind and start in that test reaches the same service
     * instance.
     */
    private ServiceController<OpenVPNService> service;
    /**
     * Set only by answerWith; tearDown stops it so that its port and handler thread do not outlast
     * the test.
     */
    private HttpServer answering;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetStatics();
        AppTestSupport.useProxy();
        app = RuntimeEnvironment.getApplication();
        // The user has granted the VPN permission
        ShadowVpnService.setPrepareResult(null);
        service = Robolectric.buildService(OpenVPNService.class).create();
        // Maps OpenVPNService's component to the created service's binder, so the flow's
        // bindService connects to that instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, OpenVPNService.class), service.get().onBind(null));
    }

    @After
    public void tearDown() {
        if (answering != null) answering.stop(0);
    }

    /**
     * Points the app at a loopback server that answers every request with this body once the
     * latch is down.
     */
    private void answerWith(String body, CountDownLatch latch) throws IOException {
        // Port 0 picks a free loopback port, and a backlog of 0 takes the system default.
        answering = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        answering.createContext("/", exchange -> {
            try {
                // The handler thread blocks here, so a test can hold the reply until it counts the
                // latch down; a latch created with 0 answers at once.
                latch.await();
            } catch (InterruptedException e) {
                // If interrupted while waiting, the handler returns without sending any reply.
                return;
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The length given is the UTF-8 byte count, which matches what is written even when
            // the body has non-ASCII characters.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        answering.start();
        // Replaces the address that useProxy set, so the requests that follow in this test come
        // here.
        System.setProperty("proxy.server", "http://127.0.0.1:" + answering.getAddress().getPort());
    }

    private ActivityController<ConnectVPN> open(String countryShort, String countryLong, String packageName) {
        // packageName may be null; when it is set, it names an app that is launched after
        // connecting. setup runs the activity through create, start and resume.
        return Robolectric.buildActivity(ConnectVPN.class, new Intent(app, ConnectVPN.class)
                .putExtra("countryShort", countryShort)
                .putExtra("countryLong", countryLong)
                .putExtra("packageName", packageName)).setup();
    }

    /**
     * Waits for the VPN start that the flow asks for, and starts the service with it.
     */
    private void driveServiceStart() throws InterruptedException {
        Intent[] started = new Intent[1];
        // The assignment inside the condition keeps the intent that was found, since each poll
        // removes it from the queue.
        AppTestSupport.waitFor(() -> (started[0] = nextVpnStart()) != null);
        // Delivers the intent to onStartCommand with flags 0 and start id 1.
        service.withIntent(started[0]).startCommand(0, 1);
    }

    /**
     * The next VPN start that the flow asked for, passing over the bind intents; null if none.
     */
    private Intent nextVpnStart() {
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started != null && started.getAction() != null);
        return started;
    }

    /**
     * Opens the screen for the US and runs the main looper with its clock standing, so that the
     * ad's answer does not come, until the profile request has been answered.
     */
    private void openWithTheClockStill() throws InterruptedException {
        boolean[] answered = new boolean[1];
        // The flag is set by the first request that finishes, which here is the profile request.
        VPNApplication.getInstance().getRequestQueue().addRequestFinishedListener(request -> answered[0] = true);
        open("US", "United States", null);
        long deadline = System.currentTimeMillis() + 10000;
        while (!answered[0]) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // idle runs only tasks that are already due and never advances the clock, so anything
            // posted with a delay stays queued.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private ConnectVPN connect(String countryShort, String countryLong, String packageName) throws Exception {
        return connect(open(countryShort, countryLong, packageName));
    }

    /**
     * Starts the service, waits for the screen to finish, then pauses it before the caller checks
     * the result.
     */
    private ConnectVPN connect(ActivityController<ConnectVPN> controller) throws Exception {
        driveServiceStart();
        AppTestSupport.waitFor(() -> controller.get().isFinishing());
        controller.pause();
        return controller.get();
    }

    private static AlertDialog dialog() throws InterruptedException {
        // A dialog may appear only after a request completes off the main thread, so this waits
        // for one instead of reading it at once.
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String dialogMessage() throws InterruptedException {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void connectImportsTheProfileStartsTheVpnAndSavesTheServer() throws Exception {
        ConnectVPN activity = connect("US", "United States", null);

        // The label shows the launch_connected_vpn text filled in with the long country name.
        assertEquals(activity.getString(R.string.launch_connected_vpn, "United States"),
                ((TextView) activity.findViewById(R.id.launch_vpn)).getText().toString());
        assertTrue(VpnStatus.isVPNActive());
        assertEquals("United States", ProfileManager.getLastConnectedVpn().getName());
        assertNotNull(ProfileManager.getInstance(app).getProfileByName("United States"));
        // AppPrefs keeps the short code, while the profile is named by the long name.
        assertEquals("US", AppPrefs.getInstance().getLastConnectedVpn());
        // No package was passed, so nothing is launched after connecting.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theThirdConnectionOpensTheRatePopup() throws Exception {
        // Counting on from connected_time 1, the US connection is the second and the DE one the
        // third, so only the DE connection opens the popup.
        VPNApplication.getInstance().getPreferences().edit().putInt("connected_time", 1).commit();
        assertNull(shadowOf(connect("US", "United States", null)).getNextStartedActivity());

        Intent rate = shadowOf(connect("DE", "Germany", null)).getNextStartedActivity();
        assertEquals(RatingPopupActivity.class.getName(), rate.getComponent().getClassName());
        // The popup receives the long country name in its country extra.
        assertEquals("Germany", rate.getStringExtra("country"));
    }

    @Test
    public void anotherCountryStopsTheConnectedTunnelThenConnectsTheNewOne() throws Exception {
        connect("US", "United States", null);

        ActivityController<ConnectVPN> controller = open("DE", "Germany", null);
        // The old profile is removed before the new start is asked for, so the wait for its
        // removal comes before driveServiceStart.
        AppTestSupport.waitFor(() -> ProfileManager.getInstance(app).getProfileByName("United States") == null);
        driveServiceStart();
        AppTestSupport.waitFor(() -> controller.get().isFinishing());

        assertEquals("Germany", ProfileManager.getLastConnectedVpn().getName());
        assertTrue(VpnStatus.isVPNActive());
        assertEquals("DE", AppPrefs.getInstance().getLastConnectedVpn());
    }

    @Test
    public void theConnectedCountryJustCloses() throws Exception {
        connect("US", "United States", null);
        ActivityController<ConnectVPN> again = open("US", "United States", null);
        // A single idle with no driveServiceStart: the country already connected needs no new
        // start, and the screen simply finishes.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(again.get().isFinishing());
        assertEquals("United States", ProfileManager.getLastConnectedVpn().getName());
        assertTrue(VpnStatus.isVPNActive());
    }

    @Test
    public void loadingWithDirectOneConnectsThenLaunchesThePackage() throws Exception {
        ComponentName browser = AppTestSupport.installLauncher("com.example.browser");

        AppPrefs.getInstance().markTutorialShown();
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, new Intent(app, LoadingActivity.class)
                .putExtra("direct", 1)
                .putExtra("countryShort", "SG")
                .putExtra("countryLong", "Singapore")
                .putExtra("packageName", "com.example.browser")).setup().get();
        Intent[] connect = new Intent[1];
        // With direct set to 1, LoadingActivity starts ConnectVPN itself; that intent, with the
        // same extras, is then built into a real activity.
        AppTestSupport.waitFor(() -> (connect[0] = shadowOf(loading).getNextStartedActivity()) != null);

        ConnectVPN activity = connect(Robolectric.buildActivity(ConnectVPN.class, connect[0]).setup());
        assertEquals("Singapore", ProfileManager.getLastConnectedVpn().getName());
        // After connecting, the package passed through LoadingActivity is launched by its launcher
        // component.
        assertEquals(browser, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void theVpnStartsOnlyOnceTheAdHasSettledAndTheProfileIsIn() throws Exception {
        openWithTheClockStill();
        // With the clock still, the profile has not been imported although its request was
        // answered; the start appears only once driveServiceStart's waitFor moves time on.
        assertNull(ProfileManager.getInstance(app).getProfileByName("United States"));

        driveServiceStart();
        assertEquals("United States", ProfileManager.getLastConnectedVpn().getName());
    }

    @Test
    public void anAdAnswerAfterTheImportStartsNothingAgain() throws Exception {
        ActivityController<ConnectVPN> controller = open("US", "United States", null);
        // The wait takes the first VPN start off the queue, so any later start would show up in
        // the check below.
        AppTestSupport.waitFor(() -> nextVpnStart() != null);

        // As when the ad answers after its wait has run out
        controller.get().onAdLoaded();
        shadowOf(Looper.getMainLooper()).idle();
        // A late onAdLoaded must not queue a second start.
        assertNull(nextVpnStart());
    }

    @Test
    public void aSwitchReconnectsOnlyAfterNotConnectedWithANetworkUp() throws Exception {
        connect("US", "United States", null);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the switch stops the old tunnel but has no network to reconnect
        // over.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        open("DE", "Germany", null);
        AppTestSupport.waitFor(() -> !VpnStatus.isVPNActive());
        // A second of virtual time shows that no reconnect happens on a timer alone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(ProfileManager.getLastConnectedVpn());
        assertNull(ProfileManager.getInstance(app).getProfileByName("Germany"));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The connectivity broadcast, with a network present again, is what brings the reconnect.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        driveServiceStart();
        assertEquals("Germany", ProfileManager.getLastConnectedVpn().getName());

        // A later broadcast, as when the new tunnel comes up, requests nothing again
        int[] requests = new int[1];
        // Counts every request event from here on, so a new profile request would raise the count.
        VPNApplication.getInstance().getRequestQueue().addRequestEventListener((request, event) -> requests[0]++);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, requests[0]);
    }

    @Test
    public void anErrorAnswerOrARequestErrorShowsTheErrorDialogThatCloses() throws Exception {
        // An unknown country gets an error answer instead of a profile.
        ActivityController<ConnectVPN> unknown = open("XX", "Nowhere", null);
        assertEquals(app.getString(R.string.get_profile_error), dialogMessage());
        // The positive button closes the dialog, and the screen finishes with it.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(unknown.get().isFinishing());
        unknown.pause();

        // Clears the latest dialog so that the next dialog() call waits for a new one.
        ShadowDialog.reset();
        // Nothing is expected to listen on port 1 of loopback, so the profile request fails to
        // connect.
        System.setProperty("proxy.server", "http://127.0.0.1:1");
        open("US", "United States", null);
        assertNotNull(dialog());
        assertFalse(VpnStatus.isVPNActive());
    }

    @Test
    public void aProfileThatIsNoConfigShowsTheErrorDialog() throws Exception {
        // Overrides the US config with text that is not an OpenVPN config, so importing it fails.
        AppTestSupport.useProxy("country.US.config", "<html>\nnot a config\n</body>");
        open("US", "United States", null);
        assertEquals(app.getString(R.string.get_profile_error), dialogMessage());
        assertNull(ProfileManager.getLastConnectedVpn());
    }

    @Test
    public void anEmptyOrUnreadableProfileAnswerShowsTheErrorDialog() throws Exception {
        // An empty list, read once the ad settles after it
        answerWith("{\"error\":0,\"data\":[]}", new CountDownLatch(0));
        // The empty list is answered at once but read only after the ad settles, which
        // openWithTheClockStill holds back.
        openWithTheClockStill();
        assertEquals(app.getString(R.string.get_profile_error), dialogMessage());
        answering.stop(0);

        // No JSON, arriving after the ad has settled
        ShadowDialog.reset();
        CountDownLatch latch = new CountDownLatch(1);
        answerWith("<html>busy</html>", latch);
        open("US", "United States", null);
        // One millisecond of virtual time lets the ad settle before the latch lets the reply
        // through.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        latch.countDown();
        assertEquals(app.getString(R.string.get_profile_error), dialogMessage());
        assertNull(ProfileManager.getLastConnectedVpn());
    }

    @Test
    public void aProfileWithoutRemoteShowsTheConfigErrorAndStartsNothing() throws Exception {
        // The config has client and dev lines but no remote line.
        AppTestSupport.useProxy("country.US.config", "client\ndev tun\n");
        open("US", "United States", null);
        assertEquals(app.getString(R.string.no_remote_defined), dialogMessage());
        assertNull(ProfileManager.getLastConnectedVpn());
    }

    @Test
    public void aProfileThatNeedsAPasswordWaitsForTheUser() throws Exception {
        // auth-user-pass makes the profile ask for credentials, so the flow stops at
        // USER_VPN_PASSWORD instead of starting the tunnel.
        AppTestSupport.useProxy("country.US.config", "client\nremote 127.0.0.2 1194\nauth-user-pass\n");
        ActivityController<ConnectVPN> controller = open("US", "United States", null);
        boolean[] waiting = new boolean[1];
        // The |= keeps the flag once set, so later states cannot clear it.
        VpnStatus.addStateListener((state, message, resId, level) -> waiting[0] |= state.equals("USER_VPN_PASSWORD"));
        AppTestSupport.waitFor(() -> waiting[0]);
        assertNull(ProfileManager.getLastConnectedVpn());
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void changeLocationClosesWithResultOk() {
        ConnectVPN activity = open("US", "United States", null).get();
        activity.findViewById(R.id.change_location).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void silentDisconnectStopsTheVpnAndRemovesTheProfile() throws Exception {
        connect("US", "United States", null);
        DisconnectVPN activity = Robolectric.buildActivity(DisconnectVPN.class,
                new Intent(app, DisconnectVPN.class).putExtra("silent_disconnect", true)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertFalse(VpnStatus.isVPNActive());
        assertNull(ProfileManager.getLastConnectedVpn());
        assertNull(ProfileManager.getInstance(app).getProfileByName("United States"));
    }

    /**
     * Opens the disconnect screen without the silent extra, so it shows a dialog, then clicks the
     * given button; either answer finishes the screen.
     */
    private static DisconnectVPN answerDisconnect(int button) {
        DisconnectVPN activity = Robolectric.buildActivity(DisconnectVPN.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void disconnectWithoutTheSilentExtraAsksFirst() throws Exception {
        connect("US", "United States", null);
        // The negative button leaves the tunnel up.
        answerDisconnect(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(VpnStatus.isVPNActive());

        answerDisconnect(DialogInterface.BUTTON_POSITIVE);
        assertFalse(VpnStatus.isVPNActive());
        assertNull(ProfileManager.getInstance(app).getProfileByName("United States"));
    }
}
