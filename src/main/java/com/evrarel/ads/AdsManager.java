package com.evrarel.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.LinearLayout;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.ads.interstitial.InterstitialConfig;
import com.appnext.base.Appnext;
import com.facebook.ads.Ad;

/**
 * Static holder for the ad objects, shared across calls. Every public method catches any
 * Throwable, so an ad SDK failure never reaches the host app.
 */
public class AdsManager {

    /**
     * Appnext Resources.
     */

    private static Interstitial appnextInterstitialAd = null;

    /**
     * Facebook Resources.
     */

    private static final String FACEBOOK_DEBUG_ID = "";//Facebook debug device id.
    private static final boolean FACEBOOK_DEBUG_ADS = false;//Set Debug ads status.

    /**
     * Facebook loaders kept as globals.
     */

    @SuppressLint("StaticFieldLeak")
    private static com.facebook.ads.AdView facebookBannerAd = null;
    /**
     * The lint warning is suppressed because these static fields hold objects built from an
     * Activity. They stay reachable until onDestroy or facebookStartActivityAdOnDestroy clears
     * them.
     */
    @SuppressLint("StaticFieldLeak")
    private static com.facebook.ads.InterstitialAd facebookOnStartActivityAd = null;
    @SuppressLint("StaticFieldLeak")
    private static com.facebook.ads.InterstitialAd facebookOnBackPressedAd = null;

    /**
     * Init function which sets up Appnext, EvraRel and the Facebook banner.
     * @param activity
     * @param bannerContainer
     * @param appId
     * @param appKey
     * @param appSecret
     * @param interstitialId
     * @param facebookId
     */

    public static void init(Activity activity, LinearLayout bannerContainer, String appId, String appKey, String appSecret, String interstitialId, String facebookId, boolean showSplash) {
        // One try covers the whole setup. A throw part way through skips every later step: if
        // Appnext setup fails, EvraRel is never initialised and no banner or splash is shown.
        try {
            // With a null activity nothing is set up and appnextInterstitialAd keeps its old value,
            // so showOnLaunchAd falls back to EvraRel.
            if (activity != null) {
                /**
                 * Appnext Interstitial Load, Config and Init.
                 */

                Appnext.init(activity);
                InterstitialConfig interstitialConfig = new InterstitialConfig();
                interstitialConfig.setOrientation("automatic");
                interstitialConfig.setCreativeType("static");
                interstitialConfig.setBackButtonCanClose(true);
                interstitialConfig.setAutoPlay(true);
                interstitialConfig.setMute(false);

                // Calling init again replaces the previous instance without destroying it. Only
                // the latest instance is shown or destroyed later.
                appnextInterstitialAd = new Interstitial(activity, interstitialId, interstitialConfig);
                // Loading starts here so the ad may be ready by the time the splash delay ends and
                // showOnLaunchAd checks isAdLoaded.
                appnextInterstitialAd.loadAd();

                /**
                 * EvraRel - myAds Interstitials Load.
                 */

                EvraRel.init(activity, appId, appKey, appSecret, EvraRel.APPLICATION);

                /**
                 * Facebook Banner Load.
                 */

                if (bannerContainer != null) {
                    // The banner is added to the container before it loads, so it fills its slot
                    // in place once loading completes.
                    facebookBannerAd = new com.facebook.ads.AdView(activity, facebookId, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
                    bannerContainer.addView(facebookBannerAd);
                    LoadBannerTask loadBannerTask = new LoadBannerTask();
                    // On the serial executor, queued banner loads run one at a time, behind any
                    // other task already on that executor.
                    loadBannerTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                }

                /**
                 * Show SplashActivity.
                 */

                if (showSplash) {
                    try {
                        Intent splashIntent = new Intent(activity, SplashActivity.class);
                        // Launch is skipped when no activity resolves for SplashActivity, so the
                        // app keeps running without a splash.
                        if (splashIntent.resolveActivity(activity.getPackageManager()) != null) {
                            activity.startActivity(splashIntent);
                        }
                    } catch (Throwable throwable) {
                    }
                }
            }
        } catch (Throwable throwable) {
        }
    }

    /**
     * Show Onlaunch Ad, go to EvraRel if Appnext is not ready.
     * @param activity
     */

    public static void showOnLaunchAd(Activity activity) {
        // Shows Appnext when it has loaded, otherwise EvraRel. The calling activity is finished
        // in both cases, so the caller should be a throwaway screen such as the splash.
        try {
            if (activity != null) {
                if (appnextInterstitialAd != null && appnextInterstitialAd.isAdLoaded()) {
                    //Show Appnext.
                    appnextInterstitialAd.showAd();
                } else {
                    //Show EvraRel.
                    EvraRel.showInterstitial(activity);
                }
                // Runs right after the ad is started, without waiting for it to close.
                activity.finish();//Close the calling activity.
            }
        } catch (Throwable throwable) {
        }
    }

    /**
     * Show onStartActivityAd, Connect with Facebook placement ad unit.
     * @param activity
     * @param facebookId
     */

    public static void showOnStartActivityAd(Activity activity, String facebookId) {
        // Loading and showing are chained: the ad appears when the load finishes, not at call
        // time, and nothing appears if loading fails. Each call destroys and replaces the static
        // field, and the listeners read the field rather than their own ad.
        try {
            if (activity != null) {
                facebookStartActivityAdOnDestroy();
                facebookOnStartActivityAd = new com.facebook.ads.InterstitialAd(activity, facebookId);
                facebookOnStartActivityAd.setAdListener(new com.facebook.ads.AbstractAdListener() {
                    @Override
                    public void onAdLoaded(com.facebook.ads.Ad ad) {
                        super.onAdLoaded(ad);
                        try {
                            // The field may have been cleared by facebookStartActivityAdOnDestroy
                            // before the load finished.
                            if (facebookOnStartActivityAd != null) {
                                facebookOnStartActivityAd.show();
                            }
                        } catch (Throwable throwable) {
                        }
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        super.onInterstitialDismissed(ad);
                        try {
                            if (facebookOnStartActivityAd != null) {
                                // After dismissal the object is destroyed but the field still
                                // points to it. A later facebookStartActivityAdOnDestroy destroys
                                // it again and then clears the field.
                                facebookOnStartActivityAd.destroy();
                            }
                        } catch (Throwable throwable) {
                        }
                    }
                });

                facebookOnStartActivityAd.loadAd();
            }
        } catch (Throwable throwable) {
        }
    }

    /**
     * Show onBanner Ad, EvraRel first, then Appnext when the callback reports true.
     * @param activity
     */
    public static void showBannerAd(Activity activity) {
        // Shows the EvraRel interstitial first. When it closes, Appnext follows only if the
        // callback reports true and an Appnext ad is loaded.
        if (activity != null) {
            try {
                EvraRel.showInterstitial(activity, new EvraRel.CallbackResponse() {
                    @Override
                    public void onClose(boolean noAd) {
                        try {
                            if (noAd && appnextInterstitialAd != null && appnextInterstitialAd.isAdLoaded()) {
                                appnextInterstitialAd.showAd();
                            }
                        } catch (Throwable throwable) {
                        }
                    }
                });
            } catch (Throwable throwable) {
            }
        }
    }

    /**
     * Show onRestart Ad, EvraRel first, then Appnext when the callback reports true.
     * @param activity
     */
    public static void showOnRestartAd(Activity activity) {
        // Same flow as showBannerAd.
        if (activity != null) {
            try {
                EvraRel.showInterstitial(activity, new EvraRel.CallbackResponse() {
                    @Override
                    public void onClose(boolean noAd) {
                        try {
                            if (noAd && appnextInterstitialAd != null && appnextInterstitialAd.isAdLoaded()) {
                                appnextInterstitialAd.showAd();
                            }
                        } catch (Throwable throwable) {
                        }
                    }
                });
            } catch (Throwable throwable) {
            }
        }
    }

    /**
     * Show onBackPressed Ad, Connect with Facebook placement ad unit.
     * @param activity
     * @param facebookId
     */

    public static void showOnBackPressedAd(Activity activity, String facebookId) {
        // Same load-then-show chain as showOnStartActivityAd, but the activity is finished right
        // after loading starts. The ad therefore appears after the calling screen is gone.
        try {
            if (activity != null) {
                facebookOnBackPressedAd = new com.facebook.ads.InterstitialAd(activity, facebookId);
                facebookOnBackPressedAd.setAdListener(new com.facebook.ads.AbstractAdListener() {
                    @Override
                    public void onAdLoaded(com.facebook.ads.Ad ad) {
                        super.onAdLoaded(ad);
                        try {
                            if (facebookOnBackPressedAd != null) {
                                facebookOnBackPressedAd.show();
                            }
                        } catch (Throwable throwable) {
                        }
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        super.onInterstitialDismissed(ad);
                        try {
                            if (facebookOnBackPressedAd != null) {
                                facebookOnBackPressedAd.destroy();
                            }
                        } catch (Throwable throwable) {
                        }
                    }
                });

                facebookOnBackPressedAd.loadAd();
                activity.finish();
            }
        } catch (Throwable throwable) {
        }
    }

    /**
     * Releases the Appnext, banner and back-pressed ads. The start-activity ad is released
     * separately by facebookStartActivityAdOnDestroy. Once appnextInterstitialAd is cleared, later
     * launch calls fall back to EvraRel.
     */
    public static void onDestroy(){
        try {
            if (appnextInterstitialAd != null) {
                appnextInterstitialAd.destroy();
                appnextInterstitialAd = null;
            }

            if (facebookBannerAd != null) {
                facebookBannerAd.destroy();
                facebookBannerAd = null;
            }

            if (facebookOnBackPressedAd != null) {
                facebookOnBackPressedAd.destroy();
                facebookOnBackPressedAd = null;
            }
        }catch (Throwable throwable){
        }
    }

    /**
     * Pair with showOnStartActivityAd. Clearing the field turns a later onAdLoaded for that ad
     * into a no-op.
     */
    public static void facebookStartActivityAdOnDestroy(){
        try {
            if (facebookOnStartActivityAd != null) {
                facebookOnStartActivityAd.destroy();
                facebookOnStartActivityAd = null;
            }
        }catch (Throwable throwable){
        }
    }


    /**
     * Loads the Facebook banner in a background task.
     */

    private static class LoadBannerTask extends AsyncTask<Void, Void, Void> {

        /**
         * Loads off the main thread. The field may already be null if onDestroy ran before the
         * task started.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                if (facebookBannerAd != null) {
                    facebookBannerAd.loadAd();
                }
            } catch (Throwable throwable) {
            }
            return null;
        }
    }

}
