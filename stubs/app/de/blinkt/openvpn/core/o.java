/*
 * Stand-in for the VPN engine: the status hub. It keeps the tunnel's state and tells the state,
 * byte count and log listeners; it also keeps the server list that the app loaded last.
 */
package de.blinkt.openvpn.core;

import android.content.Context;

import com.net.vpn.southvpn.R;
import com.valtavo.core.AppPrefs;
import com.valtavo.database.LocationDetail;
import com.valtavo.database.LocationObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class o {

    public enum b {
        LEVEL_CONNECTED,
        LEVEL_CONNECTING_NO_SERVER_REPLY_YET,
        LEVEL_CONNECTING_SERVER_REPLIED,
        LEVEL_NOTCONNECTED,
        LEVEL_WAITING_FOR_USER_INPUT,
        UNKNOWN_LEVEL
    }

    // State listener
    public interface e {
        void a(String state, String logmessage, int localizedResId, b level);
    }

    // Byte count listener
    public interface d {
        void a(long in, long out, long diffIn, long diffOut);
    }

    // Log listener
    public interface a_2 {
        void a(f logItem);
    }

    private static final List<e> stateListeners = new CopyOnWriteArrayList<>();
    private static final List<d> byteCountListeners = new CopyOnWriteArrayList<>();
    private static final List<a_2> logListeners = new CopyOnWriteArrayList<>();

    private static String state = "NOPROCESS";
    private static String stateMessage = "";
    private static int stateResId = R.string.state_noprocess;
    private static b level = b.LEVEL_NOTCONNECTED;

    private static LocationObject locations;

    /**
     * Adds a state listener and tells it the current state at once.
     */
    public static synchronized void a(e listener) {
        stateListeners.add(listener);
        listener.a(state, stateMessage, stateResId, level);
    }

    public static void b(e listener) {
        stateListeners.remove(listener);
    }

    public static void a(d listener) {
        byteCountListeners.add(listener);
    }

    public static void b(d listener) {
        byteCountListeners.remove(listener);
    }

    public static void a(a_2 listener) {
        logListeners.add(listener);
    }

    public static void b(a_2 listener) {
        logListeners.remove(listener);
    }

    public static synchronized void a(String newState, String message, int resId, b newLevel) {
        state = newState;
        stateMessage = message;
        stateResId = resId;
        level = newLevel;
        for (e listener : stateListeners)
            listener.a(newState, message, resId, newLevel);
    }

    /**
     * True while a tunnel is connected or connecting.
     */
    public static boolean a() {
        return level == b.LEVEL_CONNECTED
                || level == b.LEVEL_CONNECTING_NO_SERVER_REPLY_YET
                || level == b.LEVEL_CONNECTING_SERVER_REPLIED;
    }

    public static void a(int resId) {
        log(new f(null, resId));
    }

    public static void a(String prefix, Exception e) {
        log(new f(prefix + ": " + e, 0));
    }

    private static void log(f item) {
        for (a_2 listener : logListeners)
            listener.a(item);
    }

    public static void a(LocationObject loaded) {
        locations = loaded;
    }

    public static LocationObject d() {
        return locations;
    }

    /**
     * The server of the kept list whose country is the one connected last, or null.
     */
    public static LocationDetail b(Context context) {
        if (locations == null || locations.getData() == null || locations.getData().isEmpty())
            return null;
        String last = AppPrefs.getInstance().getLastConnectedVpn();
        for (LocationDetail location : locations.getData().get(0).getData()) {
            if (location.getCountryShort().equals(last))
                return location;
        }
        return null;
    }
}
