/*
 * Network-tagged ad callbacks; wrappers send 0 for Admob and 1 for FAN.
 */
package app.ads;

public interface AdLoadListener  {

    void onLoaded(int network);

    void onFailed(int network, String error);

    void onClosed(int network);
}
