/*
 * Stand-in for com.android.volley.toolbox.Volley as the app's repackaged Volley had it: the served
 * Volley (com.mcxiaoke.volley) lacks the three-argument newRequestQueue, so this class takes the
 * place of its Volley and builds the queue from the served Volley's own parts.
 */
package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.RequestQueue;

import java.io.File;

public class Volley {

    private static final int DEFAULT_DISK_CACHE = 5 * 1024 * 1024;
    private static final int DEFAULT_THREADS = 4;

    public static RequestQueue newRequestQueue(Context context) {
        return newRequestQueue(context, DEFAULT_DISK_CACHE, true);
    }

    /**
     * @param maxCacheBytes size of the disk cache
     * @param isMultiQueue  several network threads when true, one (requests in order) when false
     */
    public static RequestQueue newRequestQueue(Context context, int maxCacheBytes, boolean isMultiQueue) {
        File cacheDir = new File(context.getCacheDir(), "volley");
        RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir, maxCacheBytes),
                new BasicNetwork(new HurlStack()), isMultiQueue ? DEFAULT_THREADS : 1);
        queue.start();
        return queue;
    }
}
