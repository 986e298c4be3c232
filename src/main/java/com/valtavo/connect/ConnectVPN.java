/*
 * Runs one connection attempt to the country named in the launching intent. On each resume the
 * activity binds to the VPN service, and when the binding completes it compares any active tunnel
 * with the requested country. It then either finishes, tears the other tunnel down first, or
 * starts connecting. Connecting loads an interstitial ad and sends an encrypted profile request
 * side by side, and handleVpnProfile imports the profile only once both have an outcome. The
 * imported profile passes the system VPN permission step before OpenVPN starts, and the
 * LEVEL_CONNECTED status update ends the activity through the rating popup, the ad or the optional
 * app launch.
 */
package com.valtavo.connect;

import app.ads.AdEventListener;
import app.ads.InterstitialMediator;
import app.ads.util.Logger;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.net.vpn.southvpn.R;
import com.valtavo.ads.RatingPopupActivity;
import com.valtavo.api.ProxyUrls;
import com.valtavo.api.RequestBuilder;
import com.valtavo.api.ResponseCallback;
import com.valtavo.api.StringRequestTask;
import com.valtavo.core.AppPrefs;
import com.valtavo.core.DebugLog;
import com.valtavo.crypto.AesCrypto;
import com.valtavo.database.VPNObject;
import com.valtavo.util.CountryUtils;
import com.valtavo.util.NetworkUtils;
import com.valtavo.util.Stopwatch;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ConfigParser;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VPNLaunchHelper;
import de.blinkt.openvpn.core.VpnStatus;

import java.io.IOException;
import java.io.StringReader;

public class ConnectVPN
        extends AppCompatActivity
        implements AdEventListener, VpnStatus.StateListener {

    /**
     * Holds one of the ADS_STATE_ values. loadInterstitialAd sets LOADING, and the first of
     * onAdLoaded, onAdFailed or onAdTimeout moves it to a final value, after which the other two
     * return early.
     */
    private int adState = 0;

    /**
     * Results of getLastVpnState, stored in lastVpnState: no active tunnel, an active tunnel for
     * another country, or an active tunnel whose profile name equals countryLong.
     */
    protected static final int STATE_LAST_VPN_DIFFERENCE = 1;
    protected static final int STATE_LAST_VPN_SAME = 2;
    protected static final int STATE_LAST_VPN_NULL = 0;

    /**
     * Values of adState. handleVpnProfile treats both LOADED values alike, so only NULL and
     * LOADING hold back the import.
     */
    protected static final int ADS_STATE_NULL = 0;
    protected static final int ADS_STATE_LOADING = 1;
    protected static final int ADS_STATE_LOADED_SUCCESS = 2;
    protected static final int ADS_STATE_LOADED_ERROR = 3;

    /**
     * Values of profileState, set by the profile request callbacks. Only SUCCESS lets
     * handleVpnProfile go on.
     */
    protected static final int GET_PROFILE_STATE_NULL = 0;
    protected static final int GET_PROFILE_STATE_REQUESTING = 1;
    protected static final int GET_PROFILE_STATE_SUCCESS = 2;
    protected static final int GET_PROFILE_STATE_ERROR = 3;

    private int profileState = GET_PROFILE_STATE_NULL;


    /**
     * Read from the intent extras in onCreate. countryShort is sent to the server, while
     * countryLong is compared with profile names. importVpnConfig names the profile after the
     * server's country name, so the two names must match for updateState to see the connection as
     * this one.
     */
    private String countryShort;
    private String countryLong;
    /**
     * Optional extra. When it is set, finishOrLaunchApp opens that package's launch intent before
     * finishing.
     */
    private String packageName;

    private TextView launchTextView;
    private ProgressBar progressBar;

    /**
     * Holds a value only while the service is bound: null before onServiceConnected and after
     * onServiceDisconnected, so each use checks it first.
     */
    protected OpenVPNService vpnService;

    /**
     * Parsed server response. handleVpnProfile reads it only after profileState has reached
     * SUCCESS.
     */
    private VPNObject profileData;
    /**
     * Set by importVpnConfig, then read by startVpn and by the permission result in
     * onActivityResult, so it must exist before startVpn runs.
     */
    private VpnProfile activeVpnProfile;
    private boolean logWindowShown = false;
    /**
     * Set by runSuCommand when a su command exits with status 0. A successful module load
     * therefore makes startVpn skip the chown command.
     */
    private boolean tunModuleLoaded = false;
    /**
     * sessionTimer starts in finishOrLaunchApp. connectTimer starts when the import begins and is
     * read in showAdsOrFinish to log how long the connection took.
     */
    Stopwatch sessionTimer = new Stopwatch();
    Stopwatch connectTimer = new Stopwatch();

    /**
     * Stays at -1 until the service binding reports, then holds one of the STATE_LAST_VPN_ values.
     * updateState and isReconnectNeeded act only on DIFFERENCE.
     */
    private int lastVpnState = -1;
    /**
     * Set only when the old tunnel reports NOTCONNECTED, and cleared when the new country is
     * requested. It gates both reconnect paths through isReconnectNeeded.
     */
    private boolean shouldReconnect = false;


    /**
     * Null until connectToCountry first loads an ad, which is why showAdsOrFinish checks it before
     * showing.
     */
    @Nullable
    InterstitialMediator interstitialAd;

    /**
     * Bound in onResume and unbound in onPause, so onServiceConnected runs after each bind and
     * repeats the state check on every resume.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            OpenVPNService.LocalBinder binder = (OpenVPNService.LocalBinder) service;
            vpnService = binder.getService();
            // Kept in the field because updateState and isReconnectNeeded read it later, long
            // after this callback.
            lastVpnState = getLastVpnState();
            switch (lastVpnState) {
                // No active tunnel, so the profile is requested straight away.
                case STATE_LAST_VPN_NULL:
                    DebugLog.log(ConnectVPN.this, "STATE_LAST_VPN_NULL");
                    connectToCountry(countryShort);
                    break;
                case STATE_LAST_VPN_DIFFERENCE:
                    DebugLog.log(ConnectVPN.this, "STATE_LAST_VPN_DIFFERENCE");
                    // Nothing connects here. The new profile is requested once the old tunnel
                    // reports LEVEL_NOTCONNECTED in updateState, or on a later connectivity
                    // broadcast.
                    disconnectLastVpn();
                    break;
                // Already connected to the requested country, so there is nothing to do and the
                // activity closes.
                case STATE_LAST_VPN_SAME:
                    DebugLog.log(ConnectVPN.this, "STATE_LAST_VPN_SAME");
                    finish();
                    break;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            vpnService = null;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.log(this, "Create new Connect!");
        setContentView(R.layout.activity_connect);
        Intent intent = getIntent();
        countryShort = intent.getStringExtra("countryShort");
        countryLong = intent.getStringExtra("countryLong");
        this.packageName = intent.getStringExtra("packageName");

        launchTextView = findViewById(R.id.launch_vpn);
        launchTextView.setText(getString(R.string.launch_connecting_vpn, countryLong));

        progressBar = findViewById(R.id.launch_progressbar);

        findViewById(R.id.change_location).setOnClickListener(this::onChangeLocationClicked);
    }

    /**
     * Reports RESULT_OK with no data to the caller and closes.
     */
    private void onChangeLocationClicked(View view) {
        setResult(RESULT_OK);
        finish();
    }

    private int getLastVpnState() {
        // Compares the active VPN profile, if any, with the requested country
        VpnProfile lastProfile = ProfileManager.getLastConnectedVpn();
        // A last-connected profile alone is not enough, because VpnStatus must also report the
        // tunnel active or the state is NULL. For example, an active profile named exactly
        // countryLong gives SAME, and any other active name gives DIFFERENCE.
        if (lastProfile != null && VpnStatus.isVPNActive()) {
            if (lastProfile.getName().equals(countryLong))
                return STATE_LAST_VPN_SAME;
            else
                return STATE_LAST_VPN_DIFFERENCE;
        } else
            return STATE_LAST_VPN_NULL;
    }

    /**
     * Marks the last profile disconnected, stops the tunnel through the management interface when
     * the service is bound, and deletes the profile. With no last-connected profile it does
     * nothing.
     */
    private void disconnectLastVpn() {
        DebugLog.log(this, "disconnectTheLastVPNConnected");
        VpnProfile lastConnectedVpn = ProfileManager.getLastConnectedVpn();
        ProfileManager vpnManager = ProfileManager.getInstance(this);
        if (lastConnectedVpn != null) {
            ProfileManager.setConnectedVpnProfileDisconnected(this);
            if (vpnService != null && vpnService.getManagement() != null) {
                vpnService.getManagement().stopVPN(false);
            }
            vpnManager.removeProfile(ConnectVPN.this, lastConnectedVpn);
        }
    }

    /**
     * Starts the ad side of the race with the profile request. A handler post after 10000 ms marks
     * the ad as failed if no outcome has arrived by then, so a slow ad load cannot hold back the
     * import forever.
     */
    private void loadInterstitialAd() {
        adState = ADS_STATE_LOADING;
        // The priority is 1 when the stored ads SDK preference equals "fan", and 0 otherwise. It
        // is passed to the mediator.
        int priority = "fan".equals(AppPrefs.getInstance().getAdsSdk()) ? 1 : 0;
        interstitialAd = new InterstitialMediator(this, priority)
                .setFanId(getString(R.string.fan_connected_interstitial))
                .setAdmobId(getString(R.string.admob_connected_interstitial));

        interstitialAd.setListener(this);
        interstitialAd.load();
        interstitialAd.requestAd();
        new Handler().postDelayed(this::onAdTimeout, 10000);
    }

    /**
     * Runs 10 seconds after the load starts. It does nothing if an ad outcome has already moved
     * adState away from LOADING.
     */
    private void onAdTimeout() {
        if (adState == ADS_STATE_LOADING) {
            adState = ADS_STATE_LOADED_ERROR;
            handleVpnProfile();
        }
    }

    /**
     * Each ad outcome retries handleVpnProfile, since the profile response may already be waiting.
     * As with onAdTimeout, only the first outcome counts, so the import runs once.
     */
    @Override
    public void onAdLoaded() {
        Logger.log("");
        if (adState != ADS_STATE_LOADING) return;
        adState = ADS_STATE_LOADED_SUCCESS;
        handleVpnProfile();
    }

    @Override
    public void onAdFailed(String message) {
        Logger.log("");
        if (adState != ADS_STATE_LOADING) return;
        adState = ADS_STATE_LOADED_ERROR;
        handleVpnProfile();
    }

    @Override
    public void onAdClosed() {
        Logger.log("");
        finishOrLaunchApp();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Intent intent = new Intent(this, OpenVPNService.class);
        intent.setAction("de.blinkt.openvpn.START_SERVICE");
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

        // Registers this activity for status updates through updateState. onPause removes the
        // registration again.
        VpnStatus.addStateListener(this);

        listening = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, filter);

    }

    @Override
    protected void onPause() {
        super.onPause();
        DebugLog.log(this, "OnPause");

        unbindService(serviceConnection);
        if (listening) {
            VpnStatus.removeStateListener(this);
        }

        unregisterReceiver(connectivityReceiver);

    }


    /**
     * Clears shouldReconnect first, so a later connectivity broadcast or NOTCONNECTED check cannot
     * start a second request. Each call resets adState through a fresh ad load and sends one
     * encrypted request with the country code as its "country" parameter.
     */
    private void connectToCountry(String iso) {
        shouldReconnect = false;
        loadInterstitialAd();

        DebugLog.log(this, "Connect to new VPN  : " + iso);
        RequestBuilder requestBuilder = new RequestBuilder(ProxyUrls.getDetailProxyUrl());
        requestBuilder.addParam("country", iso);
        requestBuilder.encrypt();

        StringRequestTask requestTask = StringRequestTask.create(requestBuilder,
                false, "get_profile", new ResponseCallback() {
                    @Override
                    public void onStart(String tag) {
                        profileState = GET_PROFILE_STATE_REQUESTING;
                        DebugLog.log(this, "requestStart");
                    }

                    @Override
                    public void onSuccess(String tag, String response) {
                        profileState = GET_PROFILE_STATE_SUCCESS;
                        DebugLog.log(ConnectVPN.this, "RequestProfileSuccess");
                        try {
                            Gson gson = new Gson();
                            // Invalid JSON throws here, and a null result throws at getError. Both
                            // cases fall into the catch below and show the error dialog.
                            profileData = gson.fromJson(response, VPNObject.class);
                            int error = profileData.getError();
                            // A nonzero error field means the response holds no usable profile.
                            // That case, like an unreadable response, goes to the error dialog.
                            if (error == 0) {
                                // If the ad is still loading, this call does nothing and the ad
                                // outcome retries it later.
                                handleVpnProfile();
                            } else {
                                profileState = GET_PROFILE_STATE_ERROR;
                                showErrorDialog();
                            }
                        } catch (Exception e) {
                            DebugLog.log(this, Log.getStackTraceString(e));
                            profileState = GET_PROFILE_STATE_ERROR;
                            showErrorDialog();
                        }
                    }

                    @Override
                    public void onError(String tag, VolleyError error) {
                        // Network failure leaves profileState at ERROR, so a later ad outcome
                        // cannot start an import.
                        profileState = GET_PROFILE_STATE_ERROR;
                        DebugLog.log(ConnectVPN.this, "Has error : " + error.getMessage());
                        showErrorDialog();
                    }
                });
        requestTask.setRetries(10000).execute();
    }

    /**
     * The dialog can't be cancelled, so OK is the only way out and it finishes the activity. Any
     * exception thrown while building or showing the dialog is logged and swallowed.
     */
    public void showErrorDialog() {
        try {
            DebugLog.log(this, "show Error dialog!");
            new AlertDialog.Builder(this, R.style.AppTheme_Dialog)
                    .setMessage(R.string.get_profile_error)
                    .setPositiveButton(R.string.button_ok, this::onErrorDialogOk)
                    .setCancelable(false)
                    .show();
        } catch (Exception ex) {
            DebugLog.logException(this, ex);
        }
    }

    private void onErrorDialogOk(DialogInterface dialog, int which) {
        finish();
    }

    private void logProfileJson(String data) {
        // The profile holds connection credentials, so only its size is logged
        DebugLog.log(this, "Profile Json : " + data.length() + " chars");
    }

    /**
     * Meeting point of the two asynchronous branches. It is called by the profile success callback
     * and by each ad outcome, and it goes on only when both sides are done. For example, if the
     * profile arrives while adState is LOADING, nothing happens. When onAdFailed later sets
     * LOADED_ERROR and calls again, the import runs.
     */
    private void handleVpnProfile() {
        Logger.log("handleVPNProfile ...");
        // Skips work once the activity is finishing, for example after the error dialog's OK or a
        // late ad timeout.
        if (isFinishing()) {
            Logger.log("activity end!");
            return;
        }
        boolean readyForStart = false;
        if (adState != ADS_STATE_NULL && adState != ADS_STATE_LOADING
                && profileState == GET_PROFILE_STATE_SUCCESS) {
            readyForStart = true;
        }

        if (readyForStart) {
            DebugLog.log(this, "READY!!!");
            connectTimer.start();
            try {
                // Uses the first detail of the first data entry. A null or an empty list anywhere on
                // that path ends in the error dialog.
                VPNObject.VPNDetail vpnDetail = profileData.getData().get(0)
                        .getData().get(0);
                importVpnConfig(vpnDetail);
            } catch (NullPointerException | IndexOutOfBoundsException e) {
                DebugLog.logException(this, e);
                showErrorDialog();
            }

        } else {
            DebugLog.log(this, "Do not ready for Start!");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.log(this, "onActivityResult, request Code : " + requestCode + " resultCode : " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 70:
                if (resultCode == Activity.RESULT_OK) {
                    // A nonzero result means credentials must be entered. The state then moves to
                    // waiting for user input, and onVpnError, which is empty, is called, so no
                    // connection starts.
                    int error = activeVpnProfile.needUserPWInput(false);
                    if (error != 0) {
                        DebugLog.log(this, "Need Password to connect VPN Server");
                        VpnStatus.updateStateString("USER_VPN_PASSWORD", "", R.string.state_user_vpn_password, VpnStatus.ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT);
                        onVpnError(error);
                    } else {
                        DebugLog.log(this, "Connected????? okie or not!");

                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                        boolean showlog = prefs.getBoolean("showlogwindow", true);
                        if (!logWindowShown && showlog)
                            onLogWindowRequested();
                        VPNLaunchHelper.startOpenVpn(activeVpnProfile, getBaseContext());
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    DebugLog.log(this, "Result cancel is what?????");
                    VpnStatus.updateStateString("USER_VPN_PERMISSION_CANCELLED", "", R.string.state_user_vpn_permission_cancelled, VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED);

                }
                break;

        }
    }

    private void onVpnError(int error) {
        //do nothing
    }

    /**
     * Replaces any saved profile with the same country name, decrypts the config string with
     * AesCrypto and parses it as an OpenVPN config. It then names the profile after the server's
     * country name and saves both the profile and the profile list. An empty string, a failed
     * decrypt or parse, or a null profile shows the error dialog; otherwise the profile becomes
     * activeVpnProfile and startVpn runs.
     */
    public void importVpnConfig(VPNObject.VPNDetail data) {
        DebugLog.log(this, "startConfigImport : " + data.getCountryLong());
        String vpnProfileData = data.getOpenVpnConfigDataBase64();
        if (CountryUtils.isEmpty(vpnProfileData)) {
            showErrorDialog();
            return;
        }

        ProfileManager vpnManager = ProfileManager.getInstance(this);
        String profileName = data.getCountryLong();

        // Remove an old profile if it exists
        VpnProfile profile = vpnManager.getProfileByName(profileName);
        // Removing the old profile first means later lookups by this name find only the newly
        // imported profile.
        if (profile != null) {
            vpnManager.removeProfile(this, profile);
        }

        // Now add the profile
        ConfigParser configParser = new ConfigParser();
        try {
            String vpnAllInOne = AesCrypto.decrypt(this, vpnProfileData);
            logProfileJson(vpnAllInOne);
            configParser.parseConfig(new StringReader(vpnAllInOne));
            profile = configParser.convertProfile();
            // getLastVpnState and updateState compare this name with countryLong.
            profile.mName = data.getCountryLong();
            vpnManager.addProfile(profile);
            vpnManager.saveProfile(this, profile);
            vpnManager.saveProfileList(this);

        } catch (Exception e) {
            DebugLog.logException(this, e);
            showErrorDialog();
            return;
        }

        if (profile == null) {
            showErrorDialog();
        } else {
            activeVpnProfile = profile;
            startVpn();
        }

    }

    boolean listening = false;

    @Override
    public void updateState(String state, String logmessage, int localizedResId, VpnStatus.ConnectionStatus level) {
        // A connection counts as success only if the connected profile's name equals countryLong.
        // A connected event for any other profile is ignored.
        if (level == VpnStatus.ConnectionStatus.LEVEL_CONNECTED) {
            VpnProfile currentConnectedProfile = ProfileManager.getLastConnectedVpn();
            boolean isCurrentProfile = currentConnectedProfile != null &&
                    currentConnectedProfile.getName().equals(countryLong);
            if (isCurrentProfile) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DebugLog.log(ConnectVPN.this, "connect_vpn_success");
                        launchTextView.setText(getString(R.string.launch_connected_vpn, countryLong));
                        // Saves the country pair as the last connected one, then picks a way out.
                        AppPrefs.getInstance().saveLastConnectedVpn(countryShort, countryLong);
                        progressBar.setVisibility(View.INVISIBLE);
                        showAdsOrFinish();
                    }
                });

            }
        } else if (level == VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED) {
            // A disconnect matters only while another country's tunnel is being replaced. It sets
            // shouldReconnect, and if the network is up the new profile is requested; if not,
            // connectivityReceiver retries once connectivity changes.
            if (lastVpnState == STATE_LAST_VPN_DIFFERENCE) {
                shouldReconnect = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isReconnectNeeded(ConnectVPN.this)) {
                            connectToCountry(countryShort);
                        }
                    }
                });
            }
        }
    }

    /**
     * Counts the connection, then takes one exit. With the rating popup it finishes without
     * launching packageName. With a loaded interstitial it finishes at once only when no package
     * is set, and otherwise onAdClosed launches the package. In every other case it calls
     * finishOrLaunchApp.
     */
    private void showAdsOrFinish() {
        DebugLog.log(this, "VPN Server connection Time : " + connectTimer.elapsedMillis());
        AppPrefs.getInstance().incrementConnectedTime();
        if (AppPrefs.getInstance().shouldShowRatePopup()) {
            DebugLog.log(this, "should Show Rate Popup");
            Intent intent = new Intent(this, RatingPopupActivity.class);
            intent.putExtra("country", countryLong);
            startActivity(intent);
            finish();
        } else if (interstitialAd != null && interstitialAd.isLoaded()) {
            DebugLog.log(this, "Show Ads");
            interstitialAd.showIfLoaded();
            if (CountryUtils.isEmpty(packageName)) {
                finish();
            }
        } else {
            DebugLog.log(this, "finish or start package Name");
            finishOrLaunchApp();
        }
    }

    /**
     * All three conditions must hold: another country is being replaced, a network is connected or
     * connecting, and a reconnect is pending. connectToCountry clears the pending flag, so each
     * NOTCONNECTED report leads to at most one request.
     */
    private boolean isReconnectNeeded(Context context) {
        return lastVpnState == STATE_LAST_VPN_DIFFERENCE
                && NetworkUtils.isNetworkConnected(context)
                && shouldReconnect;
    }

    /**
     * Retries the pending reconnect on each connectivity change, which covers a NOTCONNECTED
     * update that arrived while the device was offline.
     */
    final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (isReconnectNeeded(context)) {
                DebugLog.log(ConnectVPN.this, "last VPN clean. Start new VPN Profile request!");
                connectToCountry(countryShort);
            }
        }
    };

    /**
     * Shows the message resource returned by checkProfile. OK, cancel and, on API 22 and later,
     * dismiss all finish the activity.
     */
    void showConfigError(int error) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.config_error_found);
        builder.setMessage(error);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish(); // Close the activity
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish(); // Close the activity
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            applyDismissListener(builder);
        }

        builder.show();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void applyDismissListener(AlertDialog.Builder builder) {
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
    }

    void onLogWindowRequested() {
        //do ignore
    }


    /**
     * Validates activeVpnProfile, runs the optional root tun commands from the preferences, then
     * asks for VPN permission. VpnService.prepare returns an intent only when the user has not yet
     * granted permission. A null result means permission is already granted, so the result handler
     * is called directly with RESULT_OK.
     */
    void startVpn() {
        int error = activeVpnProfile.checkProfile(this);
        if (error != R.string.no_error_found) {
            showConfigError(error);
            return;
        }
        Intent intent = VpnService.prepare(this);

        // Check if we want to fix /dev/tun
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean usecm9fix = prefs.getBoolean("useCM9Fix", false);
        boolean loadTunModule = prefs.getBoolean("loadTunModule", false);

        // Both commands need root. When loadTunModule is set and insmod succeeds, tunModuleLoaded
        // becomes true and the chown below is skipped.
        if (loadTunModule) runSuCommand("insmod /system/lib/modules/tun.ko");

        if (usecm9fix && !tunModuleLoaded) runSuCommand("chown system /dev/tun");


        if (intent != null) {

            VpnStatus.updateStateString("USER_VPN_PERMISSION", "", R.string.state_user_vpn_permission, VpnStatus.ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT);
            try {
                startActivityForResult(intent, 70);
            } catch (ActivityNotFoundException ane) {
                VpnStatus.logError(R.string.no_vpn_support_image);

                onLogWindowRequested();
            }
        } else {
            onActivityResult(70, Activity.RESULT_OK, null);
        }


    }

    /**
     * Runs the command through su -c and blocks until it exits. Exit status 0 sets
     * tunModuleLoaded, and a failure to start or an interrupt is logged and otherwise ignored.
     */
    private void runSuCommand(String command) {
        try {
            Process process = new ProcessBuilder("su", "-c", command).start();
            if (0 == process.waitFor()) {
                tunModuleLoaded = true;
            }
        } catch (InterruptedException | IOException e) {
            VpnStatus.logException("SU command", e);
        }
    }

    /**
     * The catch covers the null intent that getLaunchIntentForPackage returns for a package with
     * no launch activity. The isFinishing check avoids a second finish when showAdsOrFinish has
     * already finished before the ad closed.
     */
    private void finishOrLaunchApp() {
        DebugLog.log(this, "Finish or Start app!");
        if (packageName != null) {
            DebugLog.log(this, "Start app with package name : " + packageName);
            Intent i = getPackageManager().getLaunchIntentForPackage(packageName);
            try {
                startActivity(i);
            } catch (NullPointerException ex) {
                DebugLog.logException(this, ex);
            }
        }
        if (!isFinishing())
            finish();
        sessionTimer.start();
    }

}
