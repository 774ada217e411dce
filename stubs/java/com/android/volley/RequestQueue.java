// Stand-in for Volley's RequestQueue: add(request) runs the request on a background thread.
package com.android.volley;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {
    private final ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "request-queue");
        t.setDaemon(true);
        return t;
    });

    public Request add(Request request) {
        pool.execute(request::run);
        return request;
    }
}
