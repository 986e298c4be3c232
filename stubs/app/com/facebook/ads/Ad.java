/* Stand-in for the Facebook Audience Network SDK (FAN): an ad that events are about. */
package com.facebook.ads;

/**
 * Empty, unlike FAN's Ad, which declares destroy.
 */
public interface Ad {
}
