// Stand-in for Volley's newRequestQueue and RequestQueue: a(request) runs the request on a background thread.
package com.a.a.a;

import android.content.Context;

import com.a.a.n;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class o {
    private static o queue;
    private final ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "request-queue");
        t.setDaemon(true);
        return t;
    });

    public static synchronized o a(Context context) {
        if (queue == null) queue = new o();
        return queue;
    }

    public n a(n request) {
        pool.execute(request::run);
        return request;
    }
}
