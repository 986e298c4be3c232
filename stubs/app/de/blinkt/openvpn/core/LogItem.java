/* Stand-in for the VPN engine: one log item, a message or a string id. */
package de.blinkt.openvpn.core;

public class LogItem {
    public final String message;
    public final int resId;

    LogItem(String message, int resId) {
        this.message = message;
        this.resId = resId;
    }
}
