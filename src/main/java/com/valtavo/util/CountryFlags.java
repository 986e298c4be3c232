/*
 * Maps a locale or country string to a flag drawable named after its first two lowercase letters,
 * falling back to a placeholder.
 */
package com.valtavo.util;

import android.content.Context;

import com.net.vpn.southvpn.R;

public class CountryFlags {

    public static int getFlagResId(Context context, String locale) {
        // Strings shorter than two characters throw here. For example, "US" gives ic_flag_us, and
        // getIdentifier returns 0 when no such drawable exists.
        String drawableName = "ic_flag_"+locale.toLowerCase().substring(0, 2);
        int resId = context.getResources().getIdentifier(
                drawableName, "drawable", context.getPackageName());
        if (resId == 0) {
            resId = R.drawable.ic_flag_a_placeholder;
        }
        return resId;
    }
}
