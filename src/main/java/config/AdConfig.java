package config;

import com.evrarel.ads.EvraRel;

/**
 * Global settings and state of EvraRel, set by EvraRel.init and the show calls and read by the
 * ad screens.
 */
public class AdConfig {

    /**
     * Base URL of the ad server; icons, ads and statistics are fetched below it.
     */
    public static String serverUrl = "http://localhost:8080";

    public static String appId;
    public static String appKey;
    public static String appSecret;
    public static String applicationType;
    public static String countryCode;

    /**
     * Listener of the last show call.
     */
    public static EvraRel.CallbackResponse callback;

    /**
     * True when the last screen of that kind had no ad to show; handed to onClose.
     */
    public static boolean interstitialNoAd;
    public static boolean customInterstitialNoAd;
    public static boolean listNoAd;

    /**
     * dp margin and padding of the custom interstitial.
     */
    public static Integer customMargin;
    public static Integer customPadding;
}
