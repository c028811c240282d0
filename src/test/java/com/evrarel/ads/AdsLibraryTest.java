/*
 * Drives the ads library end to end under Robolectric against one AdServer, which is started once
 * per class on a free loopback port, serves the ads and icons, and records every posted statistic.
 * Before each test, setUp points AdConfig.serverUrl at that server and empties the shared static
 * caches, so no ads, theme or icons carry over from an earlier test. Each test makes public calls
 * on EvraRel or AdsManager. It then pumps the main looper with await until the network answers
 * arrive, and reads the next started activity or service from the shadows. It matches only
 * statistics posted since setUp, using the statsBefore offset.
 */
package com.evrarel.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.ads.AdView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import activities.InterstitialActivity;
import activities.InterstitialCustomActivity;
import activities.ListActivity;
import adapters.AdListAdapter;
import adserver.AdServer;
import cache.AdCache;
import config.AdConfig;
import dialogs.AlertDialogPrivacy;
import events.InstallAppService;
import objects.AdObject;
import storage.InstallParams;

/**
 * The ads library's jobs from its public calls, against the ad server stand-in on localhost.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsLibraryTest {

    /**
     * Shared by every test in the class, so its statistics list only grows; tests tell their own
     * entries apart by the offset kept in statsBefore.
     */
    private static AdServer server;

    private Activity host;
    /**
     * Size of the server's statistics list when this test began; awaitStat looks only at entries
     * from this index on, so an event posted by an earlier test cannot satisfy a match.
     */
    private int statsBefore;
    /**
     * Each value the library passes to callback, in call order; the tests expect true when a
     * screen closed for lack of an ad and false after an ad was shown.
     */
    private final List<Boolean> closes = new ArrayList<>();
    private final EvraRel.CallbackResponse callback = closes::add;

    @BeforeClass
    public static void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which setUp reads back through getPort to build
        // the URL.
        server = new AdServer(0, AdServer.ADS);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        // Static configuration outlives a single test, so the URL and callback are set afresh
        // here, before any init call reads them.
        AdConfig.serverUrl = "http://localhost:" + server.getPort();
        AdConfig.callback = null;
        // Emptying the ad list, theme and icon map makes each test start as a first launch; tests
        // that need ads call loadAds themselves.
        AdCache.ads = new ArrayList<>();
        AdCache.theme = null;
        AdCache.getBitmapHashMap().clear();
        // A new resumed host per test, so started activities and services seen through its shadow
        // belong to this test only.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        statsBefore = server.getStats().size();
    }

    /**
     * Runs the main looper until done holds, while Volley's answer is on its way.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of idling the main looper and sleeping 10 ms, about ten seconds in
        // all; idling delivers answers posted to the main thread, and the sleep gives the network
        // thread time to produce them.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checking again after the loop turns a timeout into a failed test instead of letting the
        // test go on with missing data.
        assertTrue(done.getAsBoolean());
    }

    private void loadAds() throws InterruptedException {
        EvraRel.init(host, "app1", "key1", "secret1", EvraRel.APPLICATION);
        // The tests rely on the served list holding exactly three ads; with fewer or more, this
        // wait times out.
        await(() -> AdCache.ads.size() == 3);
    }

    /**
     * Waits for a statistic posted in this test that has all the given form fields.
     */
    private void awaitStat(String... fields) throws InterruptedException {
        await(() -> {
            List<String> stats = server.getStats();
            // getStats returns a copy, so posts arriving during the scan do not change the list
            // being walked.
            for (String stat : stats.subList(statsBefore, stats.size())) {
                // The decoded body is split on & into name=value entries, and every given field
                // must be present exactly, in any order; for example, a body of
                // event=click&type=4&package_name=com.example.skyweather matches the fields type=4
                // and event=click.
                if (Arrays.asList(stat.split("&")).containsAll(Arrays.asList(fields))) return true;
            }
            return false;
        });
    }

    private <T extends Activity> T open(Activity from, Class<T> screen) {
        // getNextStartedActivity consumes the intent, so successive calls walk through started
        // screens in order; calling open twice for one start fails with a null intent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Building the screen from the started intent hands it the same extras the library put
        // there.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static AdObject shownAd(Activity screen) {
        String title = ((TextView) screen.findViewById(R.id.tvAppTitle)).getText().toString();
        for (AdObject ad : AdCache.ads) {
            if (ad.getName().equals(title)) return ad;
        }
        // The title is the only link back to the ad, so a title that matches no cached ad name
        // fails the test here.
        throw new AssertionError("not a served ad: " + title);
    }

    private static String storePackage(Activity from) {
        Intent store = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Returns the id query parameter of the store link the library opened, which holds the
        // ad's package name.
        return store.getData().getQueryParameter("id");
    }

    private static boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Messages must match exactly, so any extra text in a log line makes this false.
            if (item.msg.equals(message)) return true;
        }
        return false;
    }

    @Test
    public void initLoadsAdsAndSetsUpBannerAndSplash() throws Exception {
        LinearLayout container = new LinearLayout(host);

        AdsManager.init(host, container, "app1", "key1", "secret1", "appnext1", "fb1", true);

        assertTrue(logged("Appnext", "loadAd appnext1"));
        // The Facebook banner view is expected as the container's first child as soon as init
        // returns, before any ad list arrives.
        assertTrue(container.getChildAt(0) instanceof AdView);
        assertEquals(SplashActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        await(() -> AdCache.ads.size() == 3);
        assertEquals("Quick Notes", AdCache.ads.get(0).getName());
        assertEquals("com.example.quicknotes", AdCache.ads.get(0).getPackageName());
    }

    @Test
    public void consentDecidesWhetherTheCountryIsLookedUp() throws Exception {
        TelephonyManager telephony = (TelephonyManager) host.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimCountryIso("fr");
        loadAds();
        // The SIM's lower-case iso code comes back upper-cased, both in the config and on each
        // loaded ad.
        assertEquals("FR", AdConfig.countryCode);
        assertEquals("FR", AdCache.ads.get(0).getCountry());

        AlertDialogPrivacy privacy = new AlertDialogPrivacy();
        privacy.show(host.getFragmentManager(), "");
        host.getFragmentManager().executePendingTransactions();
        ((AlertDialog) privacy.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Pressing the dialog's negative button is expected to withdraw consent, which the stored
        // install parameters then report.
        assertFalse(new InstallParams(host).grantedCollectData());

        // Withdrawn: the country saved earlier is used, not the SIM's.
        shadowOf(telephony).setSimCountryIso("it");
        // After withdrawal, the SIM now says it, but the earlier FR is expected to stay in use.
        loadAds();
        assertEquals("FR", AdConfig.countryCode);
    }

    @Test
    public void splashShowsIconThenLaunchAd() {
        AdsManager.init(host, null, "app1", "key1", "secret1", "appnext1", "fb1", false);
        // The launcher's icon of this app, as Android hands it to getApplicationIcon.
        Drawable icon = host.getDrawable(R.mipmap.ic_launcher);
        // Registering the drawable as the app's icon lets the test check that the splash shows
        // that same object rather than a copy.
        shadowOf(host.getPackageManager()).setApplicationIcon(host.getPackageName(), icon);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertSame(icon, ((ImageView) splash.findViewById(R.id.splashIcon)).getDrawable());

        // Advancing the main looper clock by two seconds runs the splash's delayed step, which
        // shows the loaded Appnext ad and finishes the splash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(logged("Appnext", "showAd appnext1"));
        assertTrue(splash.isFinishing());

        // Without Appnext the EvraRel interstitial is shown instead.
        AdsManager.onDestroy();
        // With AdsManager destroyed, no Appnext ad remains, so the same delay is expected to start
        // InterstitialActivity instead.
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(InterstitialActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void facebookInterstitialsShowOnLoadAndAreReleased() {
        AdsManager.showOnBackPressedAd(host, "fbBack");
        // The back-press ad finishes the host at once; the Facebook load answer is only posted, so
        // the idle below is what delivers onAdLoaded, then show and the release.
        assertTrue(host.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("FacebookAds", "interstitial show fbBack"));
        assertTrue(logged("FacebookAds", "interstitial destroy fbBack"));

        // Released before its load came back: never shown.
        AdsManager.showOnStartActivityAd(host, "fbStart");
        // The release runs before the posted load answer is delivered, so the idle afterwards must
        // not lead to a show.
        AdsManager.facebookStartActivityAdOnDestroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("FacebookAds", "interstitial destroy fbStart"));
        assertFalse(logged("FacebookAds", "interstitial show fbStart"));
    }

    @Test
    public void restartAdWithAnAdSkipsAppnext() throws Exception {
        AdsManager.init(host, null, "app1", "key1", "secret1", "appnext1", "fb1", false);
        await(() -> AdCache.ads.size() == 3);

        // With three ads cached, the restart ad uses the library's own interstitial and never
        // reaches Appnext.
        AdsManager.showOnRestartAd(host);
        InterstitialActivity screen = open(host, InterstitialActivity.class);
        screen.onBackPressed();

        assertTrue(screen.isFinishing());
        assertFalse(logged("Appnext", "showAd appnext1"));
    }

    @Test
    public void screensWithoutAdsCloseAndTellTheListener() throws Exception {
        // setUp emptied the ad cache, so each screen finishes on creation and reports true to the
        // listener.
        EvraRel.showInterstitial(host, callback);
        assertTrue(open(host, InterstitialActivity.class).isFinishing());
        EvraRel.showCustomInterstitial(host, 8, 16, callback);
        assertTrue(open(host, InterstitialCustomActivity.class).isFinishing());
        EvraRel.showList(host, callback);
        assertTrue(open(host, ListActivity.class).isFinishing());
        assertEquals(Arrays.asList(true, true, true), closes);

        // Once an ad is shown, the flag is cleared again.
        loadAds();
        // Now that ads are loaded, the interstitial shows one; backing out appends false.
        EvraRel.showInterstitial(host, callback);
        open(host, InterstitialActivity.class).onBackPressed();
        assertEquals(Arrays.asList(true, true, true, false), closes);
    }

    @Test
    public void interstitialShowsAdReportsAndInstalls() throws Exception {
        loadAds();
        EvraRel.showInterstitial(host, callback);
        InterstitialActivity screen = open(host, InterstitialActivity.class);

        AdObject ad = shownAd(screen);
        assertEquals(ad.getDescription(), ((TextView) screen.findViewById(R.id.tvDescription)).getText().toString());
        // type=1 tags the interstitial; the statistics tests use type 2 for the custom
        // interstitial, 3 for the banner link and 4 for the list.
        awaitStat("event=impression", "type=1", "package_name=" + ad.getPackageName());
        // The icon is fetched over the network and cached under its path, so the image view is
        // checked only after the map holds it.
        await(() -> AdCache.getBitmapHashMap().containsKey(ad.getIcon()));
        assertNotNull(((ImageView) screen.findViewById(R.id.ivIconHd)).getDrawable());

        screen.findViewById(R.id.llClickInstall).performClick();
        assertEquals(ad.getPackageName(), storePackage(screen));
        // The install-watching service is started through main-thread work, so the looper is idled
        // before reading it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(screen).getNextStartedService();
        assertEquals(InstallAppService.class.getName(), service.getComponent().getClassName());
        assertEquals(ad.getPackageName(), service.getStringExtra("package_name"));
        assertEquals("1", service.getStringExtra("type"));
        awaitStat("event=click", "type=1", "package_name=" + ad.getPackageName());

        screen.findViewById(R.id.ivInfo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The info button shows the privacy dialog under the empty tag.
        assertTrue(screen.getFragmentManager().findFragmentByTag("") instanceof AlertDialogPrivacy);

        screen.findViewById(R.id.ivClose).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Collections.singletonList(false), closes);

        // The icon was stored: a later start puts it back without the server.
        AdCache.getBitmapHashMap().clear();
        loadAds();
        // The map was cleared, yet the icon is expected to reappear after a new init; the test
        // treats this as the stored copy being put back without the server.
        await(() -> AdCache.getBitmapHashMap().containsKey(ad.getIcon()));
    }

    @Test
    public void customInterstitialUsesOrientationBackgroundAsClickTarget() throws Exception {
        loadAds();
        // Two distinct mipmaps mark portrait and landscape, so the resource id of the background
        // tells which one was applied.
        AdCache.portraitBackground = R.mipmap.gap_ic_info_black;
        AdCache.landscapeBackground = R.mipmap.gap_ic_close_black;
        EvraRel.showCustomInterstitial(host, 8, 16, callback);
        InterstitialCustomActivity screen = open(host, InterstitialCustomActivity.class);
        AdObject ad = shownAd(screen);
        ImageView background = screen.findViewById(R.id.ivBackground);
        assertEquals(R.mipmap.gap_ic_info_black, shadowOf(background.getDrawable()).getCreatedFromResId());
        awaitStat("event=impression", "type=2", "package_name=" + ad.getPackageName());

        // A copy of the current configuration with only the orientation changed, passed straight
        // to onConfigurationChanged as a rotation would be.
        Configuration landscape = new Configuration(screen.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        screen.onConfigurationChanged(landscape);
        assertEquals(R.mipmap.gap_ic_close_black, shadowOf(background.getDrawable()).getCreatedFromResId());

        background.performClick();
        assertEquals(ad.getPackageName(), storePackage(screen));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", shadowOf(screen).getNextStartedService().getStringExtra("type"));
        awaitStat("event=click", "type=2", "package_name=" + ad.getPackageName());

        screen.onBackPressed();
        assertEquals(Collections.singletonList(false), closes);
    }

    @Test
    public void listShowsAdsAndOpensTheClickedOne() throws Exception {
        loadAds();
        // A row recycled while its icon downloads keeps the icon of the ad it now shows.
        AdListAdapter adapter = new AdListAdapter(host, R.layout.gap_al_item);
        adapter.addAll(AdCache.ads);
        // Ad 1's icon is already cached while ad 0's icon must be downloaded; the row is drawn for
        // ad 0 and then reused for ad 1 before that download ends.
        Bitmap cached = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
        AdCache.getBitmapHashMap().put(AdCache.ads.get(1).getIcon(), cached);
        View recycled = adapter.getView(0, null, null);
        adapter.getView(1, recycled, null);
        await(() -> AdCache.getBitmapHashMap().containsKey(AdCache.ads.get(0).getIcon()));
        // Once ad 0's icon arrives, the reused row must still show ad 1's cached bitmap, not the
        // late download.
        assertSame(cached, ((BitmapDrawable) ((ImageView) recycled.findViewById(R.id.ivAdIcon)).getDrawable()).getBitmap());

        EvraRel.showList(host, callback);
        ListActivity screen = open(host, ListActivity.class);
        ListView list = screen.findViewById(R.id.lvAds);
        assertEquals(3, list.getAdapter().getCount());
        // The impression named here is the first ad's package, reported as the list opens.
        awaitStat("event=impression", "type=4", "package_name=com.example.wordpuzzle");

        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Sky Weather", ((TextView) row.findViewById(R.id.tvAdName)).getText().toString());
        // Row 1 is Sky Weather, so the click must open its store page and report a type 4 click
        // for that package.
        list.performItemClick(row, 1, 1);
        assertEquals("com.example.skyweather", storePackage(screen));
        awaitStat("event=click", "type=4", "package_name=com.example.skyweather");

        screen.findViewById(R.id.ivClose).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Collections.singletonList(false), closes);
    }

    @Test
    public void bannerDirectToStoreReportsClickAndWatchesInstall() throws Exception {
        loadAds();

        EvraRel.bannerDirectToStore(host);
        String packageName = storePackage(host);
        // Idling runs the posted work that starts the install-watching service for the same
        // package.
        shadowOf(Looper.getMainLooper()).idle();

        Intent service = shadowOf(host).getNextStartedService();
        assertEquals(packageName, service.getStringExtra("package_name"));
        assertEquals("3", service.getStringExtra("type"));
        awaitStat("event=click", "type=3", "package_name=" + packageName);
    }

    @Test
    public void staleServiceFlagIsResetOnlyWhenTheServiceIsNotRunning() throws Exception {
        loadAds();
        InstallParams params = new InstallParams(host);
        for (AdObject ad : AdCache.ads) {
            // Every ad is marked as already watched, so whichever ad the banner link picks has its
            // flag set.
            params.setPackageService(ad.getPackageName(), true);
        }
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(host, InstallAppService.class);
        ActivityManager activityManager = (ActivityManager) host.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setServices(Collections.singletonList(running));

        EvraRel.bannerDirectToStore(host);
        shadowOf(Looper.getMainLooper()).idle();
        // While the service is reported running, the flag is kept and no new service is started.
        assertNull(shadowOf(host).getNextStartedService());

        shadowOf(activityManager).setServices(Collections.emptyList());
        EvraRel.bannerDirectToStore(host);
        shadowOf(Looper.getMainLooper()).idle();
        // With no service running, the flag is taken as stale and the service is started again.
        assertNotNull(shadowOf(host).getNextStartedService());
    }

    @Test
    public void randomAdTakesTheScreensInTurn() {
        // A stored turn past the last screen starts over.
        new InstallParams(host).saveAdType(5);
        // Starting from saved turn 5, the screens come out in the order interstitial, list, custom
        // interstitial, interstitial, and the stored turn ends at 1.
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            if (i % 2 == 0) {
                EvraRel.showRandomAd(host, 8, 16);
            } else {
                // Odd rounds pass the callback; the last round, i = 3, passes it, so
                // AdConfig.callback must end up holding it.
                EvraRel.showRandomAd(host, 8, 16, callback);
            }
            shown.add(shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        }

        assertEquals(Arrays.asList(InterstitialActivity.class.getName(), ListActivity.class.getName(),
                InterstitialCustomActivity.class.getName(), InterstitialActivity.class.getName()), shown);
        assertEquals(1, new InstallParams(host).getAdType());
        assertSame(callback, AdConfig.callback);
    }

    @Test
    public void installServiceReportsTheInstallAndStops() throws Exception {
        Intent intent = new Intent(host, InstallAppService.class)
                .putExtra("platform", "android")
                .putExtra("package_name", "com.example.skyweather")
                .putExtra("country_code", "US")
                .putExtra("type", "1");
        // startCommand delivers the intent with its platform, package, country and type extras, as
        // the library sends them.
        ServiceController<InstallAppService> controller =
                Robolectric.buildService(InstallAppService.class, intent).create().startCommand(0, 1);

        // Ten seconds pass with the package not installed, so the service must still be running
        // and watching.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());

        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.skyweather";
        shadowOf(host.getPackageManager()).installPackage(installed);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        // Once the package appears, the service posts an install event carrying the type and
        // country from its intent and then stops itself.
        awaitStat("event=install", "type=1", "package_name=com.example.skyweather", "country=US");
    }

    @Test
    public void blackThemeDarkensScreensAndRows() throws Exception {
        loadAds();
        // Set after loading, so only the screens and rows built below use the black theme.
        AdCache.theme = EvraRel.THEME_COLOR_STYLE_BLACK;

        EvraRel.showInterstitial(host);
        InterstitialActivity screen = open(host, InterstitialActivity.class);
        // The black theme gives white text on a black install button, and the adapter rows are
        // expected to follow the same colours.
        assertEquals(Color.WHITE, ((TextView) screen.findViewById(R.id.tvAppTitle)).getCurrentTextColor());
        assertEquals(Color.BLACK, ((ColorDrawable) screen.findViewById(R.id.llClickInstall).getBackground()).getColor());

        AdListAdapter adapter = new AdListAdapter(host, R.layout.gap_al_item);
        adapter.add(AdCache.ads.get(0));
        View row = adapter.getView(0, null, null);
        assertEquals(Color.WHITE, ((TextView) row.findViewById(R.id.tvAdName)).getCurrentTextColor());
        assertEquals(Color.BLACK, ((ColorDrawable) row.findViewById(R.id.llBackgroundAdapter).getBackground()).getColor());
    }
}
