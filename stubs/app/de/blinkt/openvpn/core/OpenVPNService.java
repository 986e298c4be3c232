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

public class OpenVPNService extends Service {
    private final IBinder binder = new a_2();
    private Tunnel tunnel;

    public class a_2 extends Binder {
        public OpenVPNService a() {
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

        public void a(boolean replaceConnection) {
            if (tunnel != this) return;
            tunnel = null;
            o.a("NOPROCESS", name, R.string.state_noprocess, o.b.LEVEL_NOTCONNECTED);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        de.blinkt.openvpn.a_2 profile = l.a();
        if (profile == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        if (tunnel != null)
            tunnel.a(true);
        final Tunnel started = new Tunnel(profile.c());
        tunnel = started;
        o.a("CONNECTING", started.name, R.string.state_connecting, o.b.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (tunnel == started)
                o.a("CONNECTED", started.name, R.string.state_connected, o.b.LEVEL_CONNECTED);
        });
        return START_NOT_STICKY;
    }

    /**
     * The running tunnel's control, or null when none runs.
     */
    public Tunnel e() {
        return tunnel;
    }
}
