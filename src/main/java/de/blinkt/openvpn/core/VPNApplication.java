/*
 * Application subclass that stores itself in a static field at startup so that static helpers can
 * reach a context. Its onCreate builds the database and sets up app initialization, ads, test
 * devices and the cache directory. A Volley request queue and the default shared preferences are
 * created lazily and shared. The static methods that go through getInstance need onCreate to have
 * run first, or they meet a null instance.
 */
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import androidx.multidex.MultiDexApplication;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.MobileAds;
import com.net.vpn.southvpn.R;
import com.valtavo.core.DebugLog;
import com.valtavo.database.ApplicationDatabase;
import com.valtavo.database.VirtualLocation;

import app.ads.AdTestDevices;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class VPNApplication extends MultiDexApplication {

	private static VPNApplication instance;

	private RequestQueue requestQueue;

	private SharedPreferences preferences;

	private ApplicationDatabase database;

	private static final HashMap<String, VirtualLocation> locations;

	static {
		locations = new HashMap<>();
		locations.put("US", new VirtualLocation(250, 200, 1));
		locations.put("UK", new VirtualLocation(313, 127, 2));
		locations.put("DE", new VirtualLocation(351, 133, 2));
		locations.put("SG", new VirtualLocation(513, 140, 4));
		locations.put("VN", new VirtualLocation(442, 267, 3));
		locations.put("CA", new VirtualLocation(266, 100, 1));
		locations.put("IN", new VirtualLocation(333, 260, 3));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before the rest of startup so that code run later can reach the application
		// through getInstance.
		instance = this;
		database = new ApplicationDatabase(this);
		AppInitializer.init();
		MobileAds.initialize(this, getString(R.string.admob_app_id));
		AdTestDevices.addTestDevices("YOUR_APP_ID",
				"YOUR_APP_KEY");
		CacheDirManager.setCacheDir(getApplicationContext().getCacheDir());
	}

	public RequestQueue getRequestQueue() {
		// Built on the first request and reused afterwards, so all callers share one queue.
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return requestQueue;
	}

	public SharedPreferences getPreferences() {
		if (preferences == null) {
			preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		}
		return preferences;
	}

	public ApplicationDatabase getDatabase() {
		return database;
	}

	public static String getDeviceInfo() {
		int apiversion = android.os.Build.VERSION.SDK_INT;
		String device = android.os.Build.DEVICE;
		String model = android.os.Build.MODEL;
		String product = android.os.Build.PRODUCT;
		try {
			// Joins the API level, device, model and product with '|' and URL-encodes the result,
			// so 29|a|b|c becomes 29%7Ca%7Cb%7Cc.
			return URLEncoder.encode(String.valueOf(apiversion) + "|" + device + "|" + model + "|"
					+ product, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// UTF-8 is always supported by the Java platform, so this single-space fallback is not
			// expected in practice.
			return " ";
		}
	}

	public static String getAppPackage(){
		return getInstance().getPackageName();
	}

	public static int getVersionCode() {
		try {
			Context context = getInstance().getApplicationContext();
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			DebugLog.logException("VPNApplication", e);
			// -1 marks a failed package lookup, which keeps it apart from any real version code.
			return -1;
		}
	}

	public static synchronized VPNApplication getInstance() {
		return instance;
	}
}
