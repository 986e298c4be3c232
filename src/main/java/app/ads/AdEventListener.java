/*
 * Reports an ad's load, failure and close to interested callers.
 */
package app.ads;

public interface AdEventListener {
    void onAdFailed(String error);
    void onAdClosed();
    void onAdLoaded();
}
