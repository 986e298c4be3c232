/* Stand-in for the Facebook Audience Network SDK (FAN): an interstitial's events. */
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
