/*
 * Builds the settings screen from the app_setting preference XML and opens a dialog showing the
 * app's version name when the about-us entry is tapped.
 */
package com.valtavo.setting;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import androidx.appcompat.app.AlertDialog;

import com.net.vpn.southvpn.R;
import com.valtavo.util.AppInfo;

public class SettingsFragment extends PreferenceFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.app_setting);

		Preference aboutUs = findPreference("setting_about_us");
		// findPreference returns null if the key is missing from app_setting, so this key and the
		// XML must stay in step.
		aboutUs.setOnPreferenceClickListener(preference -> showAboutDialog(preference));
	}

	private boolean showAboutDialog(Preference preference) {
		String version = AppInfo.getVersionName(getActivity());
		new AlertDialog.Builder(getActivity(), R.style.AppTheme_Dialog)
				.setTitle(R.string.dialog_about_title)
				.setMessage(getString(R.string.dialog_about_message, version))
				.setPositiveButton(R.string.button_ok, null).show();
		// Returning true marks the click as handled.
		return true;
	}

}
