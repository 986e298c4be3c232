/*
 * Shared Robolectric helpers. useProxy starts the local ProxyServer and points the proxy.server
 * system property at it; installLauncher registers a package with a launcher activity;
 * resetStatics clears singletons and VpnStatus listeners; waitFor pumps the main looper. Tests
 * call resetStatics and then useProxy in setUp, so that no state or server is carried over from
 * the previous test.
 */
package com.valtavo;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.valtavo.core.AppPrefs;

import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collection;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import proxy.ProxyServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the proxy API stand-in on a free loopback port, the app pointed at it,
 * statics reset between tests, and a wait that runs the main looper.
 */
public final class AppTestSupport {
    /**
     * The one running server; kept static so that the next useProxy call can stop it before
     * starting another.
     */
    private static ProxyServer proxy;

    /**
     * Points the app at a proxy stand-in started with these data overrides ("key", "value", ...).
     */
    public static void useProxy(String... overrides) throws Exception {
        // Stops the earlier server first, so at most one holds a port at a time.
        if (proxy != null) proxy.stop();
        Properties values = new Properties();
        // Overrides are read in pairs, so ("country.US.config", text) sets one property; an odd
        // count makes overrides[i + 1] throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < overrides.length; i += 2) values.setProperty(overrides[i], overrides[i + 1]);
        // Port 0 lets the system pick a free port, which getPort then reports.
        proxy = ProxyServer.start(0, values);
        // Set only after start, once the chosen port is known; tests that need another server
        // overwrite this same property.
        System.setProperty("proxy.server", "http://127.0.0.1:" + proxy.getPort());
    }

    /**
     * Installs a package with a launcher activity and the permissions it asks for.
     */
    public static ComponentName installLauncher(String packageName, String... permissions) {
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.requestedPermissions = permissions;
        shadowOf(packageManager).installPackage(info);
        // The activity is named packageName + ".Main"; for example, "com.example.browser" gives
        // com.example.browser.Main.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(packageManager).addActivityIfNotPresent(main);
        // The MAIN action with the LAUNCHER category is what lets the package be found as a
        // launchable app.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(packageManager).addIntentFilterForActivity(main, launcher);
        return main;
    }

    /**
     * Clears the static state that outlives a Robolectric test. Singleton instances are set to
     * null so that they are rebuilt, and the listener collections are emptied in place. Finally
     * the VPN state is set to not connected.
     */
    public static void resetStatics() throws Exception {
        set(AppPrefs.class, "instance", null);
        set(ProfileManager.class, "instance", null);
        set(VpnStatus.class, "locations", null);
        for (String listeners : new String[]{"stateListeners", "byteCountListeners", "logListeners"})
            ((Collection<?>) get(VpnStatus.class, listeners)).clear();
        ProfileManager.setConnectedVpnProfileDisconnected(null);
        // Resets the state to NOPROCESS at LEVEL_NOTCONNECTED, so each test starts with no tunnel
        // reported.
        VpnStatus.updateStateString("NOPROCESS", "", 0, VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED);
    }

    /**
     * Runs the main looper, its clock going on with the real one, until the condition holds;
     * fails after 10 s.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time, not looper time, so the 10 s limit counts real waiting
        // for background work such as HTTP requests.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Each pass moves the looper clock 10 ms and sleeps 10 ms of real time, which keeps
            // virtual time close to real time while replies arrive off the main thread.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /**
     * Reads a static field by reflection, private ones included; the null receiver works only
     * because the field is static.
     */
    private static Object get(Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void set(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
