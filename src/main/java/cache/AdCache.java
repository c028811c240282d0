package cache;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import objects.AdObject;

/**
 * Ads loaded by AdLoader and the icons of all screens, kept for the life of the process.
 */
public class AdCache {

    public static List<AdObject> ads = new ArrayList<>();

    /**
     * Color style of the screens, null for the default one; EvraRel.THEME_COLOR_STYLE_BLACK gives
     * the dark colours.
     */
    public static String theme;

    /**
     * Drawable ids of the custom interstitial's background, set by the host app.
     */
    public static Integer portraitBackground;
    public static Integer landscapeBackground;

    private static final HashMap<String, Bitmap> bitmapHashMap = new HashMap<>();

    /**
     * Icon path to its bitmap.
     */
    public static HashMap<String, Bitmap> getBitmapHashMap() {
        return bitmapHashMap;
    }
}
