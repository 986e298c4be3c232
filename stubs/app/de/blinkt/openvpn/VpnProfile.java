/*
 * Stand-in for the VPN engine: a VPN profile, as read from an OpenVPN config by ConfigParser. It
 * is saved whole (serialized) by ProfileManager.
 */
package de.blinkt.openvpn;

import android.content.Context;

import com.net.vpn.southvpn.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class VpnProfile implements Serializable {
    // The profile's name
    public String mName;
    private final UUID uuid = UUID.randomUUID();
    private final ArrayList<String> remotes;
    private final boolean needsCredentials;

    /**
     * remotes are the servers ("host port") the config names; needsCredentials is true when it
     * asks for a user and password that it does not carry.
     */
    public VpnProfile(List<String> remotes, boolean needsCredentials) {
        this.remotes = new ArrayList<>(remotes);
        this.needsCredentials = needsCredentials;
    }

    public UUID getUUID() {
        return uuid;
    }

    public String getName() {
        return mName;
    }

    /**
     * 0 when the profile can start as it is, else the string id of what must be asked for.
     */
    public int needUserPWInput(boolean ignoreStoredPassword) {
        // ignoreStoredPassword is ignored because this stub keeps no password, whereas in the VPN
        // engine a stored password can make the answer 0.
        return needsCredentials ? R.string.state_user_vpn_password : 0;
    }

    /**
     * R.string.no_error_found, or the string id of what is wrong with the profile.
     */
    public int checkProfile(Context context) {
        return remotes.isEmpty() ? R.string.no_remote_defined : R.string.no_error_found;
    }
}
