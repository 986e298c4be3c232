/*
 * Registers device IDs as test devices with the Facebook Audience Network ad settings.
 */
package app.ads;

import com.facebook.ads.AdSettings;

import java.util.Arrays;

public class AdTestDevices {

    public static void addTestDevices(String... devices) {
        AdSettings.addTestDevices(Arrays.asList(devices));
    }

}
