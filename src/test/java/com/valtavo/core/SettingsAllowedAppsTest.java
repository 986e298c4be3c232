/*
 * Tests the allowed-apps screen and ApplicationHelper, which store a server choice per app as rows
 * keyed by a long id. setUp parses a two-server list, US then DE, with Gson and hands it to
 * VpnStatus.setLocations, so the activity's picker offers exactly those servers. The same parsed
 * entries serve as LocationDetail arguments in the helper test. The helper test expects exactly
 * three rows after three inserts, so it depends on starting with none stored.
 */
package com.valtavo.core;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.widget.GridView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.net.vpn.southvpn.R;
import com.valtavo.AppTestSupport;
import com.valtavo.database.ApplicationHelper;
import com.valtavo.database.ApplicationObject;
import com.valtavo.database.LocationDetail;
import com.valtavo.database.LocationObject;

import de.blinkt.openvpn.core.VpnStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsAllowedAppsTest {
    /**
     * Follows the nested shape the Gson model reads: data holds groups, and the first group's data
     * holds the servers, so index 1 is Germany.
     */
    private static final String SERVERS = "{\"error\":0,\"data\":[{\"data\":["
            + "{\"countryShort\":\"US\",\"countryLong\":\"United States\"},"
            + "{\"countryShort\":\"DE\",\"countryLong\":\"Germany\"}]}]}";
    private Application app;
    private List<LocationDetail> servers;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetStatics();
        app = RuntimeEnvironment.getApplication();
        LocationObject loaded = new Gson().fromJson(SERVERS, LocationObject.class);
        servers = loaded.getData().get(0).getData();
        VpnStatus.setLocations(loaded);
    }

    @Test
    public void anAppThenAServerGiveARowWhoseIdIsTheResult() throws Exception {
        // The two launchable packages differ only in holding INTERNET, and the grid must list only
        // the one that has it.
        AppTestSupport.installLauncher("com.example.browser", Manifest.permission.INTERNET);
        AppTestSupport.installLauncher("com.example.offline");
        SettingsAllowedApps activity = Robolectric.buildActivity(SettingsAllowedApps.class).setup().get();
        GridView grid = activity.findViewById(R.id.list_app);
        // The grid fills asynchronously, so the test waits for a non-empty adapter before indexing
        // it.
        AppTestSupport.waitFor(() -> grid.getAdapter().getCount() > 0);

        List<String> listed = new ArrayList<>();
        int browser = -1;
        // Grid order is not fixed, so the browser's position is found by scanning package names.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            listed.add(((ActivityInfo) grid.getAdapter().getItem(i)).packageName);
            if (listed.get(i).equals("com.example.browser")) browser = i;
        }
        assertTrue(listed.contains("com.example.browser"));
        assertTrue(!listed.contains("com.example.offline"));

        // Clicking the app opens the server picker, and row 1 is Germany in the SERVERS order.
        grid.performItemClick(grid.getAdapter().getView(browser, null, grid), browser, 0);
        ListView picker = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        picker.performItemClick(picker.getAdapter().getView(1, null, picker), 1, 0);

        // The pick stores a row, then finishes with RESULT_OK and the new row's id under the extra
        // named id.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        long id = shadowOf(activity).getResultIntent().getLongExtra("id", -1);
        ApplicationObject row = ApplicationHelper.getApp(app, id);
        assertEquals("com.example.browser", row.getPackageName());
        assertEquals("DE", row.getCountryShort());
        assertEquals("Germany", row.getCountryLong());
    }

    @Test
    public void theHelperListsByCountryUpdatesAndRemovesRows() {
        // addApp returns the new row's id; two rows go to US and one to DE.
        long browser = ApplicationHelper.addApp(app, "com.example.browser", servers.get(0));
        ApplicationHelper.addApp(app, "com.example.mail", servers.get(1));
        ApplicationHelper.addApp(app, "com.example.video", servers.get(0));

        assertEquals(3, ApplicationHelper.getListApp(app).size());
        List<ApplicationObject> inUs = ApplicationHelper.getListApp(app, "US");
        assertEquals(2, inUs.size());
        for (ApplicationObject row : inUs) assertEquals("US", row.getCountryShort());
        // A country with no rows gives an empty list, not null.
        assertTrue(ApplicationHelper.getListApp(app, "SG").isEmpty());

        ApplicationObject row = ApplicationHelper.getApp(app, browser);
        row.setCountryShort("DE");
        row.setCountryLong("Germany");
        // updateApp and removeApp return the number of rows changed, so removing the same id again
        // returns 0 and getApp then returns null.
        assertEquals(1, ApplicationHelper.updateApp(app, row));
        assertEquals(2, ApplicationHelper.getListApp(app, "DE").size());

        assertEquals(1, ApplicationHelper.removeApp(app, row.getId()));
        assertNull(ApplicationHelper.getApp(app, browser));
        assertEquals(0, ApplicationHelper.removeApp(app, row.getId()));
    }
}
