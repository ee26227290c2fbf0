/*
 * Keeps the Android Context passed to its constructor in a public field.
 */
package com.elnolor.lib_iot_client;

import android.content.Context;

public class APIHandle {
    public Context context;
    public  APIHandle(Context context){
        this.context = context;
    }
}
