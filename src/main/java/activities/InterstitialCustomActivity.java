/*
 * Shows a full-screen interstitial where the whole background image acts as the install target.
 * The image is chosen by device orientation from resources held in AdCache. The ad comes from the
 * saved state on recreation, or from AdRepository on a first launch. A missing ad sets AdConfig's
 * custom no-ad flag and closes at once. A background tap opens the store, then on a later turn
 * reports the click and may start InstallAppService, guarded by a per-package flag in
 * InstallParams. onConfigurationChanged repeats the background choice when the activity handles an
 * orientation change itself, and close() notifies EvraRel and finishes without an animation.
 */
package activities;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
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

public class InterstitialCustomActivity extends AppCompatActivity {

    /**
     * A field so that the image response listener can reach it after the download completes.
     */
    private ImageView iconHd;
    /**
     * Set only when an ad exists, and handed to StoreLauncher when the background is tapped.
     */
    private Activity hostActivity;
    private AdObject ad;
    /**
     * Built only inside the ad-present branch, which is also the only place the click listener and
     * impression call that use it are set up.
     */
    private StatisticsReporter tracker;

    /**
     * Kept as a field because both onCreate and onConfigurationChanged pick its image by
     * orientation.
     */
    private ImageView background;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.gap_ac);

            // setStatusBarColor is available only from API 21.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.BLACK);
            }

            // Both kinds of action bar are hidden, since the theme in use decides which one is
            // present.
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }

            if (getActionBar() != null) {
                getActionBar().hide();
            }

            // Reusing the saved ad keeps the same creative across recreation instead of asking
            // AdRepository again.
            if (savedInstanceState != null) {
                ad = savedInstanceState.getParcelable("ad_object");
            } else {
                ad = AdRepository.getAd(this);
            }


            ImageView ivClose = findViewById(R.id.ivClose);
            ImageView ivInfo = findViewById(R.id.ivInfo);
            TextView tvAppTitle = findViewById(R.id.tvAppTitle);
            TextView tvDescription = findViewById(R.id.tvDescription);

            if (ad != null) {
                hostActivity = this;
                // A static flag read elsewhere through AdConfig: it is cleared when an ad is
                // present and set in the no-ad branch.
                AdConfig.customInterstitialNoAd = false;
                tracker = new StatisticsReporter(this);

                // Tags this ad as the custom interstitial kind; the value reaches the tracker and
                // the install service extras, while the plain interstitial uses "1".
                ad.setAdType("2");
                // A hit in the memory map, keyed by icon path, shows the bitmap without any
                // request.
                final Bitmap bitmap = AdCache.getBitmapHashMap().get(ad.getIcon());
                iconHd = findViewById(R.id.ivIconHd);

                if (iconHd != null) {
                    if (bitmap == null) {
                        // The request address joins AdRepository's quality prefix with the icon
                        // path.
                        String finalUrl = AdRepository.getUrlAdQuality(this) + ad.getIcon();
                        new ImmediateImageRequest(this, finalUrl, new Response.Listener<Bitmap>() {
                                    @Override
                                    public void onResponse(Bitmap bitmap) {
                                        // The downloaded icon is shown, then persisted via
                                        // InstallParams and added to the memory map for later
                                        // screens.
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
                                    // Errors are swallowed, leaving the icon at the layout
                                    // default.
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

                background = findViewById(R.id.ivBackground);

                if (background != null) {
                    // Orientation is read from the current configuration, so a recreated activity
                    // picks the background that matches the new rotation.
                    int deviceOrientation = getResources().getConfiguration().orientation;

                    // Each orientation uses its own resource only if it is set. For example,
                    // portrait with no portrait resource falls to the inner check, which fails
                    // because the device is not in landscape, so the view is made transparent even
                    // if a landscape resource exists. Any orientation other than portrait or
                    // landscape is also made transparent.
                    if (AdCache.portraitBackground != null && deviceOrientation == Configuration.ORIENTATION_PORTRAIT) {
                        background.setImageResource(AdCache.portraitBackground);
                    } else {
                        if (AdCache.landscapeBackground != null && deviceOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                            background.setImageResource(AdCache.landscapeBackground);
                        } else {
                            background.setImageResource(android.R.color.transparent);
                        }
                    }

                    // The tap target is the whole background image; this layout has no separate
                    // install button.
                    background.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The runnable is posted rather than run inline, so StoreLauncher.go
                            // below executes first, and the click report and the service check
                            // follow on a later turn of the queue.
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

                                    // The flag is raised before startService, so repeated taps see
                                    // it as true and skip the service. For example, if the flag is
                                    // true but the app is missing and no service is running, the
                                    // reset above clears it, and this block raises it again and
                                    // starts the service.
                                    if (!installParams.getPackageService(ad.getPackageName())) {
                                        installParams.setPackageService(ad.getPackageName(), true);
                                        Intent intent = new Intent(InterstitialCustomActivity.this, InstallAppService.class);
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

                            // The store is opened on every tap, whether or not the service was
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

                            // The dialog is shown only when data-collection consent is recorded;
                            // otherwise the tap is ignored.
                            if (installParams.grantedCollectData()) {
                                DialogFragment dialog = new AlertDialogPrivacy();
                                dialog.show(getFragmentManager(), "");
                            }
                        }
                    });
                }

                // A null saved state marks a first creation, so rotations do not add impressions.
                if (savedInstanceState == null) {
                    tracker.impression(ad.getDeveloperId(),
                            ad.getPlatform(),
                            ad.getPackageName(),
                            ad.getCountry(),
                            ad.getAdType());
                }
            } else {
                // Theme styling below still runs after this close(), with null checks for each
                // view.
                AdConfig.customInterstitialNoAd = true;
                close();
            }

            // Only the black theme restyles the views; other theme values leave the layout's
            // colours alone.
            if (AdCache.theme != null && AdCache.theme.equals(EvraRel.THEME_COLOR_STYLE_BLACK)) {
                if (tvAppTitle != null) {
                    tvAppTitle.setTextColor(ColorUtils.getColor(this, R.color.gap_white_1001));
                }

                if (tvDescription != null) {
                    tvDescription.setTextColor(ColorUtils.getColor(this, R.color.gap_white_1001));
                }

                if (background != null) {
                    // This sets the view's background colour, which is what shows through when the
                    // image is transparent.
                    background.setBackgroundColor(ColorUtils.getColor(this, R.color.gap_black_1001));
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
        // Writes the possibly null ad under the key that onCreate restores from.
        outState.putParcelable("ad_object", ad);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (background != null) {
            if (AdCache.portraitBackground != null && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                background.setImageResource(AdCache.portraitBackground);
            } else {
                if (AdCache.landscapeBackground != null && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    background.setImageResource(AdCache.landscapeBackground);
                } else {
                    background.setImageResource(android.R.color.transparent);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        close();
    }

    /**
     * The four-argument showCustomInterstitial call is used when AdConfig holds a callback, and
     * the three-argument one otherwise.
     */
    private void close() {
        if (AdConfig.callback != null) {
            EvraRel.showCustomInterstitial(null, null, null, null);
        } else {
            EvraRel.showCustomInterstitial(null, null, null);
        }
        finish();
        // Called right after finish() so that closing plays no transition animation.
        overridePendingTransition(0, 0);
    }
}
