/*
 * Stand-in for the Appnext SDK, an ad service that is not rebuilt here: a load marks the ad as
 * loaded, show has nothing to show; each call is logged.
 */
package com.appnext.ads.interstitial;

import android.content.Context;
import android.util.Log;

import com.appnext.base.Appnext;

public class Interstitial {

    private final String placementId;
    private boolean loaded;

    public Interstitial(Context context, String placementId, InterstitialConfig config) {
        this.placementId = placementId;
        Log.i(Appnext.TAG, "interstitial " + placementId + " " + config);
    }

    public void loadAd() {
        loaded = true;
        Log.i(Appnext.TAG, "loadAd " + placementId);
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void showAd() {
        Log.i(Appnext.TAG, "showAd " + placementId);
    }

    public void destroy() {
        loaded = false;
        Log.i(Appnext.TAG, "destroy " + placementId);
    }
}
