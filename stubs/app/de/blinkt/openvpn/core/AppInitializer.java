/* Stand-in for the VPN engine's start-up: the native parts it would load do not exist here. */
package de.blinkt.openvpn.core;

public class AppInitializer {
    public static void init() {
    }
}
