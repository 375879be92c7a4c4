/*
 * Hosts a web portal in a WebView. On create it sets a UsrAgentToken cookie for the base URL, and
 * only when that cookie write reports back does it load a notification URL, a shared link or the
 * home URL from the API manager; when offline it shows a retry layout instead. onConnectionChanged
 * repeats that start-up load when the network returns while the retry layout is showing.
 * MyWebViewClient sends clicked links to share apps, an in-app viewer or an external browser, and
 * counts content pages visited each day to decide when to show an interstitial ad. CustomWebClient
 * handles full-screen video, and onKeyDown steps back through history or reloads the home page
 * before finishing.
 */
package com.rallenex.aroundweb;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.rallenex.common.AppModule;
import com.rallenex.common.AppModulePreferences;
import com.rallenex.common.CustomLog;
import com.rallenex.common.CustomWebViewActivity;
import com.rallenex.common.connectivity.NetworkStateManager;
import com.rallenex.common.hidecrash.HideCrashUtils;
import com.rallenex.common.model.ApiResponse;
import com.rallenex.common.utilities.AdsUtilities;
import com.rallenex.steroid.SteroidUtilities;
import com.rallenex.themestore.utilities.CommonUtils;
import com.steroid.launcher.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as a network listener in onStart and removed in onStop, so onConnectionChanged is
 * only called while the activity is started; onPageLoadComplete is the WebPageListener callback
 * that reveals the WebView.
 */
public class AroundWebActivity extends AppCompatActivity implements WebPageListener,
        NetworkStateManager.ConnectionChangedListener {

    /**
     * String.matches needs the whole URL to match, so the trailing .* lets any URL that begins
     * with one of these share prefixes, or with mailto:, be handed to an outside app.
     */
    private static final String SHARE_URLS_REGEX = "(?:https://api.whatsapp.com/send|whatsapp://send|https://www.facebook.com/sharer/sharer.php|https://twitter.com/share|mailto:).*";
    private CustomWebClient mCustomWebClient;
    private RelativeLayout mNoInternetLayout;
    private WebView mWebView;
    /**
     * Last URL recorded by doUpdateVisitedHistory; onKeyDown reads it to decide whether the news
     * home or the regular home page is the target when it reloads.
     */
    private String mNewsVisitedUrl;
    /**
     * Set by onKeyDown just before it reloads the home page, and cleared in onPageFinished after
     * the WebView history is wiped, so the reloaded home becomes the first history entry.
     */
    private boolean mClearHistory;
    /**
     * Content IDs already counted toward the ad counter today; loaded from preferences in onStart,
     * saved in onStop, and cleared when the day changes.
     */
    private List<String> mDetailsHistory;
    private ProgressBar mProgressBar;
    /**
     * Hosts read from the "games_base_url" JSON array; links to these hosts open in an external
     * browser.
     */
    private ArrayList<String> mBaseUrls = new ArrayList<>();
    /**
     * Hosts read from the "ads_url" JSON array, trimmed; links to these hosts open in
     * CustomWebViewActivity.
     */
    private ArrayList<String> mAdsUrls = new ArrayList<>();

    /**
     * Returns the path segment just before the first segment that equals the "contenturi"
     * preference with its slashes removed. Example: contenturi "/content/" and path
     * /a/story/content/x give segments [a, story, content, x], a match at index 2, and the result
     * "story". Returns null when nothing matches or the preference is missing.
     */
    private String getTitleTag(String url) {
        List<String> strings = Uri.parse(url).getPathSegments();
        if (strings.size() > 0) {
            String keyContent = AppModulePreferences.getInstance().getString("contenturi");
            if (!TextUtils.isEmpty(keyContent)) {
                keyContent = keyContent.replace("/", "");
            }
            // Starts at index 1 so there is always a preceding segment to return, which means a
            // match in the first segment is never used.
            for (int i = 1; i < strings.size(); i++) {
                if (strings.get(i).equalsIgnoreCase(keyContent)) {
                    return strings.get(i - 1);
                }
            }
        }
        return null;
    }

    /**
     * Method that handles all type of around notifications at push level
     */
    private void handleAroundNotifications(Intent intent) {
        // Extras are read by the keys "45", "53" and "44" as they stand; "45" carries the URL to
        // open.
        String url = intent.getStringExtra("45");
        String notificationType = intent.getStringExtra("53");
        String subtype = intent.getStringExtra("44");
        // A "games" notification that has a "44" subtype loads the game_home URL in the WebView
        // and opens the notification URL in an external browser; every other case loads the
        // notification URL directly.
        if ("games".equalsIgnoreCase(notificationType)) {
            if (subtype != null) {
                String alternateUrl = AppModulePreferences.getInstance().getUrl("game_home");
                mWebView.loadUrl(alternateUrl);
                openInBrowser(url);
            } else {
                mWebView.loadUrl(url);
            }
        } else {
            mWebView.loadUrl(url);
        }
    }

    /**
     * Method checks to see if the Home Page url has been loaded in WebView, But user is clicking
     * the back button
     */
    private boolean isUrlEqual(String home_url, String getOriginalUrl) {
        // Returns true only when both URLs share an authority (case ignored) and both paths are
        // empty or "/". For example, host A with path "/" against host A with an empty path gives
        // true, while host A with path "/news" gives false.
        boolean equal = false;
        if (!TextUtils.isEmpty(home_url) && !TextUtils.isEmpty(getOriginalUrl)) {
            try {
                Uri home = Uri.parse(home_url);
                Uri base = Uri.parse(getOriginalUrl);
                String homeAuthority = home.getAuthority();
                String baseAuthority = base.getAuthority();
                if (homeAuthority.equalsIgnoreCase(baseAuthority)) {
                    if (TextUtils.isEmpty(home.getPath()) || "/".equalsIgnoreCase(home.getPath())) {
                        if (TextUtils.isEmpty(base.getPath()) || "/".equalsIgnoreCase(base.getPath())) {
                            equal = true;
                        }
                    }
                }

            } catch (Exception e) {
                CustomLog.exceptionLog("SteroidException: " + e.getClass().getName(), e);
            }
        }
        return equal;
    }

    /**
     * Opens the url in Chrome, falling back to Chrome's launch intent and then to any browser
     */
    private void openInBrowser(String url) {
        // The first try aims the VIEW intent at the com.android.chrome package. If nothing handles
        // it, the second try uses that package's launch intent with the URL as data, and the last
        // try uses a plain VIEW intent that any browser can take. NEW_TASK is set on every
        // attempt.
        try {
            Intent chromeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            chromeIntent.setPackage("com.android.chrome");
            chromeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(chromeIntent);
        } catch (Exception e) {
            try {
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.android.chrome");
                if (launchIntent != null) {
                    launchIntent.setData(Uri.parse(url));
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                // A null launch intent makes startActivity throw, and that passes control to the
                // generic browser intent below.
                startActivity(launchIntent);
            } catch (Exception e1) {
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse(url));
                    browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(browserIntent);
                } catch (Exception e2) {
                    CustomLog.exceptionLog("SteroidException: " + e.getClass().getName(), e);
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Only acts when the network is back while the retry layout is visible. It then repeats the
     * cookie-then-load sequence from onCreate, because the first load was skipped while offline.
     */
    @Override
    public void onConnectionChanged(boolean isNetworkConnected) {
        if (isNetworkConnected && mNoInternetLayout.getVisibility() == View.VISIBLE) {
            CookieManager cookieManager = CookieManager.getInstance();
            AppModulePreferences mPreference = AppModulePreferences.getInstance();
            String baseUrl = mPreference.getUrl("aw_base_url");
            if (TextUtils.isEmpty(baseUrl)) {
                baseUrl = "https://webhub.example";
            }
            // The page load runs inside the setCookie callback, so the first request is made after
            // the cookie write has completed.
            cookieManager.setCookie(baseUrl, "UsrAgentToken="
                    + mPreference.getString("UsrAgentToken"), new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean arg0) {

                    // The order of precedence is a notification URL in the "45" extra, then the
                    // intent's data URI, then the "aw_home" URL fetched asynchronously through
                    // ConfigResponse.
                    if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("45"))) {
                        handleAroundNotifications(getIntent());
                    } else if (getIntent() != null && !TextUtils.isEmpty(getIntent().getDataString())) {
                        getIntent().putExtra("src", "src_shared_url");
                        mWebView.loadUrl(getIntent().getDataString());
                    } else {
                        AppModule module = AppModule.getInstance();
                        module.getApiManager().getUrl("aw_home",
                                new ConfigResponse(mWebView));
                    }
                    // For notification and shared-URL launches the WebView is shown at once. In
                    // the other cases the progress bar stays up until onPageLoadComplete reveals
                    // the page.
                    String source = getIntent().getStringExtra("src");
                    if (source != null && (source.equals("notification") ||
                            source.equals("src_shared_url"))) {
                        mWebView.setVisibility(View.VISIBLE);
                        mProgressBar.setVisibility(View.GONE);
                    } else {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                    mNoInternetLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Every setup step runs inside one try. Any exception logs the error, shows a toast, goes to
     * the home screen and finishes, so the activity never stays open half initialised.
     */
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            HideCrashUtils.setClassAndConfig(this.getClass().getName());
            AppModule.getInstance().getApiManager().fetchAppConfigIfNotLoaded(this);

            setContentView(R.layout.activity_around_webview);
            mProgressBar = (ProgressBar) findViewById(R.id.around_web_loading_progress);
            mWebView = (WebView) findViewById(R.id.micromax_webview);
            mNoInternetLayout = (RelativeLayout) findViewById(R.id.no_internet_layout);
            Button mNoInternetBtn = (Button) mNoInternetLayout.findViewById(R.id.no_internet_try_again);
            // The retry button forces a fresh connectivity check. A successful reload comes
            // through onConnectionChanged, so this handler only warns when the device is still
            // offline.
            mNoInternetBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NetworkStateManager.getInstance().forceGetNetworkConnectionState(AroundWebActivity.this, true);
                    if(!NetworkStateManager.getInstance().isNetworkConnected()){
                        CommonUtils.showLongToast(AroundWebActivity.this, getResources().getString(R.string.no_connection_prompt_enable));
                    }
                }
            });
            // The chrome client is kept in a field so onKeyDown can read its full-screen flag and
            // leave full screen on back.
            mCustomWebClient = new CustomWebClient();
            mWebView.setWebChromeClient(mCustomWebClient);
            mWebView.setWebViewClient(new MyWebViewClient());
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setAllowFileAccess(true);
            mWebView.getSettings().setDomStorageEnabled(true);
            mWebView.getSettings().setDatabaseEnabled(true);
            mWebView.getSettings().setAppCacheEnabled(false);
            // Exposes WebPageInterface to page JavaScript under the name "Android";
            // WebPageListener callbacks such as onPageLoadComplete reach this activity through it.
            mWebView.addJavascriptInterface(new WebPageInterface(this), "Android");

            CookieManager cookieManager = CookieManager.getInstance();
            AppModulePreferences mPreference = AppModulePreferences.getInstance();
            String baseUrl = mPreference.getUrl("aw_base_url");
            if (TextUtils.isEmpty(baseUrl)) {
                baseUrl = "https://webhub.example";
            }
            cookieManager.setCookie(
                    baseUrl,
                    "UsrAgentToken=" + mPreference.getString("UsrAgentToken"), new ValueCallback<Boolean>() {
                        @Override
                        public void onReceiveValue(Boolean arg0) {
                            // The network is checked with a forced check inside the callback, so
                            // the choice between the offline layout and loading a page is made
                            // after the cookie is set.
                            if (!NetworkStateManager.getInstance().isNetworkConnectedForceCheck()) {
                                mNoInternetLayout.setVisibility(View.VISIBLE);
                                mWebView.setVisibility(View.GONE);
                                mProgressBar.setVisibility(View.GONE);
                            } else {
                                if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("45"))) {
                                    handleAroundNotifications(getIntent());
                                } else if (getIntent() != null && !TextUtils.isEmpty(getIntent().getDataString())) {
                                    getIntent().putExtra("src", "src_shared_url");
                                    mWebView.loadUrl(getIntent().getDataString());
                                } else {
                                    AppModule module = AppModule.getInstance();
                                    module.getApiManager().getUrl("aw_home",
                                            new ConfigResponse(mWebView));
                                }
                                String source = getIntent().getStringExtra("src");
                                if (source != null && (source.equals("notification") ||
                                        source.equals("src_shared_url"))) {
                                    mWebView.setVisibility(View.VISIBLE);
                                    mProgressBar.setVisibility(View.GONE);
                                } else {
                                    mProgressBar.setVisibility(View.VISIBLE);
                                }
                                mNoInternetLayout.setVisibility(View.GONE);
                            }
                        }
                    });

            // Each "games_base_url" entry must be an object with a "url" string. If the JSON is
            // malformed, only the entries read before the failure stay in mBaseUrls.
            AppModulePreferences mAppModulePreferences = AppModulePreferences.getInstance();
            String mGamesBaseUrl = mAppModulePreferences.getUrl("games_base_url");
            JSONArray jsArr;
            try {
                jsArr = new JSONArray(mGamesBaseUrl);

                for (int i = 0; i < jsArr.length(); i++) {
                    JSONObject obj = jsArr.getJSONObject(i);

                    String id = obj.getString("url");
                    mBaseUrls.add(id);
                }

            } catch (JSONException e) {
                CustomLog.exceptionLog("SteroidException: " + e.getClass().getName(), e);
            }
            // The same array format is used for "ads_url". Hosts are trimmed here so they compare
            // equal to URL.getHost in overrideUrlLoading.
            try {
                jsArr = new JSONArray(mAppModulePreferences.getUrl("ads_url"));
                for (int i = 0; i < jsArr.length(); i++) {
                    mAdsUrls.add(jsArr.getJSONObject(i).getString("url").trim());
                }
            } catch (JSONException e) {
                CustomLog.exceptionLog("SteroidException: " + e.getClass().getName(), e);
            }
        } catch (Exception e) {
            CustomLog.crashlytics("AroundWebActivity-->onCreate()-->Exception: " + e.getMessage());
            CustomLog.crashlyticsException(e);
            Toast.makeText(this, "Unable to start Around", Toast.LENGTH_LONG).show();
            SteroidUtilities.goToHomeScreen(this);
            finish();
        }
    }

    /**
     * Back handling, in order: leave full-screen video, step back in WebView history, or finish.
     * Launches that come from the "26" extra or from a data URI get extra rules, so back ends on
     * the portal home page before it leaves the activity.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {

        String pageidfromNotif = getIntent().getStringExtra("26");

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (mCustomWebClient.mFullScreen) {
                        mCustomWebClient.onHideCustomView();
                    } else if (mWebView.canGoBack()) {
                        // For an ordinary launch with no "26" extra and no data URI, back just
                        // walks through the WebView history.
                        if (TextUtils.isEmpty(pageidfromNotif) && TextUtils.isEmpty(getIntent().getDataString())) {
                            mWebView.goBack();
                        } else {
                            boolean clearPreviousActivity = false;
                            String home_url = AppModulePreferences.getInstance().getUrl("aw_home");
                            // Finishes only when the current page is the home root and
                            // mClearHistory is still set, meaning the home reload has not yet
                            // finished and cleared history. Otherwise it goes back one page.
                            if (isUrlEqual(mWebView.getOriginalUrl(), home_url)
                                    && mClearHistory) {
                                clearPreviousActivity = true;
                            }
                            if (clearPreviousActivity) {
                                finish();
                            } else {
                                mWebView.goBack();
                            }
                        }

                    } else {
                        String mAroundHome = AppModulePreferences.getInstance().getUrl("aw_home");
                        // With no history left, an ordinary launch finishes. A deep-link launch
                        // finishes only if the home URL or the current URL is unknown, or the page
                        // is already the home root; otherwise it reloads a home page.
                        if (!(TextUtils.isEmpty(pageidfromNotif) && TextUtils.isEmpty(getIntent().getDataString()))) {
                            boolean clearPreviousActivity = false;
                            if (TextUtils.isEmpty(mAroundHome)
                                    || TextUtils.isEmpty(mWebView.getOriginalUrl())
                                    || isUrlEqual(mWebView
                                        .getOriginalUrl(), mAroundHome)) {
                                clearPreviousActivity = true;
                            }
                            if (clearPreviousActivity) {
                                finish();
                            } else {
                                String homeUrl = mAroundHome;
                                // When the last visited URL is a news page carrying PageId, the
                                // target becomes news_home cut at the first "&". For example,
                                // "N?a=1&b=2" becomes "N?a=1".
                                if (mNewsVisitedUrl.toLowerCase().contains("/news") &&
                                        mNewsVisitedUrl.contains("PageId")) {
                                    homeUrl = AppModulePreferences.getInstance().getUrl("news_home").split("&")[0];
                                }
                                // Setting the flag makes onPageFinished clear history, so the next
                                // back press from the reloaded home has nothing to go back to and
                                // finishes.
                                mClearHistory = true;
                                mWebView.loadUrl(homeUrl);
                            }
                        } else {
                            finish();
                        }
                    }
                    return true;
                default:
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Routes the new intent the same way as a fresh launch. super.onNewIntent does not replace
     * getIntent(), so the "src" marker below is set on the original intent, and that is the one
     * doUpdateVisitedHistory reads.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("45"))) {
            handleAroundNotifications(intent);
        } else if (intent != null && !TextUtils.isEmpty(intent.getDataString())) {
            getIntent().putExtra("src", "src_shared_url");
            if (mWebView != null) {
                mWebView.loadUrl(intent.getDataString());
            }
        }
        // Reads "ads_url" again and appends its hosts to mAdsUrls, so a configuration fetched
        // after onCreate also takes effect.
        AppModulePreferences mPreferenceAroundAds = AppModulePreferences.getInstance();
        String adsUrl = mPreferenceAroundAds.getUrl("ads_url");
        JSONArray jsArr;
        try {
            jsArr = new JSONArray(adsUrl);

            for (int i = 0; i < jsArr.length(); i++) {
                JSONObject obj = jsArr.getJSONObject(i);

                String id = obj.getString("url");
                mAdsUrls.add(id.trim());
            }

        } catch (JSONException e) {
            CustomLog.exceptionLog("SteroidException: " + e.getClass().getName(), e);
        }

    }

    /**
     * Failed loads are ignored, so the progress bar stays up. The view changes are posted with
     * runOnUiThread so they run on the UI thread whatever thread calls this.
     */
    @Override
    public void onPageLoadComplete(boolean pageLoadSuccess) {
        if (pageLoadSuccess) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mWebView != null) {
                        mWebView.setVisibility(View.VISIBLE);
                        if (mProgressBar != null) {
                            mProgressBar.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWebView != null)
            mWebView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWebView != null)
            mWebView.onResume();
    }

    /**
     * Loads today's counted content IDs from the "details_history" JSON list, or starts an empty
     * list when nothing is stored.
     */
    @Override
    protected void onStart() {
        super.onStart();
        HideCrashUtils.updateClassAndConfig(this.getClass().getName());
        NetworkStateManager.getInstance().addListener(this);
        AppModulePreferences mPreferenceAds = AppModulePreferences.getInstance();
        String JSON = mPreferenceAds.getUrl("details_history");


        Type t = new com.google.gson.reflect.TypeToken<List<String>>() {
        }.getType();

        if (TextUtils.isEmpty(JSON)) {
            mDetailsHistory = new ArrayList<>();
        } else {
            mDetailsHistory = new Gson().fromJson(JSON, t);
        }
    }

    /**
     * Saves the counted IDs as a JSON list so the daily ad counting carries over between visits.
     */
    @Override
    protected void onStop() {
        super.onStop();
        NetworkStateManager.getInstance().removeListener(this);
        String JSON = new Gson().toJson(mDetailsHistory);
        AppModulePreferences prefs = AppModulePreferences.getInstance();
        prefs.commitString("details_history", JSON);
    }

    /**
     * Shows page video full screen by adding the page's custom view to the window decor, hiding
     * system bars and forcing landscape. It saves the previous UI flags and orientation so it can
     * restore them.
     */
    class CustomWebClient extends WebChromeClient {
        /**
         * Layout-stable, full-screen and hidden-navigation flags with IMMERSIVE, so the bars stay
         * hidden while the video plays.
         */
        public static final int SYSTEM_UI_VISIBILITY = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
        private int mOriginalOrientation;
        private CustomViewCallback mCustomViewCallback;
        private boolean mFullScreen;
        private int mOriginalSystemUiVisibility;
        private View mCustomView;

        /**
         * Undoes onShowCustomView: it removes the custom view, restores the saved system UI flags
         * and orientation, and then tells WebView the view is hidden by calling the callback once
         * and dropping it.
         */
        @Override
        public void onHideCustomView() {
            // Setting orientation to unspecified before restoring the saved value stops the forced
            // landscape from staying in place.
            AroundWebActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

            mFullScreen = false;

            FrameLayout decor = (FrameLayout) getWindow().getDecorView();

            decor.removeView(mCustomView);

            mCustomView = null;

            getWindow().getDecorView().setSystemUiVisibility(mOriginalSystemUiVisibility);

            AroundWebActivity.this.setRequestedOrientation(mOriginalOrientation);

            if (mCustomViewCallback != null) {
                mCustomViewCallback.onCustomViewHidden();
                mCustomViewCallback = null;
            }
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // If a custom view is already showing, a second show request closes the current one
            // and does not display the new view.
            if (mCustomView != null) {
                onHideCustomView();
            } else {
                mFullScreen = true;

                mCustomView = view;
                // The current UI flags and orientation are captured before they are changed,
                // because onHideCustomView restores exactly these values.
                mOriginalSystemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
                mOriginalOrientation = AroundWebActivity.this.getRequestedOrientation();

                mCustomViewCallback = callback;

                FrameLayout decor = (FrameLayout) getWindow().getDecorView();
                decor.addView(mCustomView);

                getWindow().getDecorView().setSystemUiVisibility(SYSTEM_UI_VISIBILITY);
                AroundWebActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

            }
        }
    }

    /**
     * Loads the URL returned by the API manager into a WebView that it holds through a
     * WeakReference. If the WebView has been garbage collected by then, the result is dropped.
     */
    private static class ConfigResponse implements ApiResponse<String> {

        final WeakReference<WebView> mWebViewWeakReference;

        ConfigResponse(WebView webView) {
            mWebViewWeakReference = new WeakReference<>(webView);
        }

        /**
         * An error loads the fixed fallback base URL, so the page does not stay blank.
         */
        @Override
        public void onError() {
            if (mWebViewWeakReference.get() != null) {
                mWebViewWeakReference.get().loadUrl("https://webhub.example");
            }
        }

        @Override
        public void onSuccess(String url) {

            if (mWebViewWeakReference.get() != null) {
                // An empty URL from the server also falls back to the fixed base URL.
                if (TextUtils.isEmpty(url)) {
                    mWebViewWeakReference.get().loadUrl("https://webhub.example");
                } else {
                    mWebViewWeakReference.get().loadUrl(url);
                }
            }
        }
    }

    /**
     * Decides which links leave the WebView, and counts content page visits for the interstitial
     * ad schedule.
     */
    private class MyWebViewClient extends WebViewClient {

        /**
         * Returns "" when no "contentid" key is configured. Otherwise it returns the query
         * parameter named by that key, which is null when the URL lacks it.
         */
        private String getContentId(String url) {
            Uri uri = Uri.parse(url);
            String keyContent = AppModulePreferences.getInstance().getString("contentid");
            return TextUtils.isEmpty(keyContent)? "":uri.getQueryParameter(keyContent);
        }

        /**
         * Returns true when the link has been handed elsewhere, and false to let the WebView load
         * it itself.
         */
        private boolean overrideUrlLoading(WebView view, final String url) {
            boolean override = false;
            CustomLog.crashlytics("AroundWebActivity-->overrideUrlLoading-->url : " + url);
            // A share link opens in an outside app only if some activity resolves it. If none
            // does, the WebView gets it.
            if (shareBtnClicked(url)) {
                Intent shareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (shareIntent.resolveActivityInfo(getPackageManager(), 0) != null) {
                    view.getContext().startActivity(shareIntent);
                    override = true;
                } else {
                    CustomLog.crashlytics("AroundWebActivity-->overrideUrlLoading--> activity not "
                            + "resolved, given for default behavior, returning false");
                    override = false;
                }
            } else {
                // A URL that cannot be parsed leaves host as "", so it is compared as an empty
                // host.
                String host = "";
                try {
                    URL parsedUrl = new URL(url);
                    host = parsedUrl.getHost();
                } catch (Exception e) {
                    CustomLog.exceptionLog("SteroidException: " + e.getClass().getName(), e);
                }
                // Ad hosts are checked before game hosts, so a host in both lists opens in
                // CustomWebViewActivity.
                if (mAdsUrls.contains(host)) {
                    startActivity(new Intent(AroundWebActivity.this, CustomWebViewActivity.class).putExtra(AroundWebConstants.URL, url));
                    override = true;
                } else if (mBaseUrls.size() > 0 && mBaseUrls.contains(host)) {
                    openInBrowser(url);
                    override = true;
                } else {
                    CustomLog.crashlytics("AroundWebActivity-->overrideUrlLoading-->url not handled, " +
                            "given for default behavior, returning false");
                    override = false;
                }
            }
            return override;
        }

        /**
         * Null or empty URLs never count as share links.
         */
        private boolean shareBtnClicked(String url) {
            return !TextUtils.isEmpty(url) && url.matches(SHARE_URLS_REGEX);
        }

        /**
         * Runs for every history entry, including reloads. The whole body is wrapped so a bad URL
         * or bad configuration is logged and never breaks navigation.
         */
        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {

            try {
                super.doUpdateVisitedHistory(view, url, isReload);
                // Recorded before any other check, so onKeyDown sees share URLs too.
                mNewsVisitedUrl = url;
                if (!shareBtnClicked(url)) {
                    Uri uri;
                    try {
                        uri = Uri.parse(url);
                    } catch (UnsupportedOperationException e) {
                        return;
                    }
                    String urlPath = (uri.getAuthority() + uri.getEncodedPath()).toLowerCase();
                    String src = getIntent().getStringExtra("src");
                    // The first page after a notification or shared-URL launch removes the marker
                    // and is not counted toward ads; later pages are counted.
                    if ("notification".equals(src) || ("src_shared_url").equalsIgnoreCase(src)) {
                        getIntent().removeExtra("src");
                    } else {
                        AppModulePreferences prefs = AppModulePreferences.getInstance();
                        AppModulePreferences mPreference = AppModulePreferences.getInstance();
                        final String adDebug = AppModulePreferences.getInstance().getUrl("around_web_ad_unit");

                        // Defaults: an ad on every 3rd counted page, up to 5 ads a day.
                        // "around_web_ad_unit" JSON can override both values, and it must supply
                        // "id" or no counting happens.
                        int limit_day = 5;
                        int display_views_ad_split = 3;
                        String adId = null;
                        if (TextUtils.isEmpty(adDebug)) {
                            // use default values
                        } else {
                            Type hashMapType = new com.google.gson.reflect.TypeToken<HashMap<String, String>>() {
                            }.getType();
                            HashMap<String, String> map = new Gson().fromJson(adDebug, hashMapType);
                            // A missing or non-numeric limit keeps the default of the ones not yet parsed.
                            try {
                                limit_day = Integer.parseInt(map.get("max_limit_day"));
                                display_views_ad_split = Integer.parseInt(map.get("max_views_ad_display"));
                            } catch (NumberFormatException e) {
                                CustomLog.crashlytics("AroundWebActivity-->overrideUrlLoading-->invalid ad limit configuration");
                            }
                            adId = map.get("id");
                        }
                        // Without an ad unit id, visits are neither counted nor reset.
                        if (!TextUtils.isEmpty(adId)) {
                            String contentId = uri.getQueryParameter("PageId");
                            boolean ID_AUTHORIZED = false;
                            Uri mUrl = Uri.parse(mPreference.getUrl("aw_base_url"));
                            String ids = mPreference.getUrl("config_around_web");
                            Type listType = new com.google.gson.reflect.TypeToken<List<String>>() {
                            }.getType();
                            // A page qualifies when its full URL contains any "config_around_web"
                            // identifier, case ignored. Video and music paths under the base
                            // authority also qualify.
                            List<String> identifiers = new Gson().fromJson(ids, listType);
                            if (identifiers != null) {
                                for (String id : identifiers) {
                                    if (uri.toString().toLowerCase().contains(id.toLowerCase())) {
                                        ID_AUTHORIZED = true;
                                        break;
                                    }
                                }
                            }
                            boolean isVideo = urlPath.contains(mUrl.getAuthority() + "/video");
                            boolean isMusic = urlPath.contains(mUrl.getAuthority() + "/music");
                            // The counter is kept only when the stored day is set and equals
                            // today's day of the month. Otherwise the history and the count are
                            // reset and today is stored.
                            int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                            int prevDay = prefs.getInt("around_last_ad_shown");
                            boolean refreshData = prevDay > 0 && prevDay == today;
                            if (!refreshData) {
                                if (mDetailsHistory != null) {
                                    mDetailsHistory.clear();
                                }
                                prefs.saveString("details_history", "")
                                        .saveInt("around_details_count", 0)
                                        .saveInt("around_last_ad_shown", today)
                                        .commitChanges();
                            }
                            // Only pages with a PageId query value are counted, and each ID is
                            // counted once per day.
                            if (!TextUtils.isEmpty(contentId) && (ID_AUTHORIZED || isVideo || isMusic)) {
                                if (!mDetailsHistory.contains(contentId)) {
                                    mDetailsHistory.add(contentId);
                                    int num = prefs.getInt("around_details_count");
                                    ++num;
                                    // With the defaults (split 3, limit 5) ads load at counts 3,
                                    // 6, 9, 12 and 15. Count 18 is past the limit of 3×5 = 15, so
                                    // no more ads show that day.
                                    if ((num % display_views_ad_split) == 0 && (num <= (display_views_ad_split * limit_day))) {
                                        AdsUtilities.loadInterstitialAd(AroundWebActivity.this, adId);
                                    }
                                    prefs.commitInt("around_details_count", num);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                CustomLog.crashlytics("AroundWeb-->Url to load: " + url + " ; Exception: " + e.getMessage());
                CustomLog.crashlyticsException(e);
            }
        }

        /**
         * Clearing history here, after the home reload finishes, removes all earlier entries and
         * leaves the home page as the only one.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (mClearHistory) {
                mWebView.clearHistory();
                mClearHistory = false;
            }
        }

        /**
         * API 24 and later pass a request object; its URL goes through the same routing as the
         * string overload.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            final String url = request.getUrl().toString();
            return overrideUrlLoading(view, url);
        }

        /**
         * Older platforms call this string overload; it shares the same routing.
         */
        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return overrideUrlLoading(view, url);
        }
    }
}
