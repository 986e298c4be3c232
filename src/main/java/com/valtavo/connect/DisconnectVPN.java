/*
 * Stops the active VPN tunnel, either after the user confirms a dialog or, with the
 * silent_disconnect extra, as soon as the service binding completes. The service is bound on each
 * resume and unbound on pause, and the bound service gives access to the management interface that
 * stops the tunnel. Both paths mark the profile disconnected, stop the tunnel if possible, remove
 * the last-connected profile and finish.
 */
package com.valtavo.connect;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.net.vpn.southvpn.R;
import com.valtavo.core.DebugLog;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;

public class DisconnectVPN extends Activity implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener {

    protected OpenVPNService vpnService;
    /**
     * Read in onResume right after bindService. The connection callback is delivered later on the
     * main thread, so it sees this value.
     */
    private boolean silentDisconnect;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            OpenVPNService.LocalBinder binder = (OpenVPNService.LocalBinder) service;
            vpnService = binder.getService();
            // Silent mode waits for the binding so that the management interface can be reached
            // before the tunnel is stopped.
            if (silentDisconnect) {
                disconnectAndClose();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            vpnService = null;
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = new Intent(this, OpenVPNService.class);
        intent.setAction("de.blinkt.openvpn.START_SERVICE");

        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        silentDisconnect = getIntent().getBooleanExtra("silent_disconnect", false);
        if (!silentDisconnect)    //show disconnect dialog
            showDisconnectDialog();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unbindService(serviceConnection);
    }

    private void showDisconnectDialog() {
        DebugLog.log(this, "showDisconnectDialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_cancel);
        builder.setMessage(R.string.cancel_connection_query);
        builder.setNegativeButton(android.R.string.no, this);
        builder.setPositiveButton(android.R.string.yes, this);
        builder.setOnCancelListener(this);
        builder.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        VpnProfile lastConnectedVpn = ProfileManager.getLastConnectedVpn();
        ProfileManager vpnManager = ProfileManager.getInstance(this);
        if (which == DialogInterface.BUTTON_POSITIVE && lastConnectedVpn != null) {
            ProfileManager.setConnectedVpnProfileDisconnected(this);
            if (vpnService != null && vpnService.getManagement() != null)
                vpnService.getManagement().stopVPN(false);
            vpnManager.removeProfile(DisconnectVPN.this, lastConnectedVpn);
        } else if (which == DialogInterface.BUTTON_NEUTRAL && lastConnectedVpn != null) {
            Intent intent = new Intent(this, ConnectVPN.class);
            intent.putExtra("de.blinkt.openvpn.shortcutProfileUUID", lastConnectedVpn.getUUID().toString());
            intent.setAction(Intent.ACTION_MAIN);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Unlike the dialog path, this marks the profile disconnected and stops the tunnel even when
     * no last-connected profile is known. Only the removal needs the profile.
     */
    private void disconnectAndClose() {
        VpnProfile lastConnectedVpn = ProfileManager.getLastConnectedVpn();
        ProfileManager vpnManager = ProfileManager.getInstance(this);
        ProfileManager.setConnectedVpnProfileDisconnected(this);
        if (vpnService != null && vpnService.getManagement() != null)
            vpnService.getManagement().stopVPN(false);
        if (lastConnectedVpn != null) {
            vpnManager.removeProfile(DisconnectVPN.this, lastConnectedVpn);
        }
        finish();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        finish();
    }

}
