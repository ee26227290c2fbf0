/*
 * Callbacks for HttpJsonClient: onResponse after each private-data request, onRequestTimeOut when
 * a send times out.
 */
package com.elnolor.ecosphere.engine.http;

import org.json.JSONObject;

public interface HttpJsonClientListener {
    void onResponse(JSONObject jsonObject);
    void onRequestTimeOut();
    void onGetPrivateDataFail();
    void onSetPrivateDataFail();
}
