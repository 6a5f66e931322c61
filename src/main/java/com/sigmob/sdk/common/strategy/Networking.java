package com.sigmob.sdk.common.strategy;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

/**
 * Holds the one request queue that the SDK's requests share.
 */
public class Networking {
    private static RequestQueue requestQueue;

    /**
     * Made and started on first use. No Context is at hand, so nothing is cached on disk.
     */
    public static synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            requestQueue.start();
        }
        return requestQueue;
    }
}
