// Stand-in for the Matomo Android SDK's Tracker: queues tracking hits and sends them as Matomo HTTP API GET
// requests (idsite, rec=1 and the hit's parameters) to the tracking URL, in the background.
package org.matomo.sdk;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Tracker {
    private final String apiUrl;
    private final int siteId;
    private final List<String> queue = new ArrayList<>();
    private final ScheduledExecutorService sender = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "matomo-dispatch");
        t.setDaemon(true);
        return t;
    });
    private long dispatchInterval = 120_000L;

    Tracker(String apiUrl, int siteId) {
        this.apiUrl = apiUrl;
        this.siteId = siteId;
    }

    public void setDispatchInterval(long milliseconds) {
        dispatchInterval = milliseconds;
    }

    public long getDispatchInterval() {
        return dispatchInterval;
    }

    /** Queues one hit; it is sent at the latest after the dispatch interval. */
    public synchronized void track(Map<String, String> parameters) {
        StringBuilder query = new StringBuilder("idsite=").append(siteId).append("&rec=1");
        for (Map.Entry<String, String> p : parameters.entrySet()) {
            if (p.getValue() != null) {
                query.append('&').append(p.getKey()).append('=').append(URLEncoder.encode(p.getValue(), StandardCharsets.UTF_8));
            }
        }
        queue.add(query.toString());
        if (queue.size() == 1) {
            sender.schedule(this::dispatch, dispatchInterval, TimeUnit.MILLISECONDS);
        }
    }

    /** Sends every queued hit now. */
    public void dispatch() {
        List<String> hits;
        synchronized (this) {
            hits = new ArrayList<>(queue);
            queue.clear();
        }
        sender.execute(() -> {
            for (String hit : hits) {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(apiUrl + (apiUrl.contains("?") ? "&" : "?") + hit).openConnection();
                    connection.setConnectTimeout(10_000);
                    connection.setReadTimeout(10_000);
                    connection.getResponseCode();
                    connection.disconnect();
                } catch (IOException e) {
                    // the hit is lost, as with an unreachable server
                }
            }
        });
    }
}
