package com.mivorio.dev759040.app897597;

import android.app.Activity;
import android.widget.LinearLayout;

import adnetwork.PlaceholderAdView;

public final class AdHelper {
    private AdHelper() {
    }

    public static void loadAd(Activity activity, LinearLayout container) {
        loadAd(activity, container, AdSettings.Placement.CONTENT);
    }

    /**
     * Puts the ad network's banner into the container, in place of any earlier one.
     */
    public static void loadAd(Activity activity, LinearLayout container, AdSettings.Placement placement) {
        container.removeAllViews();
        container.addView(new PlaceholderAdView(activity));
    }
}
