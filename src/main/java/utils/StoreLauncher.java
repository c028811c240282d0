package utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class StoreLauncher {

    /**
     * Opens the store page of the package, in the web store when no store app is there.
     */
    public static void go(Activity activity, String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            if (intent.resolveActivity(activity.getPackageManager()) == null) {
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            }
            activity.startActivity(intent);
        } catch (Throwable t) {
        }
    }
}
