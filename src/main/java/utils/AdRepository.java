package utils;

import android.content.Context;
import android.util.DisplayMetrics;

import java.util.List;

import cache.AdCache;
import config.AdConfig;
import objects.AdObject;

/**
 * Hands out the loaded ads in turn.
 */
public class AdRepository {

    private static int next;

    /**
     * The next loaded ad whose app is not installed, null when there is none.
     */
    public static AdObject getAd(Context context) {
        List<AdObject> ads = AdCache.ads;
        for (int i = 0; i < ads.size(); i++) {
            int index = (next + i) % ads.size();
            AdObject ad = ads.get(index);
            if (!AppInstallChecker.appIsInstalled(context, ad.getPackageName())) {
                next = index + 1;
                return ad;
            }
        }
        return null;
    }

    /**
     * Base URL of the icons in the quality for this screen; an icon path is appended to it.
     */
    public static String getUrlAdQuality(Context context) {
        int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        return AdConfig.serverUrl + "/icons/" + (densityDpi >= DisplayMetrics.DENSITY_XHIGH ? "hd" : "sd");
    }
}
