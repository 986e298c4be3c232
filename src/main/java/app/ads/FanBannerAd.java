/*
 * Wraps one Facebook Audience Network banner view in the same shape as the Admob banner wrapper.
 * load() creates the view sized from the size code and attaches this class as its listener,
 * requestAd() starts the fetch, and show() swaps the view into the container. SDK load and error
 * events set the integer state and are then forwarded to the optional AdLoadListener with network
 * code 1.
 */
package app.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import app.ads.util.Logger;

public class FanBannerAd implements AdEventListener, AdListener {
    // 0 = initial, 1 = created, 2 = loading, 3 = loaded, 4 = failed
    private int state;
    private Context context;

    private ViewGroup container;
    private String placementId;
    // 0 = banner, otherwise rectangle
    private int size;

    private AdView adView;
    @Nullable
    private AdLoadListener listener;

    FanBannerAd(Context context, ViewGroup container,
                       String placementId, int size,
                       @Nullable AdLoadListener listener) {
        this.context = context;
        this.container = container;
        this.placementId = placementId;
        this.size = size;
        this.listener = listener;

        state = 0;
    }

    public void load() {
        state = 1;
        // Size 0 gives the height-50 banner; any other value gives the height-250 rectangle.
        adView = new AdView(context, placementId, (size == 0) ? AdSize.BANNER_HEIGHT_50 : AdSize.RECTANGLE_HEIGHT_250);
        // Shares the fixed view ID used by AdmobBannerAd, so show() removes a banner from either
        // network before adding this one.
        adView.setId(3365);

        adView.setAdListener(this);
    }

    public void show() {
        View current = container.findViewById(3365);
        if (current != null)
            container.removeView(current);

        container.addView(adView);
    }

    public void requestAd() {
        state = 2;
        adView.loadAd();
    }

    public boolean isLoaded() {
        return state == 3;
    }

    // Implement Ad Listener
    @Override
    public void onError(Ad ad, AdError adError) {
        // State is set to failed before forwarding, so a mediator that checks isLoaded() inside
        // onFailed sees false.
        state = 4;
        onAdFailed(adError.getErrorMessage());
    }

    @Override
    public void onAdLoaded(Ad ad) {
        Logger.log("");
        // State becomes loaded before the listener is called, so BannerMediator.onLoaded finds
        // this banner through isLoaded().
        state = 3;
        onAdLoaded();
    }

    @Override
    public void onAdClicked(Ad ad) { Logger.log(""); }

    @Override
    public void onLoggingImpression(Ad ad) {}

    // Our ad event
    @Override
    public void onAdLoaded() {
        if (listener != null)
            listener.onLoaded(1);
    }

    @Override
    public void onAdFailed(String error) {
        Logger.logError(error);

        if (listener != null)
            listener.onFailed(1, error);
    }

    @Override
    public void onAdClosed() {
        if (listener != null)
            listener.onClosed(1);
    }


}
