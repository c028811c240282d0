/*
 * Shows one full-screen interstitial ad, with its icon, name, description, a close button, an info
 * button and an install area, and records an impression and clicks for it. onCreate takes the ad
 * from the saved state on recreation, or from AdRepository on a first launch. If no ad is
 * available, it sets the shared no-ad flag in AdConfig and closes at once. A tap on the install
 * area opens the store, then on a later main-thread turn reports the click and may start
 * InstallAppService for the package. The per-package flag in InstallParams keeps repeated taps
 * from starting that service again. Every exit goes through close(), which calls EvraRel and
 * finishes without an animation.
 */
package activities;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrarel.ads.EvraRel;
import com.evrarel.ads.R;

import cache.AdCache;

import config.AdConfig;

import storage.InstallParams;

import dialogs.AlertDialogPrivacy;

import utils.AdRepository;
import utils.AppInstallChecker;
import utils.ColorUtils;
import utils.ServiceUtils;
import utils.StoreLauncher;

import events.InstallAppService;
import events.StatisticsReporter;

import net.ImmediateImageRequest;

import objects.AdObject;

public class InterstitialActivity extends AppCompatActivity {

    /**
     * Kept as a field so the anonymous image response listener can set the icon once it has been
     * downloaded.
     */
    private ImageView iconHd;
    /**
     * Set to this activity only when an ad is present, and later passed to StoreLauncher from
     * inside a click listener.
     */
    private Activity hostActivity;
    private AdObject ad;
    /**
     * Created only in the branch where an ad exists, so the click and impression calls below never
     * see it unset.
     */
    private StatisticsReporter tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.gap_ai);

            // Window.setStatusBarColor exists only from API 21, so older devices keep their
            // default status bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.BLACK);
            }

            // Both the support and the framework action bar are checked, because which one exists
            // depends on the theme the activity runs with.
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }

            if (getActionBar() != null) {
                getActionBar().hide();
            }

            // On recreation, such as after rotation, the same ad is read back from the key written
            // in onSaveInstanceState instead of fetching a possibly different one.
            if (savedInstanceState != null) {
                ad = savedInstanceState.getParcelable("ad_object");
            } else {
                ad = AdRepository.getAd(this);
            }

            ImageView ivClose = findViewById(R.id.ivClose);
            ImageView ivInfo = findViewById(R.id.ivInfo);
            TextView tvAppTitle = findViewById(R.id.tvAppTitle);
            TextView tvDescription = findViewById(R.id.tvDescription);
            LinearLayout llClickInstall = findViewById(R.id.llClickInstall);

            if (ad != null) {
                hostActivity = this;
                // This static flag is shared with other code through AdConfig: false here means an
                // ad was shown, and the else branch below sets it to true.
                AdConfig.interstitialNoAd = false;
                tracker = new StatisticsReporter(this);

                // This type value is carried into every tracker call and into the install service
                // extras, so reports can be told apart from the custom interstitial, which uses
                // "2".
                ad.setAdType("1");
                // The in-memory map is keyed by the icon path, so a hit skips the network
                // entirely.
                final Bitmap bitmap = AdCache.getBitmapHashMap().get(ad.getIcon());
                iconHd = findViewById(R.id.ivIconHd);

                if (iconHd != null) {
                    if (bitmap == null) {
                        // The full address is the quality-dependent prefix from AdRepository
                        // followed by the ad's icon path.
                        String finalUrl = AdRepository.getUrlAdQuality(this) + ad.getIcon();
                        new ImmediateImageRequest(this, finalUrl, new Response.Listener<Bitmap>() {
                                @Override
                                public void onResponse(Bitmap bitmap) {
                                    // On success the bitmap is shown, saved through InstallParams
                                    // and put in the memory map, so the next interstitial for this
                                    // icon takes the cached branch.
                                    iconHd.setImageBitmap(bitmap);
                                    InstallParams installParams = new InstallParams(getApplicationContext());
                                    installParams.putBitmap(ad.getIcon(), bitmap);
                                    AdCache.getBitmapHashMap().put(ad.getIcon(), bitmap);
                                }
                            },
                            0,
                            0,
                            ImageView.ScaleType.CENTER_INSIDE,
                            Bitmap.Config.RGB_565,
                            new Response.ErrorListener() {
                                // A failed download is ignored, so the icon keeps whatever the
                                // layout set.
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                }
                            }
                        );
                    } else {
                        iconHd.setImageBitmap(bitmap);
                    }
                }

                if (ivClose != null) {
                    ivClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            close();
                        }
                    });
                }

                if (tvAppTitle != null) {
                    tvAppTitle.setText(ad.getName());
                }

                if (tvDescription != null) {
                    tvDescription.setText(ad.getDescription());
                }

                if (llClickInstall != null) {
                    llClickInstall.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The posted runnable runs on a later turn of this thread's queue,
                            // after StoreLauncher.go below has already returned, so the store
                            // opens first and the click report follows.
                            Handler handler = new Handler();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    tracker.click(ad.getDeveloperId(),
                                            ad.getPlatform(),
                                            ad.getPackageName(),
                                            ad.getCountry(),
                                            ad.getAdType());

                                    InstallParams installParams = new InstallParams(getApplicationContext());
                                    boolean isInstalled = AppInstallChecker.appIsInstalled(getApplicationContext(), ad.getPackageName());
                                    boolean isServiceRunning = ServiceUtils.isMyServiceRunning(getApplicationContext(), InstallAppService.class);

                                    // Reset a stale flag when the app is not installed and the service has stopped
                                    if (installParams.getPackageService(ad.getPackageName()) && !isInstalled && !isServiceRunning) {
                                        installParams.setPackageService(ad.getPackageName(), false);
                                    }

                                    // The flag is set to true before the service starts, so a
                                    // second tap does not start it again. For example, if the flag
                                    // is true but the app is not installed and the service is not
                                    // running, the check above resets it to false, and this block
                                    // sets it back to true and starts the service.
                                    if (!installParams.getPackageService(ad.getPackageName())) {
                                        installParams.setPackageService(ad.getPackageName(), true);
                                        Intent intent = new Intent(InterstitialActivity.this, InstallAppService.class);
                                        intent.putExtra("platform", ad.getPlatform());
                                        intent.putExtra("package_name", ad.getPackageName());
                                        intent.putExtra("country_code", ad.getCountry());
                                        intent.putExtra("type", ad.getAdType());
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                        if (intent.resolveActivity(getPackageManager()) != null) {
                                            startService(intent);
                                        }
                                    }
                                }
                            });

                            // This runs on every tap, whether or not the install service was
                            // started.
                            StoreLauncher.go(hostActivity, ad.getPackageName());
                        }
                    });
                }

                if (ivInfo != null) {
                    ivInfo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            InstallParams installParams = new InstallParams(getApplicationContext());

                            // The privacy dialog opens only when InstallParams reports that
                            // data-collection consent was granted; otherwise the tap does nothing.
                            if (installParams.grantedCollectData()) {
                                DialogFragment dialog = new AlertDialogPrivacy();
                                dialog.show(getFragmentManager(), "");
                            }
                        }
                    });
                }

                // Counted only on a first creation, so a rotation that restores the ad does not
                // report a second impression.
                if (savedInstanceState == null) {
                    tracker.impression(ad.getDeveloperId(),
                                       ad.getPlatform(),
                                       ad.getPackageName(),
                                       ad.getCountry(),
                                       ad.getAdType());
                }
            } else {
                // The styling below still runs after close(), and its null checks tolerate views
                // that may be missing from the layout.
                AdConfig.interstitialNoAd = true;
                close();
            }

            // Only the black theme changes colours and icons; any other theme value keeps the
            // layout's defaults.
            if (AdCache.theme != null && AdCache.theme.equals(EvraRel.THEME_COLOR_STYLE_BLACK)) {
                if (tvAppTitle != null) {
                    tvAppTitle.setTextColor(ColorUtils.getColor(this, R.color.gap_white_1001));
                }

                if (tvDescription != null) {
                    tvDescription.setTextColor(ColorUtils.getColor(this, R.color.gap_white_1001));
                }

                if (llClickInstall != null) {
                    llClickInstall.setBackgroundColor(ColorUtils.getColor(this, R.color.gap_black_1001));
                }

                if (ivClose != null) {
                    ivClose.setBackgroundResource(R.drawable.gap_scb);
                    ivClose.setImageResource(R.mipmap.gap_ic_close_black);
                }

                if (ivInfo != null) {
                    ivInfo.setImageResource(R.mipmap.gap_ic_info_black);
                }
            }
        } catch (Throwable e) {}
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current ad, which may be null, under the key that onCreate reads back on
        // recreation.
        outState.putParcelable("ad_object", ad);
    }

    @Override
    public void onBackPressed() {
        close();
    }

    /**
     * Chooses between the two EvraRel.showInterstitial overloads by whether a callback is
     * registered in AdConfig.
     */
    private void close() {
        if (AdConfig.callback != null) {
            EvraRel.showInterstitial(null, null);
        } else {
            EvraRel.showInterstitial(null);
        }
        finish();
        // Must follow finish() so that the exit uses no animation.
        overridePendingTransition(0, 0);
    }
}
