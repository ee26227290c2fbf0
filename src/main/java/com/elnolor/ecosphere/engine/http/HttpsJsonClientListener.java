/*
 * Callbacks through which an HTTPS JSON client delivers a parsed reply and reports timeouts or
 * failed requests.
 */
package com.elnolor.ecosphere.engine.http;

import org.json.JSONObject;

public interface HttpsJsonClientListener {
    
    void onResponse( final JSONObject resultData);
    
    void onGetPrivateDataFail();
    
    void onSetPrivateDataFail();
    
    void onRequestTimeOut();
    
    void onRequestFail(int requestCode, String message);
    
  
}
