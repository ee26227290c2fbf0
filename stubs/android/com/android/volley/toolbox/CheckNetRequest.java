/*
 * Stand-in for com.android.volley.toolbox.CheckNetRequest of the app's repackaged Volley (not in
 * the served Volley): a GET that tells whether the url answers, true on any reply, false on an
 * error or timeout, both through the one listener.
 */
package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

public class CheckNetRequest extends Request<Boolean> {

    private final Response.Listener<Boolean> listener;

    public CheckNetRequest(String url, final Response.Listener<Boolean> listener) {
        // a bare "host:port" (SmartConfigerManagerV3's lb probe) is probed over HTTPS; an HTTP error status is a reply too
        super(Method.GET, url.contains("://") ? url : "https://" + url, error -> listener.onResponse(error.networkResponse != null));
        this.listener = listener;
        setShouldCache(false);
    }

    @Override
    protected Response<Boolean> parseNetworkResponse(NetworkResponse response) {
        return Response.success(true, null);
    }

    @Override
    protected void deliverResponse(Boolean response) {
        listener.onResponse(response);
    }
}
