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

public class VpnStatus {

    /**
     * There are fewer levels than in the VPN engine, which also has LEVEL_START, LEVEL_NONETWORK,
     * LEVEL_VPNPAUSED and LEVEL_AUTH_FAILED.
     */
    public enum ConnectionStatus {
        LEVEL_CONNECTED,
        LEVEL_CONNECTING_NO_SERVER_REPLY_YET,
        LEVEL_CONNECTING_SERVER_REPLIED,
        LEVEL_NOTCONNECTED,
        LEVEL_WAITING_FOR_USER_INPUT,
        UNKNOWN_LEVEL
    }

    public interface StateListener {
        void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level);
    }

    public interface ByteCountListener {
        void updateByteCount(long in, long out, long diffIn, long diffOut);
    }

    public interface LogListener {
        void newLog(LogItem logItem);
    }

    private static final List<StateListener> stateListeners = new CopyOnWriteArrayList<>();
    private static final List<ByteCountListener> byteCountListeners = new CopyOnWriteArrayList<>();
    private static final List<LogListener> logListeners = new CopyOnWriteArrayList<>();

    private static String state = "NOPROCESS";
    private static String stateMessage = "";
    private static int stateResId = R.string.state_noprocess;
    private static ConnectionStatus level = ConnectionStatus.LEVEL_NOTCONNECTED;

    private static LocationObject locations;

    /**
     * Adds a state listener and tells it the current state at once.
     */
    public static synchronized void addStateListener(StateListener listener) {
        // A listener added twice is kept twice and told each change twice; the VPN engine adds a
        // state listener only when it is not already registered.
        stateListeners.add(listener);
        listener.updateState(state, stateMessage, stateResId, level);
    }

    public static void removeStateListener(StateListener listener) {
        stateListeners.remove(listener);
    }

    /**
     * No byte count is ever sent in this stub, since nothing calls updateByteCount, and a new
     * listener is not told the last count as it is in the VPN engine.
     */
    public static void addByteCountListener(ByteCountListener listener) {
        byteCountListeners.add(listener);
    }

    public static void removeByteCountListener(ByteCountListener listener) {
        byteCountListeners.remove(listener);
    }

    /**
     * No log history is kept, so a new listener gets only items logged after it is added, unlike
     * the VPN engine, which buffers its log.
     */
    public static void addLogListener(LogListener listener) {
        logListeners.add(listener);
    }

    public static void removeLogListener(LogListener listener) {
        logListeners.remove(listener);
    }

    public static synchronized void updateStateString(String newState, String message, int resId,
            ConnectionStatus newLevel) {
        state = newState;
        stateMessage = message;
        stateResId = resId;
        level = newLevel;
        for (StateListener listener : stateListeners)
            listener.updateState(newState, message, resId, newLevel);
    }

    /**
     * True while a tunnel is connected or connecting.
     */
    public static boolean isVPNActive() {
        return level == ConnectionStatus.LEVEL_CONNECTED
                || level == ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET
                || level == ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED;
    }

    public static void logError(int resId) {
        log(new LogItem(null, resId));
    }

    public static void logException(String prefix, Exception e) {
        log(new LogItem(prefix + ": " + e, 0));
    }

    private static void log(LogItem item) {
        for (LogListener listener : logListeners)
            listener.newLog(item);
    }

    public static void setLocations(LocationObject loaded) {
        locations = loaded;
    }

    public static LocationObject getLocations() {
        return locations;
    }

    /**
     * The server of the kept list whose country is the one connected last, or null.
     */
    public static LocationDetail getLastConnectedLocation(Context context) {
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
