package com.rallenex.contentserver;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * Starts the local content server (stubs/) over stubs/contentserver/data and points the app's
 * config URL at it for one test: {@code @Rule public ContentServerRule server = new ContentServerRule();}
 * then server.get() (requests(), posts(path), fail(prefix, code), baseUrl()) and server.waitUntil(...).
 */
public class ContentServerRule extends ExternalResource {

    private ContentServer mServer;

    @Override
    protected void before() throws IOException {
        mServer = ContentServer.start(new File(System.getProperty("basedir", "."), "stubs/contentserver/data"), 0);
        System.setProperty(ContentServer.CONFIG_URL_PROPERTY, mServer.configUrl());
    }

    @Override
    protected void after() {
        System.clearProperty(ContentServer.CONFIG_URL_PROPERTY);
        mServer.stop();
    }

    public ContentServer get() {
        return mServer;
    }

    /** Runs the main looper's posted work (network results land there) until done holds; fails after 10 s. */
    public void waitUntil(BooleanSupplier done) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("Timed out; server requests: " + mServer.requests());
    }
}
