/*
 * Opens SettingsActivity and checks its framework PreferenceFragment. The about entry shows a
 * dialog with the app name and version. The two auto-connect checkboxes write to VPNApplication's
 * preferences under their own keys. The allowed-apps entry points at SettingsAllowedApps. Idling
 * the main looper lets the fragment transaction finish before the fragment is looked up.
 */
package com.valtavo.setting;

import android.app.Dialog;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.TextView;

import com.valtavo.AppTestSupport;
import com.valtavo.core.SettingsAllowedApps;

import de.blinkt.openvpn.core.VPNApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void settingsShowTheAboutDialogAndKeepTheAutoConnectChoices() throws Exception {
        AppTestSupport.resetStatics();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SettingsFragment fragment = (SettingsFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);

        Preference about = fragment.findPreference("setting_about_us");
        // The click listener is called directly, so the test does not depend on the preference
        // list being laid out.
        about.getOnPreferenceClickListener().onPreferenceClick(about);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("South VPN, version 1.0", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        for (String key : new String[]{"connect_when_app_start", "connect_when_boot_completed"}) {
            ((CheckBoxPreference) fragment.findPreference(key)).setChecked(true);
            assertTrue(VPNApplication.getInstance().getPreferences().getBoolean(key, false));
        }
        assertEquals(SettingsAllowedApps.class.getName(),
                fragment.findPreference("setting_allowed_apps").getIntent().getComponent().getClassName());
    }
}
