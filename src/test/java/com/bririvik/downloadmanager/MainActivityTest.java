/*
 * Robolectric tests of MainActivity with no reachable ad server. Launching opens the Downloads
 * screen when a handler is registered and shows a toast when none is. The start controls reopen
 * Downloads, and a banner click starts InterstitialActivity, which finishes at once. Returning
 * from Downloads shows the vote dialog and an interstitial once per trip, voting opens the app's
 * store page, and back releases the ads. The wallpaper engine redraws every 500 ms while visible.
 * Ad library calls are checked through the log lines they write, read with ShadowLog.
 */
package com.bririvik.downloadmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.widget.LinearLayout;

import com.facebook.ads.AdView;
import com.infinity.dmshort.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import activities.InterstitialActivity;
import config.AdConfig;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // No ad server: EvraRel has no ad to show.
        AdConfig.serverUrl = "http://localhost:9";
    }

    /**
     * Registration must come before the activity is built, because the launch opens Downloads
     * during setup.
     */
    private void launch(boolean downloadsInstalled) {
        if (downloadsInstalled) {
            ComponentName downloads = new ComponentName("com.android.providers.downloads.ui", "DownloadList");
            IntentFilter filter = new IntentFilter(DownloadManager.ACTION_VIEW_DOWNLOADS);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(downloads);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(downloads, filter);
        }
        // setup drives the activity through create, start, postCreate, resume and visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees only starts after
     * the previous call. The tests call it once to drain the start made at launch.
     */
    private boolean downloadsOpened() {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next != null && DownloadManager.ACTION_VIEW_DOWNLOADS.equals(next.getAction());
    }

    /**
     * Matches on the message prefix, so extra text after the name still counts.
     */
    private boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(message)) return true;
        }
        return false;
    }

    /**
     * Simulates leaving for Downloads and coming back, then idles the main looper so work posted
     * on resume, such as the dialog, runs before the asserts.
     */
    private void returnFromDownloads() {
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launchSetsUpAdsAndOpensDownloads() {
        launch(true);

        assertTrue(downloadsOpened());
        LinearLayout banner = activity.findViewById(R.id.facebookBanner);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        // Launch also starts a load on the second ad network, seen only through its log tag.
        assertTrue(logged("Appnext", "loadAd"));
    }

    @Test
    public void launchWithoutDownloadsAppShowsToast() {
        launch(false);

        assertFalse(downloadsOpened());
        // The exact toast text is expected when no Downloads handler exists.
        assertEquals("Download Manager not installed ..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startControlsReopenDownloads() {
        launch(true);
        // Drains the launch start so the asserts below see only the starts the clicks cause.
        downloadsOpened();

        activity.findViewById(R.id.ivStart).performClick();
        assertTrue(downloadsOpened());
        activity.findViewById(R.id.btnStart).performClick();
        // Each control is checked separately, and each assert consumes its own start.
        assertTrue(downloadsOpened());
    }

    @Test
    public void bannerShowsInterstitialThenAppnextWhenNoAd() {
        launch(true);
        downloadsOpened();

        activity.findViewById(R.id.llBannerAd).performClick();
        Intent interstitial = shadowOf(activity).getNextStartedActivity();
        assertEquals(InterstitialActivity.class.getName(), interstitial.getComponent().getClassName());

        // With no ad loaded, the screen built from that intent is expected to finish during setup
        // and the other network's showAd to be logged.
        InterstitialActivity screen = Robolectric.buildActivity(InterstitialActivity.class, interstitial).setup().get();
        assertTrue(screen.isFinishing());
        assertTrue(logged("Appnext", "showAd"));
    }

    @Test
    public void returnFromDownloadsShowsVoteDialogAndAdOncePerTrip() {
        launch(true);

        returnFromDownloads();
        // The dialog is looked up by the empty tag it is shown under.
        assertTrue(activity.getFragmentManager().findFragmentByTag("") instanceof AlertDialogVote);
        assertTrue(logged("FacebookAds", "interstitial show YOUR_FACEBOOK_START_ACTIVITY_PLACEMENT_ID"));
        assertTrue(logged("FacebookAds", "interstitial destroy"));

        ((DialogFragment) activity.getFragmentManager().findFragmentByTag("")).dismiss();
        // The dialog is dismissed first so a leftover fragment cannot satisfy the null check, and
        // the log is cleared so only the second trip's lines count.
        ShadowLog.clear();
        returnFromDownloads();
        assertNull(activity.getFragmentManager().findFragmentByTag(""));
        // No new interstitial load on the second trip is the once-per-trip rule.
        assertFalse(logged("FacebookAds", "interstitial loadAd"));
    }

    @Test
    public void voteOpensStorePageAndIsNotAskedAgain() {
        launch(true);
        returnFromDownloads();
        AlertDialogVote dialog = (AlertDialogVote) activity.getFragmentManager().findFragmentByTag("");
        dialog.getDialog().findViewById(R.id.btnLater).performClick();
        // Later records no vote, so the dialog is expected again after the next trip.
        assertFalse(new VoteStore(activity).isUserVote());

        activity.findViewById(R.id.btnStart).performClick();
        returnFromDownloads();
        dialog = (AlertDialogVote) activity.getFragmentManager().findFragmentByTag("");
        // Earlier starts are cleared so the next intent read is the store page.
        shadowOf(activity).clearNextStartedActivities();
        dialog.getDialog().findViewById(R.id.llRate).performClick();

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // endsWith accepts both the market and the web form that StoreLauncher may choose.
        assertTrue(store.getDataString().endsWith("details?id=com.infinity.dmshort"));
        assertTrue(new VoteStore(activity).isUserVote());
        assertFalse(dialog.getDialog().isShowing());

        activity.findViewById(R.id.btnStart).performClick();
        returnFromDownloads();
        // After a vote, the next trip shows no dialog.
        assertNull(activity.getFragmentManager().findFragmentByTag(""));
    }

    @Test
    public void backReleasesAdsAndFinishes() {
        launch(true);

        activity.onBackPressed();

        assertTrue(activity.isFinishing());
        assertTrue(logged("Appnext", "destroy"));
        assertTrue(logged("FacebookAds", "banner destroy"));
    }

    @Test
    public void wallpaperRedrawsEvery500msWhileVisible() {
        // The engine comes straight from the service, with no wallpaper attached.
        WallpaperService.Engine engine = Robolectric.setupService(WallService.class).onCreateEngine();

        engine.onVisibilityChanged(true);
        // Right after becoming visible, the next main-looper task is due in 500 ms. After 500 ms
        // of idling it is due in 500 ms again, so each frame schedules the next.
        assertEquals(Duration.ofMillis(500), nextFrameIn());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(Duration.ofMillis(500), nextFrameIn());

        engine.onVisibilityChanged(false);
        // Hiding the engine leaves nothing queued. Showing it again and then destroying it must
        // also leave nothing queued.
        assertNull(nextFrameIn());
        engine.onVisibilityChanged(true);
        engine.onDestroy();
        assertNull(nextFrameIn());
    }

    private static Duration nextFrameIn() {
        Duration next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
        // getNextScheduledTaskTime is zero when nothing is queued, which maps to null. Otherwise
        // it is an absolute uptime, so subtracting now gives the delay: a task at uptime 1500 ms
        // with now at 1000 ms gives 500 ms.
        return next.isZero() ? null : next.minusMillis(SystemClock.uptimeMillis());
    }
}
