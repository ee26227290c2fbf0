/*
 * Keeps one shared OkHttpClient and the app's code and channel, all set by init, and builds
 * Retrofit services from them. For each call, getService derives a client from that base and adds
 * two interceptors: the first appends country, lang, appCode and channel as query parameters, then
 * SigningInterceptor runs. It returns a Gson and RxJava service for the base URL picked by an
 * environment key. init must run first; otherwise getService throws.
 */
package com.elnolor.network;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.elnolor.network.base.retrofit.SigningInterceptor;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services of the account API: every request carries country, lang, appCode
 * and channel and is signed by SigningInterceptor.
 */
public class RetroNetwork {

    /**
     * Maps an environment key to a base URL; getService rejects any key not in this map, and only
     * "v1" is put here.
     */
    private static final Map<String, String> BASE_URLS = new HashMap<>();

    static {
        BASE_URLS.put("v1", "https://account.vendor.example/v1/");
    }

    private static Context appContext;
    private static String appCode;
    private static String channel;
    private static OkHttpClient baseClient;

    /**
     * @param channelMetaKey name of the manifest meta-data that holds the distribution channel
     */
    public static void init(Context context, Class<?> appClass, String channelMetaKey, String appCode, String buildType) {
        // Keeping the application context stops a passed Activity from being held by this static
        // field.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        RetroNetwork.appCode = appCode;
        // Defaults to empty, so when the meta-data is missing or unreadable every request carries
        // an empty channel parameter.
        channel = "";
        try {
            ApplicationInfo info = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(channelMetaKey) != null) {
                // String.valueOf is needed because manifest meta-data values that look numeric
                // come back as numbers, e.g. 1001 as an Integer, not a String.
                channel = String.valueOf(info.metaData.get(channelMetaKey));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Connect and read time out after 15 s; getService copies these settings through
        // newBuilder, which also shares this client's connection pool.
        baseClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build();
    }

    public static <T> T getService(Class<T> service, String envKey, final String country, final String lang) {
        if (baseClient == null) {
            throw new IllegalStateException("RetroNetwork.init has not run");
        }
        String baseUrl = BASE_URLS.get(envKey);
        if (baseUrl == null) {
            throw new IllegalArgumentException("unknown env " + envKey);
        }
        // Interceptors run in the order they are added, so the query parameters are already on the
        // URL when SigningInterceptor sees the request.
        OkHttpClient client = baseClient.newBuilder()
                .addInterceptor(chain -> {
                    HttpUrl url = chain.request().url().newBuilder()
                            .addQueryParameter("country", country)
                            .addQueryParameter("lang", lang)
                            .addQueryParameter("appCode", appCode)
                            .addQueryParameter("channel", channel)
                            .build();
                    // The lambda reads the static appCode and channel on every request, so a later
                    // init also changes services that were built before it.
                    return chain.proceed(chain.request().newBuilder().url(url).build());
                })
                .addInterceptor(new SigningInterceptor(country, lang))
                .build();
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(service);
    }
}
