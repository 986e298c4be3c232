/*
 * Start-up screen that shows either the tutorial or a support-version screen, fetches remote
 * config and then opens the next activity. showNextScreen either hosts TutorialFragment, whose
 * button calls back into showNextScreen, or shows SupportVersionFragment and starts requestConfig.
 * The config response is parsed with Gson, and its error code picks one of three paths: apply the
 * ads SDK setting, show an error dialog with retry or exit, or show a blocking update dialog. The
 * flags configFetched, tutorialShown and updateAvailable gate proceedIfReady. It leaves through
 * launchTarget to ConnectVPN or MainActivity, depending on the direct extra read in onCreate.
 */
package com.valtavo.loading;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.net.vpn.southvpn.R;
import com.valtavo.api.JsonRequestTask;
import com.valtavo.api.ProxyUrls;
import com.valtavo.api.RequestBuilder;
import com.valtavo.api.ResponseCallback;
import com.valtavo.connect.ConnectVPN;
import com.valtavo.core.AppPrefs;
import com.valtavo.core.DebugLog;
import com.valtavo.core.MainActivity;
import com.valtavo.database.ConfigDetail;
import com.valtavo.database.ConfigObject;
import com.valtavo.util.AppInfo;

import app.ads.util.Logger;

public class LoadingActivity extends AppCompatActivity {
    /**
     * Copied from the "direct" intent extra. launchTarget maps 1 to ConnectVPN and 2 to
     * MainActivity with auto-connect; any other value, including the default 0, goes to plain
     * MainActivity.
     */
    int startMode = 0;
    private boolean tutorialShown = false;
    private boolean configFetched = false;
    private boolean updateAvailable = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_loading);
        startMode = getIntent().getIntExtra("direct", 0);
        showNextScreen();
    }

    public void showNextScreen() {
        boolean needShowTutorial = AppPrefs.getInstance().needShowTutorial();
        // While the tutorial is still needed, only the tutorial fragment is shown and no config
        // request starts. The tutorial button calls this method again.
        if (needShowTutorial) {
            tutorialShown = false;
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(android.R.id.content, new TutorialFragment())
                    .commit();
        } else {
            tutorialShown = true;

            // commitAllowingStateLoss lets the replace go through even after instance state was
            // saved, where commit would throw an IllegalStateException.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(android.R.id.content,new SupportVersionFragment())
                    .commitAllowingStateLoss();

            // Config is requested only on this branch, so tutorialShown is already true when the
            // response reaches proceedIfReady.
            requestConfig();
        }
    }

    private void requestConfig() {

        // Both flags are reset so that a retry from the error dialog starts from a clean state.
        configFetched = false;
        updateAvailable = false;
        JsonRequestTask.create(new RequestBuilder(ProxyUrls.getMetaProxyUrl()).buildUrl(),
                               false, "request_config", new ResponseCallback() {
                    @Override
                    public void onStart(String url) {

                    }

                    @Override
                    public void onSuccess(String url, String response) {
                        // Set before parsing, so error and update responses also count as fetched.
                        // proceedIfReady is reached only from the success case.
                        configFetched = true;
                        try {
                            Gson gson = new Gson();
                            ConfigObject configObject = gson.fromJson(response, ConfigObject
                                    .class);
                            // Code 0 applies the config and tries to move on, 1 shows the server
                            // message with retry and exit, and 2 blocks on the update dialog. Any
                            // other code matches no case, so the screen keeps waiting with no
                            // dialog.
                            switch (configObject.error) {
                                case 0:
                                    applyConfig(configObject);
                                    proceedIfReady();
                                    break;
                                case 1 :
                                    showErrorDialog(configObject.message);
                                    break;
                                case 2:
                                    updateAvailable = true;
                                    showUpdateDialog(configObject.message, configObject
                                            .urlUpdate);
                                    break;
                            }
                        } catch (Exception ex) {
                            DebugLog.logException(this, ex);
                            showErrorDialog(ex.getMessage());
                        }
                    }

                    @Override

                    public void onError(String url, VolleyError error) {
                        // Every network failure shows the same fixed no-connection message,
                        // whatever the VolleyError holds.
                        showErrorDialog(getString(R.string.network_no_connection));
                    }
                })
                .setRetries(10000)
                .execute();
    }

    /**
     * Only the first ConfigData group is read, and any null or empty level returns without
     * touching preferences. The first entry keyed ads_sdk sets the ads SDK preference; later
     * entries with the same key are ignored.
     */
    void applyConfig(@Nullable ConfigObject configObject) {
        if (configObject == null || configObject.data == null || configObject.data.isEmpty() ||
            configObject.data.get(0) == null|| configObject.data.get(0).data == null || configObject.data.get(0).data.isEmpty()) {
            return;
        }

        for(final ConfigDetail detail : configObject.data.get(0).data) {
            if("ads_sdk".equals(detail.key)) {
                AppPrefs.getInstance().setAdsSdk(detail.value);
                break;
            }
        }
    }

    private void showErrorDialog(String message) {
        // Skipped while the activity is finishing, because showing a dialog on a closing activity
        // can fail.
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.button_try_again,
                                      (dialogInterface, i) -> retryConfigRequest(dialogInterface, i));
            builder.setNegativeButton(R.string.button_exit_app, (dialogInterface, i) -> exitApp(dialogInterface, i));
            // The dialog cannot be cancelled, so the user must pick retry or exit. Retry reruns
            // requestConfig from scratch.
            builder.setCancelable(false);
            builder.show();
        }
    }

    private void retryConfigRequest(DialogInterface dialogInterface, int i) {
        requestConfig();
    }

    private void exitApp(DialogInterface dialogInterface, int i) {
        finish();
    }

    private void showUpdateDialog(String message, final String url) {

        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.button_update_app,
                                      (dialogInterface,i) -> openUpdateLink(url, dialogInterface, i));
            // With one button and no cancel, the only way out is the update link. By AlertDialog's
            // default the click also dismisses the dialog, and updateAvailable stays set, so
            // proceedIfReady keeps returning.
            builder.setCancelable(false);
            builder.show();

        }
    }

    private void openUpdateLink(String url, DialogInterface dialogInterface, int i) {
        AppInfo.openUrl(this, url);
    }

    /**
     * Proceeds only when the activity is alive, config has arrived, the tutorial is past and no
     * update is pending. Each failed check logs and returns without scheduling another attempt.
     */
    public void proceedIfReady() {
        if (isFinishing()) {

            Logger.log("activity dead, not handle event");
            return;
        }

        if (!configFetched) {
            Logger.log("fetching app config");
            return;
        }
        if (!tutorialShown) {
            Logger.log("is show tutorial");
            return;
        }
        if (updateAvailable) {
            Logger.log("has new app update");
            return;
        }

        launchTarget();
    }

    public void launchTarget() {
        Logger.log("");
        // finish() only marks the activity for closing, so the code below still runs and can still
        // read the getIntent() extras.
        finish();

        switch (startMode) {
            case 1:
                DebugLog.logVerbose("LoadingActivity", "loading_direct_connect");
                Intent connectIntent = new Intent(this, ConnectVPN.class);
                // Forwards the country names and package name from the launching intent unchanged;
                // missing extras pass through as null.
                connectIntent.putExtra("countryShort",getIntent() .getStringExtra("countryShort"));
                connectIntent.putExtra("countryLong", getIntent().getStringExtra("countryLong"));
                connectIntent.putExtra("packageName", getIntent().getStringExtra("packageName"));
                startActivity(connectIntent);
                break;
            case 2:
                DebugLog.logVerbose("LoadingActivity", "loading_direct_main_auto_connect");
                Intent mainIntent = new Intent(this, MainActivity.class);
                mainIntent.putExtra("auto_connect", true);
                startActivity(mainIntent);
                break;
            default:
                DebugLog.logVerbose("LoadingActivity", "loading_direct_main");
                startActivity(new Intent(this, MainActivity.class));
                break;
        }
    }
}
