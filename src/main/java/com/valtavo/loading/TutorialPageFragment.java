/*
 * Single tutorial page that shows an icon, a title and a description whose resource ids arrive in
 * its arguments Bundle. newInstance packs the position and ids, and onCreateView reads them back
 * under the same keys to fill the page layout.
 */
package com.valtavo.loading;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.net.vpn.southvpn.R;

public class TutorialPageFragment extends Fragment {
    /**
     * The values travel in the arguments Bundle, which the framework keeps when it recreates the
     * fragment. The keys must match those read in onCreateView.
     */
    public static TutorialPageFragment newInstance(int pos, int icon, int title, int desc) {
        TutorialPageFragment f = new TutorialPageFragment();
        Bundle args = new Bundle();
        args.putInt("position", pos);
        args.putInt("icon", icon);
        args.putInt("title_id", title);
        args.putInt("desc_id", desc);
        f.setArguments(args);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_page_tutorial, container, false);
        // This is null when the fragment was built without newInstance, and the first getInt would
        // then throw.
        final Bundle args = getArguments();
        final int pos = args.getInt("position");
        ImageView icon = rootView.findViewById(R.id.tutorial_page_icon);
        icon.setImageResource(args.getInt("icon"));
        TextView title = rootView.findViewById(R.id.tutorial_page_title);
        title.setText(args.getInt("title_id"));
        final TextView desc = rootView.findViewById(R.id.tutorial_page_description);
        // the first page's description is HTML with clickable links
        if(pos != 0) {
            // The other pages set the description straight from its string resource id as plain
            // text.
            desc.setText(args.getInt("desc_id"));
        } else {
            desc.setText(Html.fromHtml(getString(args.getInt("desc_id"))));
            // Without this movement method the link spans would display but would not respond to
            // taps.
            desc.setMovementMethod(LinkMovementMethod.getInstance());
        }
        return rootView;
    }

}
