/*
 * Drives MainActivity under Robolectric and checks four things: how it loads the server list, how
 * it shows the chosen server's name and flag, how it reacts to VpnStatus levels, and when it
 * starts ConnectVPN, DisconnectVPN or SettingsActivity. Each test begins in setUp, which resets
 * shared static state and sets the proxy through AppTestSupport, so no test inherits another's
 * list, choice or status. The helpers read results from the views and from the shadow's queue of
 * started intents. startLoaded polls until the list has arrived because the list shows up
 * asynchronously. Status changes go through VpnStatus.updateStateString, and the views are read
 * right after each call, so the activity must update them synchronously.
 */
package com.valtavo.core;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.net.vpn.southvpn.R;
import com.valtavo.AppTestSupport;
import com.valtavo.connect.ConnectVPN;
import com.valtavo.connect.DisconnectVPN;
import com.valtavo.setting.SettingsActivity;

import de.blinkt.openvpn.core.VPNApplication;
import de.blinkt.openvpn.core.VpnStatus;
import de.blinkt.openvpn.core.VpnStatus.ConnectionStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Runs before every test; resetting statics first keeps a kept server list, a last-connected
     * choice or a VPN status from one test from leaking into the next.
     */
    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetStatics();
        AppTestSupport.useProxy();
    }

    /**
     * setup() takes the activity through create, start, postCreate, resume and visible, so its
     * views are laid out and readable when this returns.
     */
    private static MainActivity start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Polls until the server label contains the given name, which means the list has loaded and
     * that server is the selected one.
     */
    private static MainActivity startLoaded(String server) throws InterruptedException {
        MainActivity activity = start(null);
        AppTestSupport.waitFor(() -> detail(activity).contains(server));
        return activity;
    }

    /**
     * The server label shows either the selected server's name or the load-failure text, so tests
     * use it for both outcomes.
     */
    private static String detail(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.main_vpn_server_detail)).getText().toString();
    }

    /**
     * Compares drawables by the resource id Robolectric recorded when the image was set, which
     * lets assertions use R.drawable constants instead of bitmaps.
     */
    private static int flag(MainActivity activity) {
        ImageView flag = activity.findViewById(R.id.main_vpn_contry_flag);
        return shadowOf(flag.getDrawable()).getCreatedFromResId();
    }

    /**
     * Pops the next started intent, or null when none is queued; each call consumes one entry, so
     * a second call sees the next start.
     */
    private static Intent nextStarted(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void serverListShowsTheFirstServerThenTheLastConnectedFromTheKeptList() throws Exception {
        // With no saved last-connected server, the first server of the list is selected and
        // Connect is enabled.
        MainActivity first = startLoaded("United States");
        assertEquals(R.drawable.ic_flag_us, flag(first));
        assertTrue(first.findViewById(R.id.main_vpn_connect).isEnabled());

        // The kept list is reused: no request reaches the closed port
        AppPrefs.getInstance().saveLastConnectedVpn("DE", "Germany");
        System.setProperty("proxy.server", "http://127.0.0.1:1");
        // The saved DE choice wins over the first server because Germany is present in the reused
        // list.
        MainActivity second = start(null);
        assertEquals("Germany", detail(second));
        assertEquals(R.drawable.ic_flag_de, flag(second));
    }

    @Test
    public void aFailedOrEmptyListShowsTheRetryStateAndAClickRetries() throws Exception {
        // The test counts an empty list as a failure: the checks below expect the load-failure
        // text, a refresh icon in place of the flag and a disabled Connect button.
        AppTestSupport.useProxy("countries", "");
        MainActivity activity = start(null);
        String loadFail = activity.getString(R.string.my_main_activity_config_loadfail);
        AppTestSupport.waitFor(() -> detail(activity).equals(loadFail));
        assertEquals(R.drawable.ic_refresh_white_24dp, flag(activity));
        assertFalse(activity.findViewById(R.id.main_vpn_connect).isEnabled());

        // Clicking the server label retries; the closed port makes the retry fail again, so the
        // failure text stays.
        System.setProperty("proxy.server", "http://127.0.0.1:1");
        activity.findViewById(R.id.main_vpn_server_detail).performClick();
        AppTestSupport.waitFor(() -> detail(activity).equals(loadFail));

        // Restoring the proxy lets the next retry succeed, which selects United States and
        // re-enables Connect.
        AppTestSupport.useProxy();
        activity.findViewById(R.id.main_vpn_server_detail).performClick();
        AppTestSupport.waitFor(() -> detail(activity).contains("United States"));
        assertTrue(activity.findViewById(R.id.main_vpn_connect).isEnabled());
    }

    @Test
    public void aPickFromThePickerSelectsTheServerAndConnectsOnlyWhileAVpnIsActive() throws Exception {
        MainActivity activity = startLoaded("United States");
        // While a list is loaded, clicking the label opens the picker; three rows are expected,
        // with Singapore at index 2.
        activity.findViewById(R.id.main_vpn_server_detail).performClick();
        ListView servers = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(3, servers.getAdapter().getCount());
        View row = servers.getAdapter().getView(2, null, servers);
        assertEquals("Singapore", ((TextView) row.findViewById(R.id.item_server_text)).getText().toString());

        // With no VPN active, the pick only changes the label and flag, so no activity is started.
        servers.performItemClick(row, 2, 0);
        assertEquals("Singapore", detail(activity));
        assertEquals(R.drawable.ic_flag_sg, flag(activity));
        assertNull(nextStarted(activity));

        // Once the status is LEVEL_CONNECTED, a new pick reconnects at once: index 1 is Germany,
        // so ConnectVPN gets countryShort DE.
        VpnStatus.updateStateString("CONNECTED", "", 0, ConnectionStatus.LEVEL_CONNECTED);
        activity.findViewById(R.id.main_vpn_server_detail).performClick();
        ListView again = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        again.performItemClick(again.getAdapter().getView(1, null, again), 1, 0);
        Intent connect = nextStarted(activity);
        assertEquals(ConnectVPN.class.getName(), connect.getComponent().getClassName());
        assertEquals("DE", connect.getStringExtra("countryShort"));
    }

    @Test
    public void theButtonsAndTheDestinationFollowTheStatusLevels() throws Exception {
        MainActivity activity = startLoaded("United States");
        View connect = activity.findViewById(R.id.main_vpn_connect);
        View disconnect = activity.findViewById(R.id.main_vpn_disconnect);
        TextView destination = activity.findViewById(R.id.main_vpn_connect_destination);

        // Both connecting levels swap Connect for Disconnect and keep the destination label on its
        // default text.
        for (ConnectionStatus level : new ConnectionStatus[]{ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET, ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED}) {
            VpnStatus.updateStateString("CONNECTING", "", 0, level);
            assertEquals(View.GONE, connect.getVisibility());
            assertEquals(View.VISIBLE, disconnect.getVisibility());
            assertEquals(activity.getString(R.string.main_vpn_connect_destination), destination.getText().toString());
        }
        // Of the levels tried, only LEVEL_CONNECTED switches the destination label to the
        // connected text.
        VpnStatus.updateStateString("CONNECTED", "", 0, ConnectionStatus.LEVEL_CONNECTED);
        assertEquals(View.VISIBLE, disconnect.getVisibility());
        assertEquals(activity.getString(R.string.main_vpn_connected), destination.getText().toString());

        // Not connected and waiting for user input both count as idle: Connect comes back and
        // Disconnect hides.
        for (ConnectionStatus level : new ConnectionStatus[]{ConnectionStatus.LEVEL_NOTCONNECTED, ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT}) {
            VpnStatus.updateStateString("NOPROCESS", "", 0, level);
            assertEquals(View.VISIBLE, connect.getVisibility());
            assertEquals(View.GONE, disconnect.getVisibility());
            assertEquals(activity.getString(R.string.main_vpn_connect_destination), destination.getText().toString());
        }
    }

    @Test
    public void theConnectButtonOpensConnectVpnForTheSelectedServer() throws Exception {
        MainActivity activity = startLoaded("United States");
        // With nothing picked, Connect uses the first server, so both extras name the United
        // States.
        activity.findViewById(R.id.main_vpn_connect).performClick();
        Intent connect = nextStarted(activity);
        assertEquals(ConnectVPN.class.getName(), connect.getComponent().getClassName());
        assertEquals("US", connect.getStringExtra("countryShort"));
        assertEquals("United States", connect.getStringExtra("countryLong"));
    }

    @Test
    public void autoConnectFollowsThePreferencesAndTheExtraOnceTheListLoads() throws Exception {
        // Each case sets or clears preferences and then resets statics, so the next activity loads
        // afresh and decides again whether to auto-connect.
        android.content.SharedPreferences prefs = VPNApplication.getInstance().getPreferences();
        prefs.edit().putBoolean("connect_when_app_start", true).commit();
        // With connect_when_app_start set but no saved server, nothing is started.
        assertNull(nextStarted(startLoaded("United States")));

        // After SG is saved, the same preference starts ConnectVPN for Singapore, which is also
        // the selected server.
        AppPrefs.getInstance().saveLastConnectedVpn("SG", "Singapore");
        AppTestSupport.resetStatics();
        assertEquals("SG", nextStarted(startLoaded("Singapore")).getStringExtra("countryShort"));

        prefs.edit().clear().commit();
        // With only connect_when_boot_completed set, the first server, US, is selected and
        // connected.
        prefs.edit().putBoolean("connect_when_boot_completed", true).commit();
        AppTestSupport.resetStatics();
        assertEquals("US", nextStarted(startLoaded("United States")).getStringExtra("countryShort"));

        prefs.edit().clear().commit();
        AppTestSupport.resetStatics();
        // With no preference set, the auto_connect extra alone makes the activity connect to the
        // first server once the list has loaded.
        Intent autoConnect = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("auto_connect", true);
        MainActivity activity = start(autoConnect);
        AppTestSupport.waitFor(() -> detail(activity).contains("United States"));
        assertEquals("US", nextStarted(activity).getStringExtra("countryShort"));
    }

    @Test
    public void theDisconnectButtonOpensTheInScreenDialogWhoseAcceptDisconnectsSilently() throws Exception {
        MainActivity activity = startLoaded("United States");
        // The disconnect dialog is a view inside the activity's layout, so its visibility tells
        // whether it is open.
        View dialog = activity.findViewById(R.id.dialog_disconnect_vpn);
        VpnStatus.updateStateString("CONNECTED", "", 0, ConnectionStatus.LEVEL_CONNECTED);

        activity.findViewById(R.id.main_vpn_disconnect).performClick();
        assertEquals(View.VISIBLE, dialog.getVisibility());
        activity.findViewById(R.id.disconnect_cancel).performClick();
        assertEquals(View.GONE, dialog.getVisibility());

        activity.findViewById(R.id.main_vpn_disconnect).performClick();
        // Back closes the open dialog instead of finishing the activity.
        activity.onBackPressed();
        assertEquals(View.GONE, dialog.getVisibility());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.main_vpn_disconnect).performClick();
        // Accepting hides the dialog and starts DisconnectVPN with silent_disconnect set to true.
        activity.findViewById(R.id.disconnect_accept).performClick();
        assertEquals(View.GONE, dialog.getVisibility());
        Intent disconnect = nextStarted(activity);
        assertEquals(DisconnectVPN.class.getName(), disconnect.getComponent().getClassName());
        assertTrue(disconnect.getBooleanExtra("silent_disconnect", false));
    }

    @Test
    public void theGearOpensTheSettings() throws Exception {
        MainActivity activity = startLoaded("United States");
        activity.findViewById(R.id.main_setting).performClick();
        assertEquals(SettingsActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }
}
