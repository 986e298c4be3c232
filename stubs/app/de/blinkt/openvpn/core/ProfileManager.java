/*
 * Stand-in for the VPN engine: the profile manager. Profiles are saved serialized in the app's
 * private files, and their list in private preferences.
 */
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.SharedPreferences;

import de.blinkt.openvpn.VpnProfile;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class ProfileManager {
    private static final String PREFS = "VPNList";
    private static final String KEY_PROFILES = "vpnlist";

    private static ProfileManager instance;
    // The profile that the VPN was last started with
    private static VpnProfile lastStarted;

    // By UUID
    private final HashMap<String, VpnProfile> profiles = new HashMap<>();

    public static synchronized ProfileManager getInstance(Context context) {
        if (instance == null) {
            instance = new ProfileManager();
            instance.load(context);
        }
        return instance;
    }

    private void load(Context context) {
        Set<String> uuids = prefs(context).getStringSet(KEY_PROFILES, new HashSet<>());
        for (String uuid : uuids) {
            try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(uuid + ".vp"))) {
                VpnProfile profile = (VpnProfile) in.readObject();
                profiles.put(uuid, profile);
            } catch (IOException | ClassNotFoundException e) {
                VpnStatus.logException("Loading profile " + uuid, e);
            }
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The profile with this name, or null.
     */
    public VpnProfile getProfileByName(String name) {
        for (VpnProfile profile : profiles.values()) {
            if (name.equals(profile.getName()))
                return profile;
        }
        return null;
    }

    public void addProfile(VpnProfile profile) {
        profiles.put(profile.getUUID().toString(), profile);
    }

    public void saveProfile(Context context, VpnProfile profile) {
        try (ObjectOutputStream out = new ObjectOutputStream(
                context.openFileOutput(profile.getUUID() + ".vp", Context.MODE_PRIVATE))) {
            out.writeObject(profile);
        } catch (IOException e) {
            VpnStatus.logException("Saving profile " + profile.getName(), e);
        }
    }

    public void saveProfileList(Context context) {
        prefs(context).edit().putStringSet(KEY_PROFILES, new HashSet<>(profiles.keySet())).apply();
    }

    public void removeProfile(Context context, VpnProfile profile) {
        String uuid = profile.getUUID().toString();
        profiles.remove(uuid);
        context.deleteFile(uuid + ".vp");
        saveProfileList(context);
    }

    public static VpnProfile getLastConnectedVpn() {
        return lastStarted;
    }

    static void setLastStarted(VpnProfile profile) {
        lastStarted = profile;
    }

    /**
     * The context is ignored and nothing is written to preferences; only the in-memory last
     * profile is cleared. The engine's own manager instead clears its saved last-connected-profile
     * preference.
     */
    public static void setConnectedVpnProfileDisconnected(Context context) {
        lastStarted = null;
    }
}
