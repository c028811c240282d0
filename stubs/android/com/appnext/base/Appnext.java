/*
 * Stand-in for the Appnext SDK, an ad service that is not rebuilt here: only the members the app
 * calls.
 */
package com.appnext.base;

import android.content.Context;
import android.util.Log;

public class Appnext {

    public static final String TAG = "Appnext";

    public static void init(Context context) {
        Log.i(TAG, "init " + context.getPackageName());
    }
}
