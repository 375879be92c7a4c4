/*
 * A JUnit rule that starts the content server on a free port before each test and publishes its
 * config URL through a system property. After the test it clears the property and stops the
 * server.
 */
package com.rallenex.contentserver;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.io.IOException;

/**
 * Starts the local content server (stubs/) over stubs/contentserver/data and points the app's
 * config URL at it for one test: {@code @Rule public ContentServerRule server = new ContentServerRule();}
 * then server.get() (requests(), posts(path), fail(prefix, code), baseUrl()).
 */
public class ContentServerRule extends ExternalResource {

    private ContentServer mServer;

    @Override
    protected void before() throws IOException {
        // The data folder is resolved against the "basedir" system property, or the working
        // directory when that property is unset. Port 0 lets the system pick a free port.
        mServer = ContentServer.start(new File(System.getProperty("basedir", "."), "stubs/contentserver/data"), 0);
        System.setProperty(ContentServer.CONFIG_URL_PROPERTY, mServer.configUrl());
    }

    @Override
    protected void after() {
        // The property is cleared before the server stops, so it never points at a stopped server
        // for the next test.
        System.clearProperty(ContentServer.CONFIG_URL_PROPERTY);
        mServer.stop();
    }

    public ContentServer get() {
        return mServer;
    }
}
