/*
 * Stand-in for the Facebook Audience Network SDK, an ad service that is not rebuilt here. A load
 * reports onAdLoaded on the main thread; show has nothing to show and reports the dismissal at
 * once. Each call is logged.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd implements Ad {

    private final String placementId;
    private AbstractAdListener listener;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AbstractAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        Log.i(AdView.TAG, "interstitial loadAd " + placementId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAdLoaded(InterstitialAd.this);
            }
        });
    }

    public void show() {
        Log.i(AdView.TAG, "interstitial show " + placementId);
        if (listener != null) listener.onInterstitialDismissed(this);
    }

    public void destroy() {
        Log.i(AdView.TAG, "interstitial destroy " + placementId);
    }
}
