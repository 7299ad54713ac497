package com.selsalin.nextbus.utils;

import android.app.Activity;

import com.google.android.gms.ads.AdView;

/**
 * The ad banner of a screen; the AdView of stubs/ serves no ads.
 */
public class AdMobHelper {
    /**
     * Returns a new banner on each call, not yet placed in any layout.
     */
    public static AdView createAdView(Activity activity) {
        return new AdView(activity);
    }
}
