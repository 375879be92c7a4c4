/*
 * Exposes one method to page JavaScript in a WebView and forwards its page-load result to a
 * WebPageListener; with a null listener the call is dropped.
 */
package com.rallenex.aroundweb;

import android.webkit.JavascriptInterface;

class WebPageInterface {

    private final WebPageListener mWebPageListener;

    public WebPageInterface(WebPageListener webPageListener) {
        mWebPageListener = webPageListener;
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void onPageLoadComplete(boolean result) {
        if (mWebPageListener != null) {
            mWebPageListener.onPageLoadComplete(result);
        }
    }

}
