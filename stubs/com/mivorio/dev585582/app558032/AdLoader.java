/*
 * STAND-IN for the ad network, which is not part of this build. It serves no ad: it leaves the ad
 * layout empty and hides it.
 */
package com.mivorio.dev585582.app558032;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.mivorio.dev585582.app558032.ads.AdPlacement;

public final class AdLoader
{
    public static void loadAd(Activity activity, LinearLayout layout)
    {
        loadAd(activity, layout, null);
    }

    public static void loadAd(Activity activity, LinearLayout layout, AdPlacement placement)
    {
        layout.removeAllViews();
        layout.setVisibility(View.GONE);
    }
}
