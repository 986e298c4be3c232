/*
 * Wraps one Facebook Audience Network interstitial. load() creates the ad with this class as its
 * listener, requestAd() fetches it, and show() displays it when the SDK says it is loaded. SDK
 * load and error events set the integer state, are logged, and reach the optional AdLoadListener
 * with network code 1 through a main-looper Handler. The listener therefore runs on the main
 * thread after the SDK callback returns. A dismissal resets state and is forwarded directly.
 */
package app.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import app.ads.util.Logger;

public class FanInterstitialAd implements AdEventListener, InterstitialAdListener {
    // 0 = initial, 1 = created, 2 = loading, 3 = loaded, 4 = failed
    private int state;
    private Context context;

    private AdLoadListener listener;
    private InterstitialAd interstitial;
    private String placementId;

    private Handler handler;

    public FanInterstitialAd(Context context, String placementId, @Nullable AdLoadListener localListener) {
        this.context = context;
        this.placementId = placementId;
        this.listener = localListener;
        handler = new Handler(Looper.getMainLooper());

        state = 0;
    }

    public void load() {
        state = 1;
        interstitial = new InterstitialAd(context, placementId);
        interstitial.setAdListener(this);
    }

    public void requestAd() {
        // Skipped silently if load() has not created the ad yet.
        if (interstitial != null) {
            state = 2;
            interstitial.loadAd();
        }
    }

    public boolean show() {
        if (interstitial != null && interstitial.isAdLoaded()) {
            Logger.log("show Ad");
            interstitial.show();
            return true;
        }

        return false;
    }

    public boolean isReady() {
        // The loaded state and the SDK flag must agree. After a dismissal state is 0, so this
        // reads false until a new load completes.
        return state == 3 && interstitial != null && interstitial.isAdLoaded();
    }

    // Implement Ad Listener
    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        state = 0;
        onAdClosed();
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        state = 4;
        onAdFailed(adError.getErrorMessage());
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // State is set before the deferred listener call, so isReady() is already true when the
        // mediator is notified.
        state = 3;
        onAdLoaded();
    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    // Our ad event
    @Override
    public void onAdLoaded() {
        Logger.log("");
        // The 1 ms delay just queues the call on the main looper.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onLoaded(1);
            }
        }, 1);
    }

    @Override
    public void onAdFailed(final String error) {
        Logger.logError(error);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onFailed(1, error);
            }
        }, 1);
    }

    @Override
    public void onAdClosed() {
        if (listener != null)
            listener.onClosed(1);
    }
}
