package com.sigmob.sdk.common.strategy;

import com.android.volley.Request;
import com.android.volley.Response;

/**
 * The SDK's base for its Volley requests.
 */
public abstract class SigmobRequest<T> extends Request<T> {

    public SigmobRequest(String url, int method, Response.ErrorListener listener) {
        super(method, url, listener);
    }
}
