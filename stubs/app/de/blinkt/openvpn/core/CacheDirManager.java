/* Stand-in for the VPN engine's start-up: where the engine would keep its temporary files. */
package de.blinkt.openvpn.core;

import java.io.File;

public class CacheDirManager {
    private static File cacheDir;

    public static void setCacheDir(File dir) {
        cacheDir = dir;
    }
}
