/*
 * Shows the loaded ads in a full-screen list, each re-tagged with ad type "4" and reported as an
 * impression on first creation. A tap runs install, which opens the store page at once. On a later
 * main-loop pass it reports the click and starts InstallAppService, unless the package's
 * InstallParams flag says a watch was already started. The back key, the close icon and an empty
 * cache all leave through close, which calls EvraRel.showList and finishes without animation.
 */
package activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.evrarel.ads.EvraRel;
import com.evrarel.ads.R;

import java.util.ArrayList;
import java.util.List;

import adapters.AdListAdapter;

import cache.AdCache;

import config.AdConfig;

import storage.InstallParams;

import utils.AppInstallChecker;
import utils.ColorUtils;
import utils.ServiceUtils;
import utils.StoreLauncher;

import events.InstallAppService;
import events.StatisticsReporter;

import objects.AdObject;

/**
 * All loaded ads in a list, marked with ad type "4"; it closes itself at once when there are no
 * ads.
 */
public class ListActivity extends AppCompatActivity {

    /**
     * Created only after the empty-cache check, so it stays null when the screen closes at once.
     * install runs only from row taps, and rows exist only once it is set.
     */
    private StatisticsReporter tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.gap_al);

            // setStatusBarColor exists from API 21 on; older devices keep the theme's status bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.BLACK);
            }

            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }

            ImageView ivClose = findViewById(R.id.ivClose);
            ListView lvAds = findViewById(R.id.lvAds);

            // A copy, so AdLoader later assigning a new list to AdCache.ads does not change the
            // rows; the AdObject instances are still the cached ones.
            List<AdObject> ads = new ArrayList<>(AdCache.ads);
            // Set before close can run, so the flag handed on when the screen closes matches this
            // list.
            AdConfig.listNoAd = ads.isEmpty();
            if (ads.isEmpty()) {
                close();
                return;
            }

            tracker = new StatisticsReporter(this);
            final AdListAdapter adapter = new AdListAdapter(this, R.layout.gap_al_item);
            for (AdObject ad : ads) {
                // The same instances sit in AdCache.ads, so they keep type "4" after this screen,
                // and the impression and any click from here report "4".
                ad.setAdType("4");
                adapter.add(ad);
                // Reported on the first creation only, as on the interstitials.
                if (savedInstanceState == null) {
                    tracker.impression(ad.getDeveloperId(), ad.getPlatform(), ad.getPackageName(), ad.getCountry(), ad.getAdType());
                }
            }
            lvAds.setAdapter(adapter);
            lvAds.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    install(adapter.getItem(position));
                }
            });

            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    close();
                }
            });

            // A null theme means the default style, so only the black style swaps the list
            // background and the close icon.
            if (AdCache.theme != null && AdCache.theme.equals(EvraRel.THEME_COLOR_STYLE_BLACK)) {
                lvAds.setBackgroundColor(ColorUtils.getColor(this, R.color.gap_black_1001));
                ivClose.setBackgroundResource(R.drawable.gap_scb);
                ivClose.setImageResource(R.mipmap.gap_ic_close_black);
            }
        } catch (Throwable t) {}
    }

    /**
     * Store page first; the click report and the install watch follow on the next loop pass.
     */
    private void install(final AdObject ad) {
        // new Handler() binds to this thread's looper, the main one here, so the posted work runs
        // after StoreLauncher.go below has started the store activity.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                tracker.click(ad.getDeveloperId(), ad.getPlatform(), ad.getPackageName(), ad.getCountry(), ad.getAdType());

                InstallParams installParams = new InstallParams(getApplicationContext());
                boolean isInstalled = AppInstallChecker.appIsInstalled(getApplicationContext(), ad.getPackageName());
                boolean isServiceRunning = ServiceUtils.isMyServiceRunning(getApplicationContext(), InstallAppService.class);
                // Clears a stale flag: when it is set but the app is not installed and no watch
                // service runs, the earlier watch ended without an install. Example: flag true,
                // not installed and service stopped gives false, so the block below starts a new
                // watch. If the app is installed, the flag stays true and nothing starts.
                if (installParams.getPackageService(ad.getPackageName()) && !isInstalled && !isServiceRunning) {
                    installParams.setPackageService(ad.getPackageName(), false);
                }

                if (!installParams.getPackageService(ad.getPackageName())) {
                    installParams.setPackageService(ad.getPackageName(), true);
                    // These extra keys match the ones InstallAppService.onStartCommand reads.
                    Intent intent = new Intent(ListActivity.this, InstallAppService.class);
                    intent.putExtra("platform", ad.getPlatform());
                    intent.putExtra("package_name", ad.getPackageName());
                    intent.putExtra("country_code", ad.getCountry());
                    intent.putExtra("type", ad.getAdType());
                    startService(intent);
                }
            }
        });
        StoreLauncher.go(this, ad.getPackageName());
    }

    @Override
    public void onBackPressed() {
        close();
    }

    /**
     * Both showList calls pass null; the two-argument one is used only when a listener is
     * registered.
     */
    private void close() {
        if (AdConfig.callback != null) {
            EvraRel.showList(null, null);
        } else {
            EvraRel.showList(null);
        }
        finish();
        // Called right after finish so the screen leaves with no exit animation.
        overridePendingTransition(0, 0);
    }
}
