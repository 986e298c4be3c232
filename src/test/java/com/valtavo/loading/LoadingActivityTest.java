/*
 * Covers the launch path of LoadingActivity. It shows TutorialFragment until the tutorial is
 * marked shown, then SupportVersionFragment while the config is fetched. After that it opens the
 * next screen or shows an error or update dialog. The direct extra picks the target: 0 opens
 * MainActivity, 1 opens ConnectVPN with the country and package extras, and 2 opens MainActivity
 * with auto_connect. The config arrives asynchronously, so the helpers poll for a started intent
 * or a dialog, and dialog clicks idle the main looper so posted reactions run before the next
 * assertion.
 */
package com.valtavo.loading;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.net.vpn.southvpn.R;
import com.valtavo.AppTestSupport;
import com.valtavo.connect.ConnectVPN;
import com.valtavo.core.AppPrefs;
import com.valtavo.core.MainActivity;
import com.valtavo.database.ConfigObject;

import de.blinkt.openvpn.core.VPNApplication;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import me.relex.circleindicator.CircleIndicator;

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

    /**
     * Every launch carries the same country and package extras, so only direct changes which
     * screen opens and what it receives.
     */
    private static LoadingActivity start(int direct) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoadingActivity.class)
                .putExtra("direct", direct)
                .putExtra("countryShort", "DE")
                .putExtra("countryLong", "Germany")
                .putExtra("packageName", "com.example.browser");
        return Robolectric.buildActivity(LoadingActivity.class, intent).setup().get();
    }

    /**
     * Polling pops the shadow's queue, so the one-element array keeps the intent that the
     * successful poll consumed.
     */
    private static Intent nextStarted(LoadingActivity activity) throws InterruptedException {
        Intent[] started = new Intent[1];
        AppTestSupport.waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * Waits for any dialog to exist; the cast assumes the latest one is an AlertDialog.
     */
    private static AlertDialog dialog() throws InterruptedException {
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Idling the main looper runs whatever the button posted, such as a retry or a finish, before
     * the caller checks the result.
     */
    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void startCreatesTheApplicationThenShowsTheTutorial() {
        // start(0) with the tutorial not yet shown lands on the tutorial; assertSame checks that
        // VPNApplication's static instance is the application Robolectric created.
        LoadingActivity activity = start(0);

        assertSame(RuntimeEnvironment.getApplication(), VPNApplication.getInstance());
        assertTrue(currentFragment(activity) instanceof TutorialFragment);
    }

    @Test
    public void tutorialShowsSixPagesAndItsButtonGoesOnToTheConfig() throws Exception {
        LoadingActivity activity = start(0);
        ViewPager pager = activity.findViewById(R.id.tutorial_viewpager);
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(6, ((CircleIndicator) activity.findViewById(R.id.tutorial_pager_indicator)).getChildCount());
        TextView description = activity.findViewById(R.id.tutorial_page_description);
        // The description must contain at least one link span.
        assertTrue(((Spanned) description.getText()).getSpans(0, description.length(), URLSpan.class).length > 0);

        // The free-user button marks the tutorial shown and moves on to the config step, which for
        // direct 0 then opens MainActivity.
        activity.findViewById(R.id.tutorial_button_freeuser).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(AppPrefs.getInstance().needShowTutorial());
        assertTrue(currentFragment(activity) instanceof SupportVersionFragment);
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void configStoresTheAdsSdkAndOpensTheTargetThatDirectNames() throws Exception {
        AppTestSupport.useProxy("ads_sdk", "admob");
        // Marking the tutorial shown skips it, so the config step runs at once.
        AppPrefs.getInstance().markTutorialShown();

        LoadingActivity activity = start(1);
        shadowOf(Looper.getMainLooper()).idle();
        TextView version = currentFragment(activity).getView().findViewById(R.id.support_version);
        assertEquals("Version 1.0", version.getText().toString());
        Intent connect = nextStarted(activity);
        assertEquals(ConnectVPN.class.getName(), connect.getComponent().getClassName());
        assertEquals("DE", connect.getStringExtra("countryShort"));
        assertEquals("Germany", connect.getStringExtra("countryLong"));
        assertEquals("com.example.browser", connect.getStringExtra("packageName"));
        // The ads_sdk value from the config answer ends up in AppPrefs, and the loading screen
        // finishes after opening its target.
        assertEquals("admob", AppPrefs.getInstance().getAdsSdk());
        assertTrue(activity.isFinishing());

        // direct 2 opens MainActivity with auto_connect set, leaving the connecting to it.
        Intent main = nextStarted(start(2));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("auto_connect", false));
    }

    @Test
    public void anErrorAnswerShowsTheErrorDialogWhoseButtonsRetryOrExit() throws Exception {
        AppTestSupport.useProxy("packageName", "another.app");
        AppPrefs.getInstance().markTutorialShown();
        LoadingActivity activity = start(0);

        AlertDialog first = dialog();
        assertEquals("This app is not served.", message(first));
        // Positive retries: the first dialog is replaced by a new error dialog because the answer
        // is unchanged, and negative on that one finishes the activity.
        click(first, DialogInterface.BUTTON_POSITIVE);
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != first);

        click(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noNetworkShowsTheErrorDialog() throws Exception {
        // A refused connection shows the no-connection text and opens nothing.
        System.setProperty("proxy.server", "http://127.0.0.1:1");
        AppPrefs.getInstance().markTutorialShown();
        LoadingActivity activity = start(0);

        assertEquals(activity.getString(R.string.network_no_connection), message(dialog()));
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);
    }

    @Test
    public void anOldVersionShowsTheUpdateDialogThatOpensTheUpdateUrl() throws Exception {
        // A minVersion above the app's version brings up the update dialog; its positive button
        // opens urlUpdate with ACTION_VIEW and leaves the activity open.
        AppTestSupport.useProxy("minVersion", "2", "urlUpdate", "market://details?id=update.me");
        AppPrefs.getInstance().markTutorialShown();
        LoadingActivity activity = start(0);

        AlertDialog update = dialog();
        click(update, DialogInterface.BUTTON_POSITIVE);

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("market://details?id=update.me", opened.getDataString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void applyConfigReadsOnlyTheFirstGroupsAdsSdk() {
        LoadingActivity activity = start(0);
        AppPrefs.getInstance().setAdsSdk("fan");
        activity.applyConfig(new Gson().fromJson("{\"error\":0,\"data\":[{\"data\":[{\"key\":\"other\",\"value\":\"x\"},"
                + "{\"key\":\"ads_sdk\",\"value\":\"admob\"},{\"key\":\"ads_sdk\",\"value\":\"late\"}]},"
                + "{\"data\":[{\"key\":\"ads_sdk\",\"value\":\"second\"}]}]}", ConfigObject.class));
        assertEquals("admob", AppPrefs.getInstance().getAdsSdk());

        activity.applyConfig(new Gson().fromJson("{\"error\":0,\"data\":[{\"data\":[]},"
                + "{\"data\":[{\"key\":\"ads_sdk\",\"value\":\"second\"}]}]}", ConfigObject.class));
        assertEquals("admob", AppPrefs.getInstance().getAdsSdk());
    }

    /**
     * Both fragments go into android.R.id.content, so looking up that container gives whichever
     * one is showing.
     */
    private static Fragment currentFragment(LoadingActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }
}
