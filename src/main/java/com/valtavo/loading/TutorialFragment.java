/*
 * Tutorial screen hosted by LoadingActivity: a ViewPager of six pages with a circle indicator,
 * plus a button that ends the tutorial. The pager's adapter builds each page with
 * TutorialPageFragment from three parallel resource arrays indexed by position. Pressing the
 * button records in AppPrefs that the tutorial was seen, then hands control back to
 * LoadingActivity.showNextScreen.
 */
package com.valtavo.loading;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.net.vpn.southvpn.R;
import com.valtavo.core.AppPrefs;

import me.relex.circleindicator.CircleIndicator;

public class TutorialFragment extends Fragment implements View.OnClickListener {
    LoadingActivity activity;
    View tutorialButton;
    ViewPager viewPager;
    CircleIndicator pageIndicator;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        // The cast assumes the host is LoadingActivity; any other host throws ClassCastException
        // here.
        activity = (LoadingActivity) getActivity();
        View rootView = inflater.inflate(R.layout.layout_turotial, container, false);
        tutorialButton = rootView.findViewById(R.id.tutorial_button_freeuser);
        tutorialButton.setOnClickListener(this);
        viewPager = rootView.findViewById(R.id.tutorial_viewpager);
        // The pages are nested fragments, so they use the child fragment manager rather than the
        // activity's.
        viewPager.setAdapter(new TutorialPagerAdapter(getChildFragmentManager()));
        pageIndicator = rootView.findViewById(R.id.tutorial_pager_indicator);
        pageIndicator.setViewPager(viewPager);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.tutorial_button_freeuser) {
            // Saved before showNextScreen, which checks needShowTutorial again to choose the next
            // screen.
            AppPrefs.getInstance().markTutorialShown();
            activity.showNextScreen();
        }
    }

    public class TutorialPagerAdapter extends FragmentPagerAdapter {
        /**
         * iconRes, titleRes and descRes are parallel: position i takes element i of each. So page
         * 3 reuses page 0's privacy icon but has its own title and description.
         */
        private final int[] iconRes = {
                R.drawable.tutorial_icon_privacy,
                R.drawable.tutorial_icon_free,
                R.drawable.tutorial_icon_entertainment,
                R.drawable.tutorial_icon_privacy,
                R.drawable.tutorial_icon_restricted_site,
                R.drawable.tutorial_icon_incornitor
        };
        private final int[] titleRes = {
                R.string.tutorial_0_title_free,
                R.string.tutorial_1_title_free,
                R.string.tutorial_2_title_entertainment,
                R.string.tutorial_3_title_anonymity,
                R.string.tutorial_4_title_restricted,
                R.string.tutorial_5_title_incornitor,
        };
        private final int[] descRes = {
                R.string.tutorial_0_description_free,
                R.string.tutorial_1_description_free,
                R.string.tutorial_2_description_entertainment,
                R.string.tutorial_3_description_anonymity,
                R.string.tutorial_4_description_restricted,
                R.string.tutorial_5_description_incornitor,
        };

        TutorialPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // position runs from 0 to getCount() - 1, so it indexes all three arrays directly.
            return TutorialPageFragment.newInstance(position, iconRes[position],
                    titleRes[position], descRes[position]);
        }

        @Override
        public int getCount() {
            // Fixed at 6 to match the array lengths; a larger count would throw
            // ArrayIndexOutOfBoundsException in getItem.
            return 6;
        }
    }
}
