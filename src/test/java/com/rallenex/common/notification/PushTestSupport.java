package com.rallenex.common.notification;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.rallenex.common.fcm.FcmMessagingService;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared by the push and doodle tests: pushes a data map through the messaging service, serves
 * images on 127.0.0.1 and reads the stored feedback codes.
 */
public final class PushTestSupport {

    /** A small PNG of the project's own art. */
    public static final File PNG = new File("src/main/res/drawable/notificationicon.png");

    private PushTestSupport() {
    }

    /** Hands the key/value pairs to the messaging service as one push message. */
    public static void push(String... keyValues) {
        Bundle data = new Bundle();
        for (int i = 0; i < keyValues.length; i += 2) {
            data.putString(keyValues[i], keyValues[i + 1]);
        }
        Robolectric.setupService(FcmMessagingService.class).onMessageReceived(new RemoteMessage(data));
    }

    /** Serves the PNG for every path on 127.0.0.1; the caller stops it. */
    public static HttpServer startImageServer() throws Exception {
        final byte[] png = Files.readAllBytes(PNG.toPath());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png);
            }
        });
        server.start();
        return server;
    }

    public static String url(HttpServer server, String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    /** The event codes of the feedback records kept so far, oldest first. */
    public static List<String> feedbackCodes(Context context) throws Exception {
        String pending = context.getSharedPreferences("FcmFeedback", Context.MODE_PRIVATE)
                .getString("pending_records", "[]");
        JSONArray records = new JSONArray(pending);
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < records.length(); i++) {
            codes.add(records.getJSONObject(i).getString("event"));
        }
        return codes;
    }
}
