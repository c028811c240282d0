/*
 * Watches for the install of the package each start intent names by polling the package manager
 * every five seconds on a main-thread handler, and reports the install through StatisticsReporter.
 * Each start adds one pending watch, and each install found removes one.
 */
package events;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import utils.AppInstallChecker;

/**
 * Started on an ad click: checks every few seconds whether the promoted app is installed, then
 * reports the install and stops.
 */
public class InstallAppService extends Service {

    /**
     * The first check also waits this long after the start command.
     */
    private static final long CHECK_INTERVAL_MS = 5000;

    private final Handler handler = new Handler();
    /**
     * Start commands whose package has not yet been found installed; touched only on the main
     * thread, so it needs no locking.
     */
    private int watching;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String platform = intent.getStringExtra("platform");
        final String packageName = intent.getStringExtra("package_name");
        final String countryCode = intent.getStringExtra("country_code");
        final String type = intent.getStringExtra("type");

        watching++;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!AppInstallChecker.appIsInstalled(InstallAppService.this, packageName)) {
                    // Reposts the same runnable, so a package that is never installed keeps
                    // polling until the service is destroyed.
                    handler.postDelayed(this, CHECK_INTERVAL_MS);
                    return;
                }
                new StatisticsReporter(InstallAppService.this).install(platform, packageName, countryCode, type);
                // Stops once every package it was started for is installed.
                if (--watching == 0) {
                    stopSelf();
                }
            }
        }, CHECK_INTERVAL_MS);
        // START_NOT_STICKY: the system does not recreate the service after its process is killed,
        // so pending watches end there.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Drops every queued poll so none runs after destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
