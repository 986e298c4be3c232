/* Stand-in for the VPN engine: one log item, a message or a string id. */
package de.blinkt.openvpn.core;

public class f {
    public final String message;
    public final int resId;

    f(String message, int resId) {
        this.message = message;
        this.resId = resId;
    }
}
