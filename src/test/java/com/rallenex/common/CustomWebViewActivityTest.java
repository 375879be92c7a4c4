/*
 * Drives CustomWebViewActivity, opened with a url extra, against the local content server. Its
 * WebViewClient callbacks are fed by hand because the shadow WebView loads nothing. The open
 * helper first makes AsyncTasks run inline, so the checks the activity runs when a page starts
 * finish within that callback. One test follows a redirecting ad page through its timed loading
 * texts and in-place loads to a store address, which becomes a market URI and finishes the
 * activity. The other test shows a plain page, then a main-frame load error built from the Request
 * class and an anonymous WebResourceError.
 */
package com.rallenex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.rallenex.contentserver.ContentServerRule;
import com.steroid.launcher.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CustomWebViewActivityTest {

    @Rule
    public ContentServerRule server = new ContentServerRule();

    /** Opens the ad page as the portal's ad links do; its page checks run at once. */
    private CustomWebViewActivity open(String url) {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return Robolectric.buildActivity(CustomWebViewActivity.class, new Intent().putExtra("url", url)).setup().get();
    }

    @Test
    public void theAdPageWaitsHiddenThroughRedirectsThenHandsTheStoreLinkToTheStore() {
        String offer = server.get().baseUrl() + "/web/ads/offer";
        // The server is set to answer /web/ads/ with 302, so the offer address counts as a
        // redirect.
        server.get().fail("/web/ads/", 302);
        CustomWebViewActivity activity = open(offer);
        WebView webView = (WebView) activity.findViewById(R.id.customWebView);
        TextView text = (TextView) activity.findViewById(R.id.loading_text_view);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertEquals(offer, shadowOf(webView).getLastLoadedUrl());
        // After 6 s the text must read fetching_fav_app, and after 5 s more, taking_longer_time.
        // idleMainLooper advances the clock and runs the timed callbacks that fall due in between.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals(activity.getString(R.string.fetching_fav_app), text.getText().toString());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(activity.getString(R.string.taking_longer_time), text.getText().toString());

        client.onPageStarted(webView, offer, null);
        client.onPageFinished(webView, offer);
        // After a redirect finishes, the WebView stays gone; it shows only once a page that is no
        // redirect finishes.
        assertEquals(View.GONE, webView.getVisibility());
        String next = server.get().baseUrl() + "/web/ads/next";
        // A further address in the chain is loaded in the same WebView.
        client.shouldOverrideUrlLoading(webView, next);
        assertEquals(next, shadowOf(webView).getLastLoadedUrl());
        client.shouldOverrideUrlLoading(webView, "https://play.google.com/store/apps/details?id=com.example.game");
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.example.game"), store.getData());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPageThatIsNoRedirectShowsAndALoadErrorClosesWithAMessage() {
        String page = server.get().baseUrl() + "/web/news/detail?PageId=1";
        CustomWebViewActivity activity = open(page);
        WebView webView = (WebView) activity.findViewById(R.id.customWebView);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The news page is no redirect, so finishing it reveals the WebView and hides the loading
        // text.
        client.onPageStarted(webView, page, null);
        client.onPageFinished(webView, page);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loading_text_view).getVisibility());

        // A connection error on the main-frame request must toast error_msg_something_incorrect
        // and finish the activity.
        client.onReceivedError(webView, new Request(page), new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_CONNECT;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_CONNECTION_REFUSED";
            }
        });
        assertEquals(activity.getString(R.string.error_msg_something_incorrect), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    /** The main-frame request of a page. */
    private static final class Request implements WebResourceRequest {
        private final Uri mUrl;

        Request(String url) {
            mUrl = Uri.parse(url);
        }

        /**
         * Only the URL varies; main frame true, no redirect, no gesture, GET and empty headers are
         * fixed for every request.
         */
        @Override public Uri getUrl() { return mUrl; }
        @Override public boolean isForMainFrame() { return true; }
        @Override public boolean isRedirect() { return false; }
        @Override public boolean hasGesture() { return false; }
        @Override public String getMethod() { return "GET"; }
        @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
    }
}
