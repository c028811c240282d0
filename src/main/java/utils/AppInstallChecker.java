/*
 * Checks whether a package is installed by asking the package manager for it; any throwable,
 * including the not-found one, counts as false.
 */
package utils;

import android.content.Context;

public class AppInstallChecker {

    public static boolean appIsInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
}
