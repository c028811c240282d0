/*
 * Launcher screen that sets up ads and then opens the system downloads screen right away, and
 * again when the start image or button is tapped. The static flag downloadsOpened records that the
 * downloads screen was actually started. When the user returns and the activity restarts,
 * onRestart uses the flag to show the vote dialog (unless a vote is stored) and a start-activity
 * ad, then clears it. Ads are released on back press and on destroy.
 */
package com.bririvik.downloadmanager;

import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evrarel.ads.AdsManager;
import com.infinity.dmshort.R;

public class MainActivity extends AppCompatActivity {

    /**
     * Static, so every instance of this activity in the process shares it; it is set to true only
     * in launchDownloadManager and reset in onCreate and onRestart.
     */
    private static boolean downloadsOpened;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_main);

            initAds();
            // Reset before the launch below, so only a successful launch from this instance can
            // arm onRestart.
            downloadsOpened=false;

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) getWindow().setStatusBarColor(Color.BLACK);


            LinearLayout llBannerAd= findViewById(R.id.llBannerAd);
            llBannerAd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdsManager.showBannerAd(MainActivity.this);
                }
            });

            ImageView ivStart= findViewById(R.id.ivStart);
            ivStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchDownloadManager();
                }
            });

            Button btnStart = findViewById(R.id.btnStart);
            btnStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchDownloadManager();
                }
            });

            // Opening the downloads screen during creation sends the user straight to it, and
            // coming back from it goes through onRestart.
            launchDownloadManager();
        }catch (Throwable t){}
    }

    private void launchDownloadManager() {
        try {
            Intent intent = new Intent();
            intent.setAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
            // resolveActivity returns null when no activity handles ACTION_VIEW_DOWNLOADS;
            // checking first avoids ActivityNotFoundException and arms the flag only when a screen
            // will open.
            if (intent.resolveActivity(getPackageManager()) != null) {
                downloadsOpened=true;
                startActivity(intent);
            } else {
                Toast.makeText(getApplicationContext(), "Download Manager not installed ..", Toast.LENGTH_SHORT).show();
            }
        }catch (Throwable t){}
    }

    private void initAds() {
        AdsManager.init(this,
                findViewById(R.id.facebookBanner),
                "YOUR_PUBLISHER_ID",
                "0",
                "0",
                "YOUR_GOOGLE_BANNER_ID",
                "YOUR_FACEBOOK_BANNER_PLACEMENT_ID",
                false
        );
    }

    private void showVoteDialog(){
        // Showing a fragment while the activity is finishing is skipped.
        if(getFragmentManager()!=null && !isFinishing()) {
            if (new VoteStore(MainActivity.this).isUserVote()) return;

            AlertDialogVote alertDialog = new AlertDialogVote();
            alertDialog.show(getFragmentManager(), "");
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only a return from the downloads screen triggers the prompt and ad; other restarts do
        // nothing here.
        if(downloadsOpened){
            showVoteDialog();
            AdsManager.showOnStartActivityAd(this,"YOUR_FACEBOOK_START_ACTIVITY_PLACEMENT_ID");
            // Cleared so a restart without another launch shows neither the dialog nor the ad.
            downloadsOpened=false;
        }
    }

    @Override
    protected void onDestroy() {
        try {
            AdsManager.facebookStartActivityAdOnDestroy();
            AdsManager.onDestroy();
            super.onDestroy();
        }catch (Throwable t){super.onDestroy(); AdsManager.facebookStartActivityAdOnDestroy(); AdsManager.onDestroy();}
    }

    @Override
    public void onBackPressed() {
        AdsManager.onDestroy();
        AdsManager.facebookStartActivityAdOnDestroy();
        // finish() is called directly after releasing the ads, in place of the default back
        // handling.
        finish();
    }

}
