/*
 * Turns request failures that bring no response into synthetic status codes, and tells whether the
 * device has a connected network. Both helpers are static and keep no state of their own.
 */
package com.rallenex.common.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

public class NetworkUtils {

    /**
     * Status codes of the synthetic response built when a request fails without any response.
     * They are above every real HTTP code, so RequestRetryWithDelay retries them (600 and up);
     * 604 and 605 are failures that another try will hardly cure, so they allow just one more try.
     */
    public static final int ERROR_CODE_UNKNOWN = 600;
    public static final int ERROR_CODE_TIMEOUT = 601;
    public static final int ERROR_CODE_CONNECT = 602;
    public static final int ERROR_CODE_IO = 603;
    public static final int ERROR_CODE_UNKNOWN_HOST = 604;
    public static final int ERROR_CODE_SSL = 605;

    /**
     * Order matters: SocketTimeoutException, ConnectException, UnknownHostException and
     * SSLException all extend IOException, so the IOException test must come last or it would take
     * them all. For example, an SSLHandshakeException maps to 605, not 603. Anything that is not
     * an IOException gets 600.
     */
    public static int getErrorCode(Exception e) {
        if (e instanceof SocketTimeoutException) {
            return ERROR_CODE_TIMEOUT;
        } else if (e instanceof ConnectException) {
            return ERROR_CODE_CONNECT;
        } else if (e instanceof UnknownHostException) {
            return ERROR_CODE_UNKNOWN_HOST;
        } else if (e instanceof SSLException) {
            return ERROR_CODE_SSL;
        } else if (e instanceof IOException) {
            return ERROR_CODE_IO;
        }
        return ERROR_CODE_UNKNOWN;
    }

    /**
     * True when there is an active network that is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        // getSystemService may return null when the service is missing, and that case counts as no
        // network instead of throwing.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        // There is no active network info when no default network exists, so null also reads as
        // offline.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
