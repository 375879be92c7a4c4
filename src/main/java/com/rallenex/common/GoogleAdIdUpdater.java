/*
 * Reads the device's advertising ID from Google Play services on a background thread and saves it
 * to the app preferences when it is non-empty and differs from the stored value. One lazily
 * created instance holds the preferences object, which setAppModulePreferences must supply before
 * a lookup result is delivered.
 */
package com.rallenex.common;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.concurrent.Callable;

public class GoogleAdIdUpdater {

    private AppModulePreferences mAppModulePreferences;

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile GoogleAdIdUpdater sGoogleAdIdUpdater = null;
    private long mApiCallTimeTaken_gId = 0;


    /**
     * Refuses to build a second object while one is already held in the static field.
     */
    private GoogleAdIdUpdater() {

        if (sGoogleAdIdUpdater != null) {
            throw new IllegalStateException("Instance already exists.");
        }
    }


    /**
     * The first null check skips the lock once an instance exists; the second, inside the lock,
     * makes two threads racing on the first call create only one instance.
     */
    public static GoogleAdIdUpdater getInstance() {
        if (sGoogleAdIdUpdater == null) {
            synchronized (GoogleAdIdUpdater.class) {
                if (sGoogleAdIdUpdater == null) {
                    sGoogleAdIdUpdater = new GoogleAdIdUpdater();
                }
            }
        }
        return sGoogleAdIdUpdater;
    }


    /**
     * After this, the next getInstance builds a fresh instance with no preferences set.
     */
    public static void reset() {
        sGoogleAdIdUpdater = null;
    }


    /**
     * Returns at once: the callable runs on an IO scheduler thread and the consumer runs on the
     * main thread.
     */
    public void executeGoogleAdIdUpdater(final Context context) {
        Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() {
                String adId = null;
                AdvertisingIdClient.Info idInfo = null;
                try {
                    idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                } catch (GooglePlayServicesNotAvailableException e) {
                    Observable.error(e);
                } catch (GooglePlayServicesRepairableException e) {
                    Observable.error(e);
                } catch (IOException e) {
                    Observable.error(e);
                }

                // If any of the three exceptions above was caught, idInfo is still null, so getId
                // throws NullPointerException, which is logged and leaves adId null.
                try {
                    adId = idInfo.getId();
                } catch (NullPointerException e) {
                    CustomLog.exceptionLog("SteroidException: " + e.getClass().getName(), e);
                }
                return adId;
            }
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String advertiserId) {
                // Null and empty IDs are skipped, and a write happens only on change: with "abc"
                // stored and "abc" read, nothing is written.
                if (!TextUtils.isEmpty(advertiserId)) {
                    String prvGoogleAdId = mAppModulePreferences.getGoogleAdId();
                    if (!advertiserId.equals(prvGoogleAdId)) {
                        mAppModulePreferences.storeGoogleAdId(advertiserId);
                    }
                }
            }
        }, new Consumer<Throwable>() {
            // Stream errors are dropped here, with no retry or log.
            @Override
            public void accept(Throwable e) {
            }
        });
    }


    public void setAppModulePreferences(AppModulePreferences appModulePreferences) {
        mAppModulePreferences = appModulePreferences;
    }
}
