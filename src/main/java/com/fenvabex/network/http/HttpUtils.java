/*
 * Posts JSON over HttpURLConnection on one shared background thread and hands the outcome back
 * through the main looper. post queues the work and postJson does the blocking exchange.
 * mainHandler then turns either the response text or the IOException into a StringCallback call on
 * the main thread. Because the executor has a single thread, requests run one at a time in the
 * order they were submitted.
 */
package com.fenvabex.network.http;

import android.os.Handler;
import android.os.Looper;

import com.fenvabex.network.callback.StringCallback;
import com.fenvabex.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends HTTP requests off the main thread and answers their callbacks on the main thread.
 */
public class HttpUtils {
    private static final HttpUtils INSTANCE = new HttpUtils();
    private static final int TIMEOUT_MS = 15000;

    /**
     * With a single worker thread, a slow request delays every request queued behind it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static HttpUtils getInstance() {
        return INSTANCE;
    }

    /** POSTs the request's JSON body to url; tag names the request in the log. */
    public void post(String tag, String url, HttpRequest request, StringCallback callback) {
        executor.execute(() -> {
            try {
                String response = postJson(url, request.getBody());
                mainHandler.post(() -> callback.onSuccess(response));
            } catch (IOException e) {
                LogUtils.W("HTTP POST " + tag + " " + url + " failed: " + e);
                mainHandler.post(() -> callback.onFailure(e));
            }
        });
    }

    private static String postJson(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Both the connect and the read give up after 15 seconds, and the timeout reaches the
            // caller's onFailure as an IOException.
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // Any status outside 2xx, for example 404 or 500, becomes an IOException, so it
            // reaches onFailure instead of onSuccess.
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                in.transferTo(data);
                return data.toString(StandardCharsets.UTF_8.name());
            }
        } finally {
            // Runs on success and on failure alike, releasing the connection.
            connection.disconnect();
        }
    }
}
