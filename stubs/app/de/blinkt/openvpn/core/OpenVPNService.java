/*
 * Stand-in for the VPN engine's service. No tunnel is built: started, it reports the last started
 * profile connecting, then connected; its tunnel control, stopped, reports not connected.
 */
package de.blinkt.openvpn.core;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.net.vpn.southvpn.R;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.VpnStatus.ConnectionStatus;

public class OpenVPNService extends Service {
    private final IBinder binder = new LocalBinder();
    private Tunnel tunnel;

    public class LocalBinder extends Binder {
        public OpenVPNService getService() {
            return OpenVPNService.this;
        }
    }

    /**
     * The running tunnel's control.
     */
    public class Tunnel {
        private final String name;

        Tunnel(String name) {
            this.name = name;
        }

        public void stopVPN(boolean replaceConnection) {
            if (tunnel != this) return;
            tunnel = null;
            VpnStatus.updateStateString("NOPROCESS", name, R.string.state_noprocess, ConnectionStatus.LEVEL_NOTCONNECTED);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VpnProfile profile = ProfileManager.getLastConnectedVpn();
        if (profile == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        if (tunnel != null)
            tunnel.stopVPN(true);
        final Tunnel started = new Tunnel(profile.getName());
        tunnel = started;
        VpnStatus.updateStateString("CONNECTING", started.name, R.string.state_connecting,
                ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
        // The CONNECTED report needs no server: it is posted to the next main-loop turn, whereas
        // the engine's service reports this only after its tunnel comes up. It is dropped if a
        // later start or stopVPN has replaced this tunnel by then.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (tunnel == started)
                VpnStatus.updateStateString("CONNECTED", started.name, R.string.state_connected, ConnectionStatus.LEVEL_CONNECTED);
        });
        return START_NOT_STICKY;
    }

    /**
     * The running tunnel's control, or null when none runs.
     */
    public Tunnel getManagement() {
        return tunnel;
    }
}
