/*
 * Stand-in for the VPN engine: the profile manager. Profiles are saved serialized in the app's
 * private files, and their list in private preferences.
 */
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.SharedPreferences;

import de.blinkt.openvpn.a_2;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class l {
    private static final String PREFS = "VPNList";
    private static final String KEY_PROFILES = "vpnlist";

    private static l instance;
    // The profile that the VPN was last started with
    private static a_2 lastStarted;

    // By UUID
    private final HashMap<String, a_2> profiles = new HashMap<>();

    public static synchronized l a(Context context) {
        if (instance == null) {
            instance = new l();
            instance.load(context);
        }
        return instance;
    }

    private void load(Context context) {
        Set<String> uuids = prefs(context).getStringSet(KEY_PROFILES, new HashSet<>());
        for (String uuid : uuids) {
            try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(uuid + ".vp"))) {
                a_2 profile = (a_2) in.readObject();
                profiles.put(uuid, profile);
            } catch (IOException | ClassNotFoundException e) {
                o.a("Loading profile " + uuid, e);
            }
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The profile with this name, or null.
     */
    public a_2 a(String name) {
        for (a_2 profile : profiles.values()) {
            if (name.equals(profile.c()))
                return profile;
        }
        return null;
    }

    public void a(a_2 profile) {
        profiles.put(profile.b().toString(), profile);
    }

    public void b(Context context, a_2 profile) {
        try (ObjectOutputStream out = new ObjectOutputStream(
                context.openFileOutput(profile.b() + ".vp", Context.MODE_PRIVATE))) {
            out.writeObject(profile);
        } catch (IOException e) {
            o.a("Saving profile " + profile.c(), e);
        }
    }

    public void d(Context context) {
        prefs(context).edit().putStringSet(KEY_PROFILES, new HashSet<>(profiles.keySet())).apply();
    }

    public void c(Context context, a_2 profile) {
        String uuid = profile.b().toString();
        profiles.remove(uuid);
        context.deleteFile(uuid + ".vp");
        d(context);
    }

    public static a_2 a() {
        return lastStarted;
    }

    static void setLastStarted(a_2 profile) {
        lastStarted = profile;
    }

    public static void b(Context context) {
        lastStarted = null;
    }
}
