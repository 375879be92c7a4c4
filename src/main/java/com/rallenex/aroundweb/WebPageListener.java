/*
 * Receives the page-load result that WebPageInterface forwards from JavaScript.
 */
package com.rallenex.aroundweb;

interface WebPageListener {
    void onPageLoadComplete(boolean result);
}
