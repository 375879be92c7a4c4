package com.rallenex.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.steroid.launcher.R;

/**
 * Activity that shows an ad page in a WebView and hands market URLs over to the Play Store.
 */
public class CustomWebViewActivity extends Activity implements RedirectionWebViewClient.CuratedWebViewCallbacks {

    private WebView mRedirectionWebView;
    private TextView mLoadingTextView;
    private ProgressBar mLoadingProgressBar;

    /**
     * Base "what" code for the loading-message chain; the handler also uses this value + 1 and +
     * 2, so those three numbers must stay unused by any other message.
     */
    private final int LOADING_FIRST_TIMEOUT_CONSTANT = 34;

    /**
     * Called when the activity is starting.
     * <p>This will set the layout for the CustomWebViewActivity
     * </p>
     *
     * @param savedInstanceState The Bundle containing stored state information
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ad_webview_activity);
        mRedirectionWebView = (WebView) findViewById(R.id.customWebView);
        mLoadingTextView = (TextView) findViewById(R.id.loading_text_view);
        mLoadingProgressBar = (ProgressBar) findViewById(R.id.loading_progress_bar);

        Bundle extras = getIntent().getExtras();
        String affiliateUrl = extras.getString("url");

        // Configure WebView properties
        WebSettings settings = mRedirectionWebView.getSettings();
        // Enable JavaScript
        settings.setJavaScriptEnabled(true);
        // Zoom out so the content fits the screen width
        settings.setLoadWithOverviewMode(true);
        // Use a wide viewport like desktop browsers do
        settings.setUseWideViewPort(true);

        // Custom WebViewClient that keeps non-market URLs in the WebView and
        // reports market URLs back to this activity
        mRedirectionWebView.setWebViewClient(new RedirectionWebViewClient(this));
        // Load the URL
        mRedirectionWebView.loadUrl(affiliateUrl);
        // The WebView stays hidden behind the loading views until finishAdPageLoading shows it, so
        // redirect hops are never displayed.
        mRedirectionWebView.setVisibility(View.GONE);
    }

    /**
     * Destroys the WebView and closes the activity.
     */
    @Override
    public void finish() {
        // The WebView is destroyed before the activity finishes; onMarketUrlFound already
        // destroyed it once before calling finish().
        mRedirectionWebView.destroy();
        super.finish();
    }

    @SuppressLint("HandlerLeak")
    private final Handler timeOutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == LOADING_FIRST_TIMEOUT_CONSTANT) {
                mLoadingTextView.setText(R.string.fetching_fav_app);
                this.sendEmptyMessageDelayed(LOADING_FIRST_TIMEOUT_CONSTANT + 1, 5000);
            }

            if (msg.what == LOADING_FIRST_TIMEOUT_CONSTANT + 1) {
                mLoadingTextView.setText(R.string.taking_longer_time);
                this.sendEmptyMessageDelayed(LOADING_FIRST_TIMEOUT_CONSTANT + 2, 4000);
            }

            if (msg.what == LOADING_FIRST_TIMEOUT_CONSTANT + 2) {
                // removeCallbacks(null) drops only Runnables, not messages; the chain ends here
                // because no further message is queued.
                this.removeCallbacks(null);
            }
        }
    };

    /**
     * The call you receive upon finish an ad page
     */
    @Override
    public void finishAdPageLoading() {
        // Drops every pending timeout message so the loading text cannot change after the page is
        // shown.
        timeOutHandler.removeCallbacksAndMessages(null);
        mLoadingProgressBar.setVisibility(View.GONE);
        mLoadingTextView.setVisibility(View.GONE);
        mRedirectionWebView.setVisibility(View.VISIBLE);
    }

    /**
     * This is a callback method called from
     * {@link RedirectionWebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, String)}
     * . Upon finding a valid market url, this method starts an activity to
     * redirect user to that URL
     *
     * @param url URL to the play store to which user to be redirected
     */
    @Override
    public void onMarketUrlFound(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (url.startsWith("https://play.google.com/store/apps/")) {
            url = url.replace("https://play.google.com/store/apps/", "market://");
        }
        mRedirectionWebView.destroy();
        // Pending loading messages are cleared before leaving so they do not touch views of a
        // finishing activity.
        timeOutHandler.removeCallbacksAndMessages(null);
        intent.setData(Uri.parse(url));
        startActivity(intent);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        timeOutHandler.removeCallbacks(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mRedirectionWebView != null) {
            // Each resume reloads the page, which starts the redirect chain and the
            // loading-message chain again.
            mRedirectionWebView.reload();
        }
        // Only Runnables are removed here, so messages queued before a pause can still be pending
        // next to the newly scheduled one.
        timeOutHandler.removeCallbacks(null);
        timeOutHandler.sendEmptyMessageDelayed(LOADING_FIRST_TIMEOUT_CONSTANT, 6000);

    }

}
