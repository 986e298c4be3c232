/* Stand-in for the VPN engine: starts the VPN for a profile through OpenVPNService. */
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.Intent;

import de.blinkt.openvpn.VpnProfile;

public class VPNLaunchHelper {
    public static void startOpenVpn(VpnProfile profile, Context context) {
        // The profile reaches the service through this static field, not through the Intent's
        // extras as in the VPN engine.
        ProfileManager.setLastStarted(profile);
        context.startService(new Intent(context, OpenVPNService.class));
    }
}
