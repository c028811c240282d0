/*
 * Brings the app up under Robolectric against a local AdServer and prints the launch intent, the
 * ids of the first screen's views, the next activity started and the ads that reach AdCache.
 * serverUrl must be set before the activity is built, because loading reads it at call time.
 */
package com.bririvik.downloadmanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import adserver.AdServer;
import cache.AdCache;
import config.AdConfig;
import objects.AdObject;

/**
 * Starts the app in its host here, Robolectric: the ad server stand-in on a free port, a system
 * Downloads screen, then the launcher activity as Android starts it. Not one of the tests; run it
 * with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        // Port 0 lets the server pick a free port, read back with getPort.
        AdServer server = new AdServer(0, AdServer.ADS);
        AdConfig.serverUrl = "http://localhost:" + server.getPort();

        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        // A Downloads activity answering ACTION_VIEW_DOWNLOADS is registered so the app's launch
        // finds a handler for it.
        ComponentName downloads = new ComponentName("com.android.providers.downloads.ui", "DownloadList");
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_VIEW_DOWNLOADS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(packageManager).addActivityIfNotPresent(downloads);
        shadowOf(packageManager).addIntentFilterForActivity(downloads, filter);

        // Taken from the package manager, so the activity built is whatever the manifest declares
        // as the launcher.
        Intent launch = packageManager.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        System.out.println("launching " + launch);
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // The content frame's first child is the layout root, and each of its children is printed
        // by resource entry name.
        ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        StringBuilder views = new StringBuilder(activity.getClass().getName() + " shows");
        for (int i = 0; i < layout.getChildCount(); i++) {
            views.append(' ').append(activity.getResources().getResourceEntryName(layout.getChildAt(i).getId()));
        }
        System.out.println(views);
        System.out.println("started: " + shadowOf(activity).getNextStartedActivity());

        // Up to 500 rounds of idling the main looper plus a 10 ms sleep, about five seconds,
        // waiting for the Volley response to fill AdCache.ads. Idling runs the delivery posted to
        // the main thread. If no ads arrive, the loop ends and nothing is printed.
        for (int i = 0; i < 500 && AdCache.ads.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        for (AdObject ad : AdCache.ads) {
            System.out.println("ad loaded: " + ad.getName() + " (" + ad.getPackageName() + ")");
        }
        server.stop();
    }
}
