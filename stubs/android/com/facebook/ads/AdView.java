/*
 * Stand-in for the Facebook Audience Network SDK, an ad service that is not rebuilt here: a View
 * the banner container can hold, with no ad in it; loads and destroys are only logged.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class AdView extends View implements Ad {

    static final String TAG = "FacebookAds";

    private final String placementId;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        setMinimumHeight((int) (adSize.getHeight() * context.getResources().getDisplayMetrics().density));
    }

    public void loadAd() {
        Log.i(TAG, "banner loadAd " + placementId);
    }

    public void destroy() {
        Log.i(TAG, "banner destroy " + placementId);
    }
}
