/*
 * Wraps one Admob interstitial. load() creates the ad object with this class as its listener,
 * requestAd() fetches it, and show() displays it once the SDK reports it ready. Load and failure
 * events are logged and then passed to the optional AdLoadListener with network code 0 through a
 * main-looper Handler. The listener therefore runs later on the main thread rather than inside the
 * SDK callback. Close events go to the listener directly.
 */
package app.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import app.ads.util.Logger;

public class AdmobInterstitialAd extends AdListener implements AdEventListener {
    // 0 = initial, 1 = created, 2 = loading, 3 = loaded
    private int state;
    private Context context;

    private AdLoadListener listener;
    private InterstitialAd interstitial;
    private String adUnitId;

    private Handler handler;

    public AdmobInterstitialAd(Context context, String adUnitId, @Nullable AdLoadListener localListener) {
        this.context = context;
        this.listener = localListener;
        this.adUnitId = adUnitId;
        handler = new Handler(Looper.getMainLooper());

        state = 0;
    }

    public void load() {
        state = 1;
        interstitial = new InterstitialAd(context);
        interstitial.setAdUnitId(adUnitId);
        interstitial.setAdListener(this);
    }

    public void requestAd() {
        // Does nothing if load() has not been called yet, and leaves state unchanged.
        if (interstitial != null) {
            state = 2;
            interstitial.loadAd(new AdRequest.Builder().build());
        }
    }

    public boolean show() {
        if (interstitial != null && interstitial.isLoaded()) {
            interstitial.show();
            return true;
        }

        return false;
    }

    public boolean isLoaded() {
        // Both the loaded state and the SDK's own readiness flag must hold, so a mismatch between
        // them reads as not loaded.
        return state == 3 && interstitial != null && interstitial.isLoaded();
    }


    // Implement Admob Ad Listener
    @Override
    public void onAdLoaded() {
        Logger.log("");
        state = 3;
        // The 1 ms delay only pushes the call onto the main looper's queue; it does not wait for
        // anything.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onLoaded(0);
            }
        }, 1);
    }

    @Override
    public void onAdFailedToLoad(int error) {
        state = 3;
        super.onAdFailedToLoad(error);
        onAdFailed("onAdFailedToLoad with code : " + error);
    }

    // Our ad event
    @Override
    public void onAdFailed(final String error) {
        Logger.logError(error);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onFailed(0, error);
            }
        }, 1);
    }

    @Override
    public void onAdClosed() {
        if (listener != null)
            listener.onClosed(0);
    }
}
