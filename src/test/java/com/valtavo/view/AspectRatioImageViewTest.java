/*
 * Checks that AspectRatioImageView sizes its wrap_content side from the fixed side and the
 * drawable's intrinsic width-to-height ratio, in both directions.
 */
package com.valtavo.view;

import android.view.View.MeasureSpec;
import android.view.ViewGroup.LayoutParams;

import com.net.vpn.southvpn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AspectRatioImageViewTest {

    @Test
    public void theWrappedSideFollowsTheDrawablesAspectRatio() {
        AspectRatioImageView view = new AspectRatioImageView(RuntimeEnvironment.getApplication(), null);
        view.setImageResource(R.drawable.tutorial_icon_privacy);
        int width = view.getDrawable().getIntrinsicWidth();
        int height = view.getDrawable().getIntrinsicHeight();

        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Width is exactly 1000 and height is unspecified, so height is 1000 * h / w in integer
        // math: for a 400 by 300 drawable that is 1000 * 300 / 400 = 750.
        view.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        assertEquals(1000, view.getMeasuredWidth());
        assertEquals(1000 * height / width, view.getMeasuredHeight());

        view.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        // Reverse case: height is exactly 900, so width is 900 * w / h, which is 1200 for a 400 by
        // 300 drawable.
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(900, MeasureSpec.EXACTLY));
        assertEquals(900 * width / height, view.getMeasuredWidth());
        assertEquals(900, view.getMeasuredHeight());
    }
}
