/*
 * Stores small app settings in the application's SharedPreferences through one shared, lazily
 * created instance. It keeps the last connected server and its country, a connection counter that
 * gates a rating prompt, a tutorial flag and the preferred ads SDK name. Each writer applies its
 * edit asynchronously with apply(), and each getter falls back to a default when the key was never
 * written.
 */
package com.valtavo.core;

import android.content.SharedPreferences;

import de.blinkt.openvpn.core.VPNApplication;

public class AppPrefs {
    private static AppPrefs instance;
    private SharedPreferences preferences;

    /**
     * Created on the first call; later calls return the same object, so the preferences handle
     * read in the constructor is reused.
     */
    public static AppPrefs getInstance() {
        if (instance == null) instance = new AppPrefs();
        return instance;
    }

    private AppPrefs() {
        preferences = VPNApplication.getInstance().getPreferences();
    }

    public String getLastConnectedVpn() {
        return preferences.getString("last_vpn_connected", "");
    }

    /**
     * The name is stored under last_vpn_connected, the key MainActivity compares against each
     * server's short country code when it picks a default server.
     */
    public void saveLastConnectedVpn(String vpnName, String country){
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("last_vpn_connected", vpnName);
        edit.putString("last_vpn_connected_country", country);
        edit.apply();
    }

    public void incrementConnectedTime() {
        SharedPreferences pref = VPNApplication.getInstance().getPreferences();
        int number = pref.getInt("connected_time", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("connected_time", number + 1);
        editor.apply();
    }

    private int getConnectedTime() {
        return VPNApplication.getInstance().getPreferences()
                .getInt("connected_time", 0);
    }

    public void disableRatePopup() {
        SharedPreferences.Editor editor = VPNApplication.getInstance().getPreferences().edit();
        editor.putBoolean("rate_popup", false);
        editor.apply();
    }

    /**
     * True only while the prompt has not been disabled and the counter has reached 3. For example,
     * after three incrementConnectedTime calls it returns true until disableRatePopup runs.
     */
    public boolean shouldShowRatePopup() {
        return VPNApplication.getInstance().getPreferences()
                .getBoolean("rate_popup", true)
                && getConnectedTime() >= 3;
    }

    public boolean needShowTutorial() {
        return VPNApplication.getInstance().getPreferences()
                .getBoolean("need_show_tutorial", true);
    }

    public void markTutorialShown() {
        SharedPreferences.Editor editor = VPNApplication.getInstance().getPreferences().edit();
        editor.putBoolean("need_show_tutorial", false);
        editor.apply();
    }

    public void setAdsSdk(String sdk) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("ads_sdk", sdk);
        editor.apply();
    }

    public String getAdsSdk() {
        // Returns "fan" when nothing was saved, which MainActivity treats as putting that SDK
        // first.
        return preferences.getString("ads_sdk", "fan");
    }
}
