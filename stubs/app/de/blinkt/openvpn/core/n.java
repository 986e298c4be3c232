/* Stand-in for the VPN engine: starts the VPN for a profile through OpenVPNService. */
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.Intent;

import de.blinkt.openvpn.a_2;

public class n {
    public static void a(a_2 profile, Context context) {
        l.setLastStarted(profile);
        context.startService(new Intent(context, OpenVPNService.class));
    }
}
