/*
 * Wraps one Admob banner view. load() builds the view and attaches this class as its listener,
 * requestAd() starts the network request, and show() places the view in the given container.
 * load() must run before requestAd() or show(), since both use the view it creates. SDK load,
 * failure and close events update an integer state and are passed to the optional AdLoadListener
 * with network code 0.
 */
package app.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import app.ads.util.Logger;

public class AdmobBannerAd extends AdListener implements AdEventListener {
    // 0 = initial, 1 = created, 2 = loading, 3 = loaded, 4 = failed
    private int state;
    private Context context;

    private ViewGroup container;
    // 0 = banner, otherwise medium rectangle
    private int size;
    private String adUnitId;

    private AdView adView;
    @Nullable
    private AdLoadListener listener;

    AdmobBannerAd(Context context, ViewGroup container,
                         String adUnitId, int size,
                         @Nullable AdLoadListener listener) {
        this.context = context;
        this.container = container;
        this.adUnitId = adUnitId;
        this.size = size;
        this.listener = listener;

        state = 0;
    }

    public void load() {
        state = 1;
        adView = new AdView(context);
        adView.setAdUnitId(adUnitId);
        // Size 0 gives the standard banner; any other value, such as 1, gives the medium
        // rectangle.
        adView.setAdSize((size == 0) ? AdSize.BANNER : AdSize.MEDIUM_RECTANGLE);
        // FanBannerAd sets the same fixed ID, so show() in either class replaces whichever banner
        // is already in the container.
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
        adView.loadAd(new AdRequest.Builder().build());
    }

    public boolean isLoaded() {
        return state == 3;
    }

    // Implement admob AdListener
    @Override
    public void onAdLoaded() {
        state = 3;
        Logger.log("");
        if (listener != null)
            listener.onLoaded(0);
    }

    @Override
    public void onAdFailedToLoad(int code) {
        state = 4;
        // Failure goes through onAdFailed so that logging and forwarding to the listener stay in
        // one place.
        onAdFailed("onAdFailedToLoad with code : " + code);
        super.onAdFailedToLoad(code);
    }

    @Override
    public void onAdClosed() {
        // Closing returns to the created state, so isLoaded() reports false afterwards.
        state = 1;
        Logger.log("");
        super.onAdClosed();

        if (listener != null)
            listener.onClosed(0);
    }

    // Our ad event
    @Override
    public void onAdFailed(String error) {
        Logger.logError(error);

        if (listener != null)
            listener.onFailed(0, error);
    }

}
