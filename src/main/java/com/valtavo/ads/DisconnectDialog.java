/*
 * Drives a confirmation panel that is part of the activity's layout, not a platform dialog. The
 * constructor finds the panel and its two buttons in the hosting MainActivity, hides the panel,
 * and starts loading a medium-rectangle banner into its ad container. show() and hide() only
 * toggle the panel's visibility and the visible flag. The ad listener records load success or
 * failure in adState, and show() reads it to decide whether the ad slot is displayed. Accepting
 * starts the DisconnectVPN activity when a VPN is running, and both buttons close the panel.
 */
package com.valtavo.ads;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.net.vpn.southvpn.R;
import com.valtavo.connect.DisconnectVPN;
import com.valtavo.core.MainActivity;

import de.blinkt.openvpn.core.VpnStatus;

public class DisconnectDialog implements View.OnClickListener {
    /**
     * The panel is looked up in the activity's layout and never inflated here, so that layout must
     * contain these ids.
     */
    private View dialogView;

    /**
     * Kept in step with dialogView by show() and hide(), the only methods that change either one.
     */
    private boolean visible = false;
    private MainActivity activity;

    private com.google.android.gms.ads.AdView adView;

    // 0 = loading, 1 = loaded, 2 = failed
    private int adState;

    public DisconnectDialog(MainActivity activity) {
        this.activity = activity;
        dialogView = activity.findViewById(R.id.dialog_disconnect_vpn);
        dialogView.setVisibility(View.GONE);


        TextView cancel = dialogView.findViewById(R.id.disconnect_cancel);
        TextView accept = dialogView.findViewById(R.id.disconnect_accept);

        cancel.setOnClickListener(this);
        accept.setOnClickListener(this);

        final FrameLayout adContainer = activity.findViewById(R.id.adview_disconnect);

        adView = new com.google.android.gms.ads.AdView(activity);
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adView.setAdUnitId(activity.getString(R.string.admob_disconnect_rectangle_medium));

        adContainer.addView(adView);

        // The listener is attached before loadAd below, so a fast load result can't arrive before
        // it is in place.
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adState = 1;
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                adState = 2;
            }
        });
        adState = 0;
        adView.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
    }

    public void show() {
        visible = true;
        // While the ad is still loading (state 0), the ad view's visibility is left as it is. A
        // result that arrives later does not re-run this, so the slot only changes on the next
        // show().
        if (adState == 2)
            adView.setVisibility(View.GONE);
        else if (adState == 1)
            adView.setVisibility(View.VISIBLE);
        dialogView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        visible = false;
        dialogView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.disconnect_accept:
                // Disconnect is only requested while a VPN is running, and the panel closes either
                // way.
                if (VpnStatus.isVPNActive())
                    disconnect(true);
                hide();
                break;
            case R.id.disconnect_cancel:
                hide();
                break;
        }
    }

    /**
     * Starts the DisconnectVPN activity and passes the boolean as the "silent_disconnect" extra;
     * the only caller here passes true.
     */
    private void disconnect(boolean silently) {
        Intent i = new Intent(activity, DisconnectVPN.class);
        i.putExtra("silent_disconnect", silently);
        activity.startActivity(i);
    }

    public boolean isVisible() {
        return visible;
    }
}
