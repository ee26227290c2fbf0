/*
 * The Application object publishes itself through the static instance() during onCreate. It then
 * registers lifecycle callbacks that add each created activity to a list, remove it on destroy and
 * record the class name of the last resumed one. After that it sets the language, network and IoT
 * client. All string preferences go through one private SharedPreferences file. exit() uses the
 * tracked list to finish every open activity. setAccountInfo hands the account to
 * CommunicationEngineService through a start intent.
 */
package com.elnolor.ecosphere.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.elnolor.ecosphere.engine.CommunicationEngineService;
import com.elnolor.ecosphere.manager.user.AccountInfo;
import com.elnolor.ecosphere.network.Network;

import com.elnolor.lib_iot_client.IOTClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The Application: the shared Volley queue, the app preferences, the signed-in account and the
 * list of open activities (isCurrentActivity names the one in front).
 */
public class GlobalApplication extends Application {
    private static final String PREFS = "ecosphere_global";
    /**
     * Null until onCreate runs, so callers that run before then get null from instance().
     */
    private static GlobalApplication instance;
    /**
     * Static so isCurrentActivity needs no instance. It is never cleared on pause or stop, so it
     * keeps naming the last resumed activity even after the app leaves the foreground.
     */
    private static String currentActivity = "";

    /**
     * Application.onCreate runs before any activity is created, so every activity of the process
     * passes through onActivityCreated and lands here.
     */
    private final List<Activity> activities = new ArrayList<Activity>();
    private RequestQueue mQueue;

    public static GlobalApplication instance() {
        return instance;
    }

    /** class name of the activity last resumed, "" before any */
    public static String isCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else in onCreate, so code run during the rest of startup, such
        // as GlobalInfo reading its preferences, can reach the app through instance().
        instance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity.getClass().getName();
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }
        });
        if (TextUtils.isEmpty(LanguageSelectHelper.getString(LanguageSelectHelper.HASSETLANGUAGE))) {
            // no language chosen yet: the one matching the system's
            LanguageSelectHelper.matchSystemLanguage(Locale.getDefault().getCountry(), Locale.getDefault().getLanguage());
        }
        Network.initRetroNetwork(this);
        // Creates the IoT client for the region of the chosen country, which is LB_WW_US when that
        // country has none. Later calls to IOTClient.getInstance, such as those in
        // IOTLoginManager, get this client.
        IOTClient.getInstance(this, IOTLoginManager.getIOTLB());
    }

    /** what needs the permissions WelcomeActivity asks for */
    public void initNeedPermission() {
        CrashHandler.getInstance().init(this);
    }

    public RequestQueue getmQueue() {
        // The queue is created on the first call and then reused for the life of the process.
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(this);
        }
        return mQueue;
    }

    /** the app has signed in: the engine service starts relaying for this account */
    public void setAccountInfo(AccountInfo accountInfo) {
        Intent intent = new Intent(this, CommunicationEngineService.class);
        // The account goes to the service as an intent extra. Each call starts the service again
        // or delivers a new intent to the running one.
        intent.putExtra("account", accountInfo);
        startService(intent);
    }

    private SharedPreferences preferences() {
        return getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** "" when unset */
    public String getPreference(String key) {
        return getPreference(key, "");
    }

    public String getPreference(String key, String defaultValue) {
        return preferences().getString(key, defaultValue);
    }

    public void setPreference(String key, String value) {
        // apply() writes to disk in the background, but a later getPreference already sees the new
        // value.
        preferences().edit().putString(key, value).apply();
    }

    /** finishes every open activity */
    public void exit() {
        // The loop runs over a copy, so removals made by onActivityDestroyed cannot change the
        // list while it is being walked.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
        // Clearing empties the list right away, before the destroy callbacks arrive. Their later
        // remove calls then find nothing and do nothing.
        activities.clear();
    }
}
