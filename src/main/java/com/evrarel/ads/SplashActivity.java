/*
 * Shows a splash screen with the app's own icon, then after 2000 ms passes itself to
 * AdsManager.showOnLaunchAd, which shows a launch ad and finishes the splash. Back presses are
 * ignored in the meantime, and if the delayed call throws, the splash finishes itself.
 */
package com.evrarel.ads;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Everything is in one try, so if a step before postDelayed throws, no launch ad is
        // scheduled and this method does not finish the activity.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.gap_a_splash);

            //Change status bar color from Lollipop and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(getColor(getApplicationContext(), R.color.gap_black_1001));
            }

            try {
                ImageView iv = findViewById(R.id.splashIcon);
                // If the icon lookup fails, the image from the layout is left as it is.
                Drawable appIcon = getPackageManager().getApplicationIcon(getPackageName());
                if (appIcon != null && iv != null) {
                    iv.setImageDrawable(appIcon);
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }

            /**
             * Handler method which executes 2000ms after activity initialized and call AdsManager.showOnLaunchAd().
             */

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // SplashActivity.this is passed so that showOnLaunchAd finishes this
                        // splash after showing its ad.
                        AdsManager.showOnLaunchAd(SplashActivity.this);
                    } catch (Throwable throwable) {
                        finish();
                    }
                }
            }, 2000);
        } catch (Throwable throwable) {
        }
    }

    /**
     * Resources.getColor(int) is deprecated from API 23 (Marshmallow), so ContextCompat is used there.
     * @param context
     * @param color
     * @return
     */

    @SuppressWarnings("deprecation")
    private static int getColor(Context context, int color) {
        // ContextCompat is used from API 23, and the older Resources call below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ContextCompat.getColor(context, color);
        } else {
            return context.getResources().getColor(color);
        }
    }

    /**
     * Inhibit real backPress while SplashActivity is shown.
     */

    @Override
    public void onBackPressed() {
        //Intentionally empty.
    }

}
