package com.rallenex.common;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rallenex.common.utilities.Utils;
import com.steroid.launcher.R;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * This class provides View Client for CustomWebViewActivity.
 */

class RedirectionWebViewClient extends WebViewClient {

    /**
     * Static fields are shared by every client instance and read by the background task; each new
     * client resets them.
     */
    private static String mAdUrl;
    private static boolean mStopTimers;
    private static boolean mPageFinished;

    private final CustomWebViewActivity mContext;
    private final ProgressDialog mProgressDialog;
    private boolean isTaskFinished;

    /**
     * Callback that the activity passes to the WebViewClient to communicate
     * URLs back to the activity
     */
    interface CuratedWebViewCallbacks {
        void onMarketUrlFound(String url);

        void finishAdPageLoading();
    }

    /**
     * Creates an instance of a WebViewClient
     *
     * @param context Activity context from which a progress dialog will be
     *                created and data will be fed to it for displaying progress
     */
    RedirectionWebViewClient(CustomWebViewActivity context) {
        mContext = context;
        mProgressDialog = new ProgressDialog(mContext);
        Window dialogWindow = mProgressDialog.getWindow();
        if (dialogWindow != null) {
            // The progress dialog does not dim the page behind it.
            dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        mAdUrl = "";
        mStopTimers = false;
    }

    /**
     * Message back to activity when page finish loading
     *
     * @param view the WebView that is initiating the callback
     * @param url  the URL to be loaded
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        CustomLog.i("RedirectionWebViewClient", "Finished loading URL: " + url);
        // Shows the page only after the background check marked a non-redirect response; the flag
        // is cleared so it fires once per such response.
        mPageFinished = true;
        if (mStopTimers) {
            mContext.finishAdPageLoading();
            mStopTimers = false;
        }
    }

    /**
     * Checks the response code of the started URL in the background
     *
     * @param view the WebView that is initiating the callback.
     * @param url  the URL to be loaded.
     * @param bmp  favicon of the page, if any.
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap bmp) {
        mAdUrl = url;
        mPageFinished = false;
        // Each page start opens its own connection to the same URL to read the status code.
        new GetResponseCodeAsyncTask(mContext).execute();
    }


    /**
     * Notify the host application that an error occurred while loading a resource.
     *
     * @param view The WebView that is initiating the callback.
     * @param request Information about the error occured.
     * @param error The error occured.
     */
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        CustomLog.i("RedirectionWebViewClient", "onReceivedError error=" + error);
        if (!request.isForMainFrame()) {
            return;
        }
        Utils.showShortToast(mContext, mContext.getResources().getString(R.string.error_msg_something_incorrect));
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // A main frame load error closes the whole activity after the toast.
        mContext.finish();
    }

    private static class GetResponseCodeAsyncTask extends AsyncTask {

        private final CustomWebViewActivity mActivity;

        GetResponseCodeAsyncTask(CustomWebViewActivity activity) {
            mActivity = activity;
        }

        @Override
        protected void onPostExecute(Object result) {
            if (mStopTimers && mPageFinished && !mActivity.isFinishing()) {
                mActivity.finishAdPageLoading();
                mStopTimers = false;
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            HttpURLConnection connection = null;
            try {
                URL url = new URL(mAdUrl);
                connection = (HttpURLConnection) url.openConnection();
                int responseCode = connection.getResponseCode();
                // Anything but a redirect means the ad page itself is loading
                if (300 > responseCode
                        || responseCode > 310) {
                    // Written on a background thread and read on the UI thread in onPageFinished.
                    mStopTimers = true;
                }
            } catch (Exception e) {
                CustomLog.exceptionLog("SteroidException: " + e.getClass().getName(), e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return null;
        }
    }

    /**
     * Market URLs are handed to the activity once; every other URL is
     * loaded in the web view itself.
     *
     * @param view The WebView that is initiating the callback.
     * @param url  The URL to be loaded.
     * @return False if the host application wants the WebView to handle the url
     * true if the request should not be loaded by the WebView.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // isTaskFinished makes the market hand-off happen at most once per client.
        if (!isTaskFinished && (url.startsWith("https://play.google.com/store/apps/") || url.startsWith("market://details"))) {
            isTaskFinished = true;
            if (mProgressDialog.isShowing() && !mContext.isFinishing()) {
                mProgressDialog.dismiss();
            }
            mContext.onMarketUrlFound(url);
        } else {
            // Load with webview itself
            view.loadUrl(url);
        }
        // Returning true leaves loading to the explicit loadUrl call or the market hand-off.
        return true;
    }
}
