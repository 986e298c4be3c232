/*
 * Shows one banner from either Admob or Facebook Audience Network in a container, and falls back
 * to the second network when the preferred one fails. The fluent setters must be called before
 * load(). load() builds both wrappers with this mediator as their listener and requests only the
 * preferred network. The wrappers report back through onLoaded and onFailed, where the mediator
 * either shows a loaded banner or requests the other network.
 */
package app.ads;

import android.content.Context;
import android.view.ViewGroup;

import app.ads.util.Logger;

public class BannerMediator implements AdLoadListener {

    private Context context;
    private ViewGroup container;
    // 0 = initial, 2 = trying, 3 = loaded, 4 = all networks failed
    private int state;
    // 0 = Admob first, 1 = FAN first
    private int priority;

    private String admobId;
    private String fanId;
    private int size;

    private AdmobBannerAd admobBanner;
    private FanBannerAd fanBanner;

    public BannerMediator(Context context, ViewGroup container) {
        this.context = context;
        this.container = container;
        state = 0;
    }

    public BannerMediator setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public BannerMediator setSize(int size) {
        this.size = size;
        return this;
    }

    public BannerMediator setAdmobId(String admobId) {
        this.admobId = admobId;
        return this;
    }

    public BannerMediator setFanId(String fanId) {
        this.fanId = fanId;
        return this;
    }

    public void load() {
        admobBanner = new AdmobBannerAd(context, container, admobId, size, this);
        admobBanner.load();

        fanBanner = new FanBannerAd(context, container, fanId, size, this);
        fanBanner.load();

        state = 2;

        // A priority other than 0 or 1 requests neither network, so no banner ever appears.
        if (priority == 0)
            admobBanner.requestAd();
        else if (priority == 1)
            fanBanner.requestAd();
    }

    @Override
    public void onLoaded(int network) {
        state = 3;

        // Admob is checked first whatever the priority, so if both have loaded, the Admob banner
        // is shown.
        if (admobBanner.isLoaded())
            admobBanner.show();
        else if (fanBanner.isLoaded())
            fanBanner.show();
    }

    // network: 0 = Admob, 1 = FAN
    @Override
    public void onFailed(int network, String error) {
        // Example with priority 0: Admob fails, so FAN is requested and state stays 2. If FAN then
        // fails too, state becomes 4 and nothing further is tried.
        if (priority == 0) {
            if (network == 0 && !admobBanner.isLoaded()) {
                Logger.log("Đã load quảng cáo Admob fail, load đến quảng cáo FAN.");
                state = 2;
                fanBanner.requestAd();
            } else if (network == 1 && !fanBanner.isLoaded()){
                Logger.log("Load cả quảng cáo Admob và FAN rồi, fail hết.");
                state = 4;
            }
        } else if (priority == 1) {
            if (network == 1 && !fanBanner.isLoaded()) {
                Logger.log("Đã load quảng cáo FAN fail, load đến quảng cáo Admob.");
                state = 2;
                admobBanner.requestAd();
            } else if (network == 0 && !admobBanner.isLoaded()) {
                Logger.log("Load cả quảng cáo Admob và FAN rồi, fail hết.");
                state = 4;
            }
        }
    }

    @Override
    public void onClosed(int network) {

    }
}
