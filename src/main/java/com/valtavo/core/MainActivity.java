/*
 * Drives the main screen: it gets the server list, either reused from VpnStatus or fetched as
 * JSON, checks it and picks a server. It then starts ConnectVPN for connect requests and switches
 * the buttons from connection state callbacks. The server detail text doubles as a button whose
 * click listener is swapped between a retry after a failed load and a server picker after a good
 * one. VpnStatus listeners are registered in onResume and removed in onPause, so state updates
 * reach the screen only while it is in the foreground.
 */
package com.valtavo.core;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.net.vpn.southvpn.R;
import com.valtavo.ads.DisconnectDialog;
import com.valtavo.api.JsonRequestTask;
import com.valtavo.api.ProxyUrls;
import com.valtavo.api.ResponseCallback;
import com.valtavo.connect.ConnectVPN;
import com.valtavo.database.LocationDetail;
import com.valtavo.database.LocationObject;
import com.valtavo.setting.SettingsActivity;
import com.valtavo.util.AppInfo;
import com.valtavo.util.CountryFlags;
import com.valtavo.util.CountryUtils;

import app.ads.BannerMediator;

import de.blinkt.openvpn.core.VPNApplication;
import de.blinkt.openvpn.core.LogItem;
import de.blinkt.openvpn.core.VpnStatus;

import java.util.ArrayList;

/**
 * Main screen. It shows the selected server, drives connect and disconnect, and mirrors the
 * connection state reported through the VpnStatus listener interfaces.
 */
@SuppressWarnings("All")
public class MainActivity extends AppCompatActivity implements View.OnClickListener, VpnStatus.LogListener, VpnStatus.ByteCountListener, VpnStatus.StateListener {

    ImageView countryFlag;
    TextView serverDetail,
            connectButton,
            disconnectButton,
            destinationText;
    LocationDetail selectedServer;
    DisconnectDialog disconnectDialog;

    ViewGroup adsContainer;
    BannerMediator bannerMediator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        serverDetail = findViewById(R.id.main_vpn_server_detail);
        countryFlag = findViewById(R.id.main_vpn_contry_flag);
        connectButton = findViewById(R.id.main_vpn_connect);
        disconnectButton = findViewById(R.id.main_vpn_disconnect);
        destinationText = findViewById(R.id.main_vpn_connect_destination);

        adsContainer = findViewById(R.id.adsLayout);
        // The stored ads SDK defaults to "fan", so priority is 1 unless another SDK name was
        // saved, in which case it is 0.
        boolean fanFirst = "fan".equals(AppPrefs.getInstance().getAdsSdk());
        bannerMediator = new BannerMediator(this, adsContainer)
                .setSize(1)
                .setPriority(fanFirst ? 1 : 0)
                .setAdmobId(getString(R.string.admob_main_rectangle_medium))
                .setFanId(getString(R.string.fan_main_rectangle_medium));
        bannerMediator.load();

        // A non-null getLastConnectedLocation result means a server list was stored earlier, so
        // getLocations() is reused instead of requesting it again. selectedServer is then already
        // set, which skips the auto-select and auto-connect branch in onServersLoaded.
        selectedServer = VpnStatus.getLastConnectedLocation(this);
        if (selectedServer != null) {
            DebugLog.log(this, "data exist");
            onServersLoaded(VpnStatus.getLocations());
        }
        else {
            DebugLog.log(this, "load data");
            loadServers();
        }
        disconnectDialog = new DisconnectDialog(this);

        findViewById(R.id.main_setting).setOnClickListener(v -> openSettings(v));
        ((TextView) findViewById(R.id.support_version)).setText(getString(R.string.message_support_detail, AppInfo.getVersionName(this)));
    }

    private void openSettings(View view) {
        startActivity(new Intent(this,
                SettingsActivity.class));
    }

    private void loadServers() {
        DebugLog.log(this, "Load list Local Server");
        // The request's callbacks switch the screen to loading on start, hand the parsed
        // LocationObject to onServersLoaded on success and show the failure state on error.
        JsonRequestTask.create(ProxyUrls.getLocationListUrl(), false, "list_location", new ResponseCallback() {
            @Override
            public void onStart(String tag) {
                showLoadingState();
            }

            @Override
            public void onSuccess(String tag, String response) {
                DebugLog.log(MainActivity.this, "Data :\n" + response);
                // Decode response json to obj
                onServersLoaded(new Gson().fromJson(response, LocationObject.class));
            }

            @Override
            public void onError(String tag, VolleyError error) {
                // The error text is only logged; the screen shows the generic load-failed text.
                showLoadFailed(error.toString());
            }
        }).setRetries(10000).execute();
    }

    private void showLoadingState() {
        DebugLog.log(this, "fetch list Server");
        serverDetail.setText(R.string.my_main_activity_config_loading);
        countryFlag.setImageResource(R.drawable.ic_file_download_white_24dp);
        connectButton.setEnabled(false);
    }

    private void onServersLoaded(LocationObject locationObject) {
        DebugLog.log(this, "load list Server Success!");
        // Any missing or empty level fails the load: the object itself, a non-zero error code, the
        // outer list, its first entry or that entry's server list. Only the first entry's servers
        // are used from here on.
        if (locationObject == null
                || locationObject.getError() != 0
                || locationObject.getData() == null
                || locationObject.getData().isEmpty()
                || locationObject.getData().get(0) == null
                || locationObject.getData().get(0).getData() == null
                || locationObject.getData().get(0).getData().isEmpty()) {
            showLoadFailed("fail");
            return;
        }

        ArrayList<LocationDetail> locations = locationObject.getData().get(0).getData();
        // Remember the loaded server list
        VpnStatus.setLocations(locationObject);

        // Runs only when no server is chosen yet, as on a fresh fetch.
        if (selectedServer == null) {
            String lastConnection = AppPrefs.getInstance().getLastConnectedVpn();
            int mSelectedIndex = 0;
            // The loop never breaks, so the last server whose short code matches wins; if none
            // matches, index 0 is used. For [US, JP, DE] and a saved JP, index 1 is selected.
            for(int i=0; i<locations.size(); i++){
                if(locations.get(i).getCountryShort().equals(lastConnection)){
                    mSelectedIndex = i;
                }
            }
            selectedServer = locations.get(mSelectedIndex);
            //connect when app start
            SharedPreferences prefs = VPNApplication.getInstance().getPreferences();
            // Connects at once if the app-start option is on and a previous server was saved, or
            // if the boot option is on, or if the launching intent carried auto_connect=true. The
            // boot and intent conditions do not need a saved server.
            if ((!CountryUtils.isEmpty(lastConnection)
                    && prefs.getBoolean("connect_when_app_start", false))
                    //connect when boot completed
                    || prefs.getBoolean("connect_when_boot_completed", false)
                    || (getIntent().getBooleanExtra("auto_connect", false))) {
                connectTo(selectedServer);
            }
        }
        connectButton.setEnabled(true);
        // Runs on both the fresh and the reused path, so the stored selection is shown even when
        // no auto-connect happens.
        serverDetail.setText(Html.fromHtml(getString(R.string.vpn_title,selectedServer.getCountryLong())));
        countryFlag.setImageResource(CountryFlags.getFlagResId(this, selectedServer.getCountryShort()));
        //On server click
        serverDetail.setOnClickListener(serverDetailView -> onServerDetailClick(locations, serverDetailView));
    }

    private void onServerDetailClick(ArrayList<LocationDetail> locations, View serverDetailView) {
        showServerPicker(locations);
    }

    private void showServerPicker(ArrayList<LocationDetail> servers) {
        if (servers == null) return;

        // Titles are built in the same order as servers, so the tapped index selects both the text
        // shown and the server object.
        String[] mListTitle = new String[servers.size()];
        for (int i = 0; i < servers.size(); i++)
            mListTitle[i] = servers.get(i).getCountryLong();

        // Get list Location
        new AlertDialog.Builder(this)
                .setAdapter(new LocationListAdapter(this, servers), (dialog, which) -> onServerPicked(mListTitle, servers, dialog, which))
                .show();
    }

    private void onServerPicked(String[] mListTitle, ArrayList<LocationDetail> servers, DialogInterface dialog, int which) {
        serverDetail.setText(Html.fromHtml(getString(R.string.vpn_title,mListTitle[which])));
        countryFlag.setImageResource(CountryFlags.getFlagResId(this, servers.get(which).getCountryShort()));
        selectedServer = servers.get(which);
        // A pick only switches servers on the spot when isVPNActive() is true. Otherwise it just
        // updates the selection shown on screen.
        if (VpnStatus.isVPNActive()) connectTo(selectedServer);
    }

    private void showLoadFailed(String error) {
        DebugLog.log(this, "loadDataFail:" + error);
        // Replaces any server-picker listener with a retry that calls loadServers again, and keeps
        // connect disabled until a list loads.
        serverDetail.setText(R.string.my_main_activity_config_loadfail);
        serverDetail.setOnClickListener(retryView -> onRetryClick(retryView));
        countryFlag.setImageResource(R.drawable.ic_refresh_white_24dp);
        connectButton.setEnabled(false);
    }

    private void onRetryClick(View v) {
        //Retry loading the server list
        loadServers();
    }

    @Override
    public void onClick(View v) {
        // A connect tap is ignored while no server is selected, such as before the first list has
        // loaded.
        switch (v.getId()) {
            case R.id.main_vpn_connect:
                DebugLog.log(this, "Connect click!");
                if (selectedServer != null)
                    connectTo(selectedServer);
                break;

            case R.id.main_vpn_disconnect:
                // Disconnect goes through the dialog rather than being carried out here.
                disconnectDialog.show();
                break;
        }
    }

    public void connectTo(@NonNull LocationDetail location){
        Intent connect = new Intent(this, ConnectVPN.class);
        // Only the two country names are passed; ConnectVPN receives no other server fields from
        // here.
        connect.putExtra("countryShort", location.getCountryShort());
        connect.putExtra("countryLong", location.getCountryLong());
        connect.setAction(Intent.ACTION_MAIN);
        startActivityForResult(connect, 33);
    }

    @Override
    protected void onResume() {
        DebugLog.log(MainActivity.this, "onResume");
        super.onResume();
        // Each listener added here is removed in onPause, so a paused screen stops receiving
        // updates.
        VpnStatus.addLogListener(this);
        VpnStatus.addByteCountListener(this);
        VpnStatus.addStateListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        VpnStatus.removeLogListener(MainActivity.this);
        VpnStatus.removeByteCountListener(MainActivity.this);
        VpnStatus.removeStateListener(MainActivity.this);
    }

    @Override
    public void onBackPressed() {
        //When dialog popup and backPressed -> hide dialog
        if (disconnectDialog.isVisible()) disconnectDialog.hide();
        else super.onBackPressed();
    }

    @Override
    public void updateState(final String state,final String logmessage, final int localizedResId,final VpnStatus.ConnectionStatus level) {
        // The work is posted with runOnUiThread so the views are changed on the UI thread,
        // whatever thread reports the state.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(level == VpnStatus.ConnectionStatus.LEVEL_CONNECTED) {
                    connectButton.setVisibility(View.GONE);
                    disconnectButton.setVisibility(View.VISIBLE);
                    // When connected, the last connected location from VpnStatus replaces the
                    // local selection. If both are null it returns early and the destination text
                    // is left unchanged.
                    LocationDetail location = VpnStatus.getLastConnectedLocation(MainActivity.this);
                    if (selectedServer == null && location == null) {
                        DebugLog.log(this, "Fail to get current Connection VPN, or current was exist data in Layout");
                        return;
                    }
                    if(location != null) selectedServer = location;
                    destinationText.setText(R.string.main_vpn_connected);
                } else {
                    connectButton.setVisibility(View.VISIBLE);
                    disconnectButton.setVisibility(View.GONE);
                    // Both connecting levels keep the disconnect button showing, so a connection
                    // in progress can be stopped; other non-connected levels show connect. The
                    // destination text is reset for every non-connected level.
                    if (level != VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED && level != VpnStatus.ConnectionStatus.UNKNOWN_LEVEL)
                        if (level == VpnStatus.ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET || level == VpnStatus.ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED) {
                            connectButton.setVisibility(View.GONE);
                            disconnectButton.setVisibility(View.VISIBLE);
                        }
                    destinationText.setText(R.string.main_vpn_connect_destination);
                }
            }
        });
    }

    /**
     * Byte counts and log lines arrive through the registered listeners but are not displayed.
     */
    @Override
    public void updateByteCount(long in, long out, long diffIn, long diffOut) {

    }

    @Override
    public void newLog(LogItem logItem) {
    }
}
