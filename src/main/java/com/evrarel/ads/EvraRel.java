/*
 * Opens the EvraRel ad screens and keeps their settings in static fields of AdConfig. init stores
 * the credentials and application type, picks a country code through InstallParams and passes
 * everything to AdLoader. The show methods start InterstitialActivity, InterstitialCustomActivity
 * or ListActivity, and the callback variants write AdConfig.callback, so a later call replaces the
 * listener of an earlier one. showRandomAd cycles through the three screens using a counter saved
 * by InstallParams. bannerDirectToStore takes one ad from AdRepository, opens its store page, then
 * reports a click and may start InstallAppService.
 */
package com.evrarel.ads;

import activities.InterstitialActivity;
import activities.InterstitialCustomActivity;
import activities.ListActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import config.AdConfig;

import loader.AdLoader;

import utils.AdRepository;
import utils.AppInstallChecker;
import utils.CountryUtils;
import utils.StoreLauncher;
import utils.ServiceUtils;

import storage.InstallParams;

import events.InstallAppService;
import events.StatisticsReporter;

import objects.AdObject;

/**
 * Entry point for EvraRel ads. All state lives in static fields of AdConfig, so only one callback
 * and one pair of custom margins are live at a time.
 */
public class EvraRel {

    /**
     * Maturity Filtering API
     */

    public static final String MATURITY_LOW = "0";
    public static final String MATURITY_MEDIUM = "1";
    public static final String MATURITY_HIGH = "2";

    /**
     * Load Ad mode.
     */

    public static final String APPLICATION = "1";
    /**
     * APPLICATION is the value AdsManager.init passes as the application type.
     */
    public static final String GAME = "2";
    public static final String NO_FILTER = "0";

    /**
     * Color style Theme.
     */

    public static final String THEME_COLOR_STYLE_BLACK = "0";
    public static final String THEME_COLOR_STYLE_WHITE = "1";

    /**
     * Init EvraRel AppId
     * @param activity
     * @param appId
     * @param key
     * @param secret
     * @param applicationType
     *      APPLICATION
     *      GAME
     */

    public static void init(Activity activity, String appId, String key, String secret, String applicationType) {
        // The AdConfig fields are written before the null defaults below, so a null key or secret
        // stays null in AdConfig while load receives "0".
        AdConfig.appId = appId;
        AdConfig.appKey = key;
        AdConfig.appSecret = secret;
        AdConfig.applicationType = applicationType;
        if (key == null) key = "0";
        if (secret == null) secret = "0";
        load(activity, appId, key, secret);
    }

    /**
     * Resolves the country code and loads the ads.
     * @param activity
     * @param appId
     * @param key
     * @param secret
     */

    private static void load(Activity activity, String appId, String key, String secret) {
        InstallParams params = new InstallParams(activity);
        String countryCode;
        // When data collection is granted, the country is looked up again and saved for later
        // runs; otherwise the value saved by an earlier run is reused.
        if (params.grantedCollectData()) {
            countryCode = CountryUtils.getCountryCode(activity);
            params.setCountry(countryCode);
        } else {
            countryCode = params.getCountry();
        }
        AdConfig.countryCode = countryCode;
        // AdConfig.countryCode is set before the loader is called, so code that reads AdConfig
        // sees the same code that was passed to AdLoader.
        AdLoader.get(activity, countryCode, appId, key, secret);
    }

    /**
     * Show Interstitial mode.
     * @param activity
     */

    public static void showInterstitial(Activity activity) {
        if (activity != null) {
            Intent in = new Intent(activity, InterstitialActivity.class);
            activity.startActivity(in);
            // Passing 0 for both animations opens the interstitial with no transition; only the
            // two showInterstitial methods do this, and the custom and list screens use the
            // default animation.
            activity.overridePendingTransition(0, 0);
        }
    }

    /**
     * Show Interstitial mode with listener interface.
     * @param activity
     * @param callback
     */

    public static void showInterstitial(Activity activity, CallbackResponse callback) {
        if (activity != null) {
            // The callback is stored before the screen starts, and passing null clears any
            // listener from an earlier call.
            AdConfig.callback = callback;
            Intent in = new Intent(activity, InterstitialActivity.class);
            activity.startActivity(in);
            activity.overridePendingTransition(0, 0);
        } else {
            // With a null activity, the passed callback is not stored. Any callback left from an
            // earlier call gets AdConfig.interstitialNoAd.
            if (AdConfig.callback != null) {
                AdConfig.callback.onClose(AdConfig.interstitialNoAd);
            }
        }
    }

    /**
     * Show CustomInterstitial mode.
     * @param activity
     * @param dpMarginOcrCtaBtns dp margin
     * @param dpPadding dp padding
     *      AdConfig.customMargin & AdConfig.customPadding global access public.
     */

    public static void showCustomInterstitial(Activity activity, Integer dpMarginOcrCtaBtns, Integer dpPadding) {
        if (activity != null) {
            AdConfig.customMargin = dpMarginOcrCtaBtns;
            // Margin and padding are stored as given, including null, and stay in AdConfig for
            // later custom screens until overwritten.
            AdConfig.customPadding = dpPadding;

            Intent in = new Intent(activity, InterstitialCustomActivity.class);
            activity.startActivity(in);
        }
    }

    /**
     *  Show CustomInterstitial mode with listener interface.
     * @param activity
     * @param dpMarginOcrCtaBtns dp margin
     * @param dpPadding dp padding
     *      AdConfig.customMargin & AdConfig.customPadding global access public.
     * @param callback
     */

    public static void showCustomInterstitial(Activity activity, Integer dpMarginOcrCtaBtns, Integer dpPadding, CallbackResponse callback) {
        if (activity != null) {
            AdConfig.callback = callback;
            AdConfig.customMargin = dpMarginOcrCtaBtns;
            AdConfig.customPadding = dpPadding;

            Intent in = new Intent(activity, InterstitialCustomActivity.class);
            activity.startActivity(in);
        } else {
            // Same null-activity path as showInterstitial, but the earlier listener gets the
            // custom screen's no-ad flag.
            if (AdConfig.callback != null) {
                AdConfig.callback.onClose(AdConfig.customInterstitialNoAd);
            }
        }
    }

    /**
     * Show List mode.
     * @param activity
     */

    public static void showList(Activity activity) {
        if (activity != null) {
            Intent in = new Intent(activity, ListActivity.class);
            activity.startActivity(in);
        }
    }

    /**
     * Show List mode with listener interface.
     * @param activity
     * @param callback
     */

    public static void showList(Activity activity, CallbackResponse callback) {
        if (activity != null) {
            AdConfig.callback = callback;
            Intent in = new Intent(activity, ListActivity.class);
            activity.startActivity(in);
        } else {
            if (AdConfig.callback != null) {
                // With a null activity, the listener from an earlier call gets the list screen's
                // no-ad flag.
                AdConfig.callback.onClose(AdConfig.listNoAd);
            }
        }
    }

    /**
     * The store page is opened first: the Runnable is posted to the current thread's Handler, so
     * it runs only after this method returns, which is after StoreLauncher.go has been called.
     */
    public static void bannerDirectToStore(Activity activity){
        if (activity != null) {
            AdObject adObject = AdRepository.getAd(activity);
            if (adObject != null) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The type is set to "3" before anything reads it, so both the click
                        // report and the service extras carry it.
                        adObject.setAdType("3");
                        StatisticsReporter statisticsReporter =
                                new StatisticsReporter(activity);
                        statisticsReporter.click(adObject.getDeveloperId(),
                                adObject.getPlatform(),
                                adObject.getPackageName(),
                                adObject.getCountry(),
                                adObject.getAdType());

                        InstallParams params = new InstallParams(activity);
                        final boolean appInstalled = AppInstallChecker.
                                appIsInstalled(activity, adObject.getPackageName());
                        final boolean serviceRunning = ServiceUtils.isMyServiceRunning(activity,
                                InstallAppService.class);
                        // Clears a stale mark. Example: the package is marked, the app is not
                        // installed and the service is not running, so the mark is set to false
                        // and the block below can start the service again.
                        if (params.getPackageService(adObject.getPackageName()) &&
                                !appInstalled && !serviceRunning) {
                            params.setPackageService(adObject.getPackageName(), false);
                        }

                        // The mark is set to true before the service is requested, so a second tap
                        // while it is still true starts nothing.
                        if (!params.getPackageService(adObject.getPackageName())) {
                            params.setPackageService(adObject.getPackageName(), true);
                            Intent intent = new Intent(activity, InstallAppService.class);
                            intent.putExtra("platform", adObject.getPlatform());
                            intent.putExtra("package_name", adObject.getPackageName());
                            intent.putExtra("country_code", adObject.getCountry());
                            intent.putExtra("type", adObject.getAdType());
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                                activity.startService(intent);
                            }
                        }
                    }
                });
                // Runs before the posted statistics and service work, for the reason given above.
                StoreLauncher.go(activity, adObject.getPackageName());
            }
        }
    }

    /**
     * Rotates through the ad types.
     * @param activity
     */

    public static void showRandomAd(Activity activity, Integer dpMarginOcrCtaBtns, Integer dpPadding) {
        // The counter is kept by InstallParams, so the rotation carries on across calls. Example:
        // stored 2 shows the custom screen and saves 3; the next call sees 3 > 2, saves 0, shows
        // the interstitial and saves 1.
        InstallParams params = new InstallParams(activity);
        if (params.getAdType() > 2) {
            params.saveAdType(0);
        }
        switch (params.getAdType()) {
            case 0:
                if (activity != null) {
                    Intent in0 = new Intent(activity, InterstitialActivity.class);
                    activity.startActivity(in0);
                }
                break;
            case 1:
                if (activity != null) {
                    Intent in1 = new Intent(activity, ListActivity.class);
                    activity.startActivity(in1);
                }
                break;
            case 2:
                if (activity != null) {
                    AdConfig.customMargin = dpMarginOcrCtaBtns;
                    AdConfig.customPadding = dpPadding;
                    Intent in2 = new Intent(activity, InterstitialCustomActivity.class);
                    activity.startActivity(in2);
                }
                break;
            // Because values above 2 are reset first, this case is reached only for a counter
            // below 0, which shows the plain interstitial.
            default:
                if (activity != null) {
                    Intent in = new Intent(activity, InterstitialActivity.class);
                    activity.startActivity(in);
                }
                break;
        }
        // The counter moves up whether or not the switch started a screen.
        params.saveAdType(params.getAdType() + 1);
    }

    /**
     * Rotates through the ad types, with listener interface.
     * @param activity
     * @param dpMarginOcrCtaBtns dp margin
     * @param dpPadding dp padding
     *      AdConfig.customMargin & AdConfig.customPadding global access public.
     * @param callback
     */

    public static void showRandomAd(Activity activity, Integer dpMarginOcrCtaBtns, Integer dpPadding, CallbackResponse callback) {
        // Same rotation as above. Each case stores the callback only when it starts a screen. With
        // a null activity, the earlier listener gets the no-ad flag of the screen whose turn it
        // was.
        InstallParams params = new InstallParams(activity);
        if (params.getAdType() > 2) {
            params.saveAdType(0);
        }
        switch (params.getAdType()) {
            case 0:
                if (activity != null) {
                    AdConfig.callback = callback;
                    Intent in = new Intent(activity, InterstitialActivity.class);
                    activity.startActivity(in);
                } else {
                    if (AdConfig.callback != null) {
                        AdConfig.callback.onClose(AdConfig.interstitialNoAd);
                    }
                }
                break;
            case 1:
                if (activity != null) {
                    AdConfig.callback = callback;
                    Intent in = new Intent(activity, ListActivity.class);
                    activity.startActivity(in);
                } else {
                    if (AdConfig.callback != null) {
                        AdConfig.callback.onClose(AdConfig.listNoAd);
                    }
                }
                break;
            case 2:
                if (activity != null) {
                    AdConfig.callback = callback;
                    AdConfig.customMargin = dpMarginOcrCtaBtns;
                    AdConfig.customPadding = dpPadding;
                    Intent in = new Intent(activity, InterstitialCustomActivity.class);
                    activity.startActivity(in);
                } else {
                    if (AdConfig.callback != null) {
                        AdConfig.callback.onClose(AdConfig.customInterstitialNoAd);
                    }
                }
                break;
            default:
                if (activity != null) {
                    AdConfig.callback = callback;
                    Intent in = new Intent(activity, InterstitialActivity.class);
                    activity.startActivity(in);
                } else {
                    if (AdConfig.callback != null) {
                        AdConfig.callback.onClose(AdConfig.interstitialNoAd);
                    }
                }
                break;
        }
        params.saveAdType(params.getAdType() + 1);
    }

    /**
     * Listener Interface.
     */

    public interface CallbackResponse {
        /**
         * AdsManager treats noAd == true as the signal to try a loaded Appnext ad. The
         * null-activity paths pass the AdConfig no-ad flag of the screen that was not shown.
         */
        void onClose(boolean noAd);
    }

}
