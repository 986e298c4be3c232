/*
 * Picks an interstitial from Admob or Facebook Audience Network, trying the preferred network
 * first and the other one only after a failure. Calls go in this order: the setters and
 * setListener, then load() to create both wrappers with this mediator as their listener, then
 * requestAd(), then showIfLoaded() once the listener hears onAdLoaded. Wrapper events come back
 * through onLoaded, onFailed and onClosed and are reduced to calls on the single AdEventListener.
 */
package app.ads;

import android.content.Context;

import androidx.annotation.NonNull;

import app.ads.util.Logger;

public class InterstitialMediator implements AdLoadListener {
    private Context context;
    private AdEventListener listener;
    // 0 = initial, 2 = trying, 3 = loaded, 4 = all networks failed
    private int state;
    // 0 = Admob first, 1 = FAN first
    private int priority;

    private String admobId;
    private String fanId;

    private AdmobInterstitialAd admobAd;
    private FanInterstitialAd fanAd;

    public InterstitialMediator(@NonNull Context context, int priority) {
        this.context = context;
        this.priority = priority;

        state = 0;
    }

    public void setListener(AdEventListener listener) {
        this.listener = listener;
    }

    public InterstitialMediator setAdmobId(String admobId) {
        this.admobId = admobId;
        return this;
    }

    public InterstitialMediator setFanId(String fanId) {
        this.fanId = fanId;
        return this;
    }

    public void load() {
        admobAd = new AdmobInterstitialAd(context, admobId, this);
        admobAd.load();

        fanAd = new FanInterstitialAd(context, fanId, this);
        fanAd.load();
    }

    /**
     * Only starts a request; call showIfLoaded() after onAdLoaded.
     */
    public void requestAd() {
        // Reset state
        state = 2;

        // A priority other than 0 or 1 requests nothing.
        if (priority == 0) {
            admobAd.requestAd();
        } else if (priority == 1) {
            fanAd.requestAd();
        }
    }

    public boolean isLoaded() {
        return admobAd.isLoaded() || fanAd.isReady();
    }

    public boolean showIfLoaded() {
        if (isLoaded()) {
            // Admob is shown first whenever both are ready, whatever the priority.
            if (admobAd.isLoaded())
                return admobAd.show();
            else if (fanAd.isReady())
                return fanAd.show();
        }

        return false;
    }

    // Implement AdLoadListener
    @Override
    public void onLoaded(int network) {
        state = 3;
        // Notify listener that ad is loaded
        if (listener != null)
            listener.onAdLoaded();
    }

    // network: 0 = Admob, 1 = FAN
    @Override
    public void onFailed(int network, String error) {
        // Example with priority 1: FAN fails, so Admob is requested and state stays 2. If Admob
        // then fails and is not loaded, state becomes 4.
        if (priority == 0) {
            if (network == 0 && !admobAd.isLoaded()) {
                Logger.log("Đã load quảng cáo Admob fail, load đến quảng cáo FAN.");
                state = 2;
                fanAd.requestAd();
            }
            else if (network == 1 && !fanAd.isReady()){
                Logger.log("Load cả quảng cáo Admob và FAN rồi, fail hết.");
                state = 4;
            }
        } else if (priority == 1) {
            if (network == 1 && !fanAd.isReady()) {
                Logger.log("Đã load quảng cáo FAN fail, load đến quảng cáo Admob.");
                state = 2;
                admobAd.requestAd();
            }
            else if (network == 0 && !admobAd.isLoaded()){
                Logger.log("Load cả quảng cáo Admob và FAN rồi, fail hết.");
                state = 4;
            }
        }

        // The listener hears of a failure only when the branch above has just set state 4, that
        // is, after the fallback network also fails. A first failure only triggers the fallback,
        // with nothing reported to the listener.
        if (state == 4 && listener != null)
            listener.onAdFailed(error);
    }

    @Override
    public void onClosed(int network) {
        // Closes from either network reach the listener the same way.
        if (listener != null)
            listener.onAdClosed();
    }
}
