package com.bririvik.downloadmanager;

import android.app.Activity;

import utils.StoreLauncher;

public class AppRater {

    /**
     * Opens this app's own page in the store.
     */
    public static void rateApp(Activity activity) {
        StoreLauncher.go(activity, activity.getPackageName());
    }
}
