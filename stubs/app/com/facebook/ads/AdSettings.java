/* Stand-in for the Facebook Audience Network SDK (FAN): test devices matter to no real network here. */
package com.facebook.ads;

import java.util.Collection;

public class AdSettings {
    public static void addTestDevices(Collection<String> devices) {
        // Nothing to tell: no ad network is reached
    }
}
