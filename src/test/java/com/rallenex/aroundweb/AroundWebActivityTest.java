/*
 * Drives AroundWebActivity against the local server of ContentServerRule. Each test opens the
 * activity with a chosen intent and then reads the shadow WebView: the last URL loaded, its
 * WebViewClient, its JavaScript interface and its history. Tests that need the config first fetch
 * it through AppModule and wait for the ad unit entry to be saved. Pushes are simulated by giving
 * an extras-only intent to the notification handler and opening what it starts. Link addresses are
 * scraped from the served pages, so the tests follow whatever the server actually links.
 */
package com.rallenex.aroundweb;

import static com.android.launcher3.LauncherTestSupport.idle;
import static com.android.launcher3.LauncherTestSupport.installActivity;
import static com.android.launcher3.LauncherTestSupport.waitFor;
import static com.rallenex.common.notification.PushTestSupport.lastStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rallenex.common.AppModule;
import com.rallenex.common.AppModulePreferences;
import com.rallenex.common.CustomWebViewActivity;
import com.rallenex.contentserver.ContentServerRule;
import com.steroid.launcher.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.URL;
import java.util.Calendar;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class AroundWebActivityTest {

    @Rule
    public ContentServerRule server = new ContentServerRule();

    private final Application mApp = RuntimeEnvironment.getApplication();
    private AppModulePreferences mPrefs;
    private String mBase;

    @Before
    public void setUp() {
        // JUnit applies the rule before @Before methods run, so mBase is the base URL of a server
        // that is already running.
        mPrefs = AppModulePreferences.getInstance();
        mBase = server.get().baseUrl();
    }

    private static AroundWebActivity open(Intent intent) {
        // setup takes the activity through create, start, resume and visible before it is
        // returned.
        return Robolectric.buildActivity(AroundWebActivity.class, intent).setup().get();
    }

    private static WebView webView(AroundWebActivity activity) {
        return (WebView) activity.findViewById(R.id.micromax_webview);
    }

    private static String loaded(AroundWebActivity activity) {
        // Only the last URL handed to the WebView is seen; the shadow performs no real load.
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    private static WebViewClient client(AroundWebActivity activity) {
        return shadowOf(webView(activity)).getWebViewClient();
    }

    private static void back(AroundWebActivity activity) {
        // onKeyDown is called directly with a BACK down event, with no up event and no dispatch
        // through the window.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** Taps a push of the portal; returns the top of the task stack it starts. */
    private Intent tapPush(String... keyValues) {
        Intent push = new Intent();
        // keyValues are read in pairs, an extra key followed by its value, so the count must be
        // even.
        for (int i = 0; i < keyValues.length; i += 2) {
            push.putExtra(keyValues[i], keyValues[i + 1]);
        }
        // The handler runs with the context lastStarted supplies, and the intent it starts is what
        // the caller opens next.
        return lastStarted(context -> new AroundWebNotificationHandler().onNotificationClicked(context, push));
    }

    /** The config as fetched at start. */
    private void savedConfig() {
        // Starts the same config fetch the app makes. The ad unit URL turning non-empty marks the
        // config as saved.
        AppModule.getInstance().fetchLauncherConfig();
        waitFor(() -> !mPrefs.getUrl("around_web_ad_unit").isEmpty());
    }

    /** The address of the served page's link that reads text. */
    private String link(String page, String text) throws IOException {
        // The page is fetched over real HTTP and read whole, since the \A delimiter matches only
        // at the start of input.
        try (Scanner in = new Scanner(new URL(mBase + page).openStream(), "UTF-8")) {
            // text goes into the pattern unquoted, so it must hold no regex metacharacters; the
            // first match's href is returned.
            Matcher link = Pattern.compile("<a href=\"([^\"]+)\">" + text + "</a>").matcher(in.useDelimiter("\\A").next());
            // A page without that link fails here rather than returning nothing.
            assertTrue(link.find());
            return link.group(1);
        }
    }

    @Test
    public void theAppListsEntryLoadsThePortalHomeFromTheConfigAndShowsItOnceThePageHasLoaded() {
        Intent entry = null;
        // Looks up the portal's entry among the MAIN/LAUNCHER activities, so it is opened with the
        // explicit class an app list would use.
        for (ResolveInfo info : mApp.getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0)) {
            if (info.activityInfo.name.equals(AroundWebActivity.class.getName())) {
                entry = new Intent(Intent.ACTION_MAIN).setClassName(info.activityInfo.packageName, info.activityInfo.name);
            }
        }
        final AroundWebActivity activity = open(entry);
        // The home load is awaited with waitFor because it arrives after background work. The
        // expected address is the server root with a trailing slash.
        waitFor(() -> (mBase + "/").equals(loaded(activity)));
        View progress = activity.findViewById(R.id.around_web_loading_progress);
        // Until the page reports completion, the WebView stays hidden behind the progress view.
        assertEquals(View.GONE, webView(activity).getVisibility());
        assertEquals(View.VISIBLE, progress.getVisibility());

        ((WebPageInterface) shadowOf(webView(activity)).getJavascriptInterface("Android")).onPageLoadComplete(true);
        assertEquals(View.VISIBLE, webView(activity).getVisibility());
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void aPushOrASharedLinkOpensThatPageAtOnceAndAGamePushOpensTheGameOutside() {
        savedConfig();
        // A push carrying this story URL must load it directly and show the WebView at once,
        // without waiting for page completion.
        String story = mBase + "/web/news/detail?PageId=7";
        AroundWebActivity activity = open(tapPush("45", story, "26", "m1", "53", "news"));
        assertEquals(story, loaded(activity));
        assertEquals(View.VISIBLE, webView(activity).getVisibility());

        // A VIEW intent with the same URL, as a shared link arrives, must get the same treatment.
        activity = open(new Intent(Intent.ACTION_VIEW, Uri.parse(story)));
        assertEquals(story, loaded(activity));
        assertEquals(View.VISIBLE, webView(activity).getVisibility());

        String game = mBase + "/web/play/game.html?id=3";
        // This push, with the game URL and values m2, games and 3, loads the portal's games page
        // in the WebView. It also starts the game URL in the com.android.chrome package.
        activity = open(tapPush("45", game, "26", "m2", "53", "games", "44", "3"));
        assertEquals(mBase + "/web/games.html", loaded(activity));
        Intent chrome = shadowOf(mApp).getNextStartedActivity();
        assertEquals("com.android.chrome", chrome.getPackage());
        assertEquals(game, chrome.getDataString());
    }

    @Test
    public void withoutNetworkTheNoInternetPanelShowsAndTryAgainLoadsThePortalOnceOnline() {
        ConnectivityManager cm = mApp.getSystemService(ConnectivityManager.class);
        // The current network info is kept so it can be restored for the retry.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the activity treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        final AroundWebActivity activity = open(new Intent());
        View panel = activity.findViewById(R.id.no_internet_layout);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.GONE, webView(activity).getVisibility());

        // While still offline, Try again only toasts the prompt to enable a connection.
        activity.findViewById(R.id.no_internet_try_again).performClick();
        assertEquals(activity.getString(R.string.no_connection_prompt_enable), ShadowToast.getTextOfLatestToast());
        // With the network restored, the second tap must load the portal root and hide the panel.
        shadowOf(cm).setActiveNetworkInfo(online);
        activity.findViewById(R.id.no_internet_try_again).performClick();
        waitFor(() -> (mBase + "/").equals(loaded(activity)));
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void shareLinksGameLinksAndAdLinksLeaveThePortalAndTheAdPageProbesTheAd() throws IOException {
        savedConfig();
        AroundWebActivity activity = open(new Intent());
        WebView webView = webView(activity);
        String share = "whatsapp://send?text=story";
        // Registering an app for the share URL's VIEW intent gives the share link somewhere to go.
        installActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(share)), "com.whatsapp", "com.whatsapp.Send");

        // A true return means the activity took the URL itself and the WebView does not load it;
        // here that starts a VIEW intent carrying the share URL.
        assertTrue(client(activity).shouldOverrideUrlLoading(webView, share));
        assertEquals(share, shadowOf(mApp).getNextStartedActivity().getDataString());
        // The game link scraped from the games page must go to the com.android.chrome package.
        String game = link("/web/games.html", "A game");
        assertTrue(client(activity).shouldOverrideUrlLoading(webView, game));
        Intent chrome = shadowOf(mApp).getNextStartedActivity();
        assertEquals("com.android.chrome", chrome.getPackage());
        assertEquals(game, chrome.getDataString());
        // The ad link on the home page must open CustomWebViewActivity with the address in the url
        // extra.
        String ad = link("/", "An offer");
        assertTrue(client(activity).shouldOverrideUrlLoading(webView, ad));
        Intent adPage = shadowOf(mApp).getNextStartedActivity();
        assertEquals(CustomWebViewActivity.class.getName(), adPage.getComponent().getClassName());
        assertEquals(ad, adPage.getStringExtra("url"));
        // The News href is relative, so mBase and a slash are prefixed. A false return leaves this
        // URL to load inside the portal's WebView.
        assertFalse(client(activity).shouldOverrideUrlLoading(webView, mBase + "/" + link("/", "News")));

        // AsyncTasks now run on the calling thread, so the ad page's background step runs inside
        // onPageStarted.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        CustomWebViewActivity redirect = Robolectric.buildActivity(CustomWebViewActivity.class, adPage).setup().get();
        WebView adView = (WebView) redirect.findViewById(R.id.customWebView);
        shadowOf(adView).getWebViewClient().onPageStarted(adView, ad, null);
        // Opening the ad page must make a real request for the offer, which the server's request
        // log records.
        assertTrue(server.get().requests().contains("GET /web/ads/offer"));
    }

    @Test
    public void backWalksThePortalsHistoryAndLeavesAtItsHome() {
        AroundWebActivity activity = open(new Intent());
        // Two history entries, root then news, leave the WebView exactly one step to go back.
        shadowOf(webView(activity)).pushEntryToHistory(mBase + "/");
        shadowOf(webView(activity)).pushEntryToHistory(mBase + "/web/news.html");
        // The first back steps the WebView back and keeps the activity. The second, made at the
        // first entry, finishes it.
        back(activity);
        assertEquals(1, shadowOf(webView(activity)).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        back(activity);
        assertTrue(activity.isFinishing());

        // A pushed story goes back to the news home, then the portal's home, then leaves.
        savedConfig();
        String story = mBase + "/web/news/detail?PageId=7";
        activity = open(tapPush("45", story, "26", "m1", "53", "news"));
        // The visited-history and page-finished callbacks are fed by hand because the shadow
        // WebView fires none.
        client(activity).doUpdateVisitedHistory(webView(activity), story, false);
        // Back from a pushed story must load the news home rather than step through the WebView
        // history.
        back(activity);
        assertEquals(mBase + "/web/news.html", loaded(activity));
        client(activity).doUpdateVisitedHistory(webView(activity), loaded(activity), false);
        client(activity).onPageFinished(webView(activity), loaded(activity));
        // From the news home, back loads the portal root; only back from the root finishes the
        // activity.
        back(activity);
        assertEquals(mBase + "/", loaded(activity));
        assertFalse(activity.isFinishing());
        back(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void everyThirdNewDetailPageOfTheDayRunsTheInterstitialsNoFillPath() {
        savedConfig();
        // The store's detail pages stamped today first; yesterday's portal count was at its cap.
        mPrefs.saveInt("last_ad_shown", Calendar.getInstance().get(Calendar.DAY_OF_MONTH))
                .saveInt("around_details_count", 15).commitChanges();
        AroundWebActivity activity = open(new Intent());
        // The ids 1, 2, 1, 3 hold three distinct detail pages. The expected count of 3 shows that
        // the earlier 15 was not carried on and that the repeated 1 was not counted again.
        for (String id : new String[]{"1", "2", "1", "3"}) {
            client(activity).doUpdateVisitedHistory(webView(activity), mBase + "/web/news/detail?PageId=" + id, false);
        }
        // idle lets the posted ad work run and log before the log is read.
        idle();
        assertEquals(3, mPrefs.getInt("around_details_count"));
        // Exactly one no-fill log is expected: three new pages reach the third-page trigger once.
        assertEquals(1, ShadowLog.getLogsForTag("AdsUtilities").stream()
                .filter(log -> log.msg.contains("Interstitial not loaded")).count());
    }
}
