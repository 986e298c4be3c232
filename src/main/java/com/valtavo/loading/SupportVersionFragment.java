/*
 * Fragment shown while config loads; it displays the support message with the app's version name
 * filled in.
 */
package com.valtavo.loading;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.net.vpn.southvpn.R;
import com.valtavo.util.AppInfo;

public class SupportVersionFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_loading, container, false);
        TextView supportVersionTv = rootView.findViewById(R.id.support_version);
        // The version name from AppInfo is the format argument of message_support_detail, so that
        // string must hold a matching placeholder.
        supportVersionTv.setText(getString(R.string.message_support_detail, AppInfo.getVersionName(getActivity())));
        return rootView;
    }


}
