/*
 * Reads a colour resource through ContextCompat, which handles every API level.
 */
package utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;

public class ColorUtils {

    public static int getColor(Context context, int color) {
        return ContextCompat.getColor(context, color);
    }
}
