/*
 * Hands out one lazily created Cache per name and reuses it afterwards, so every call with the
 * same name shares the same list and the same preferences file.
 */
package com.elnolor.ecosphere.tool.bigdata.cache;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

public class CacheFactory {

    private Context mContext;
    private ArrayMap<String, Cache> mCacheMap = new ArrayMap<>();

    public CacheFactory(@NotNull Context context) {
        mContext = context;
    }

    /**
     * The first use of a name builds a Cache, which loads whatever that file already holds.
     */
    private Cache currentCache(String name) {
        Cache cache = mCacheMap.get(name);
        if (cache == null) {
            cache = new Cache(mContext, name);
            mCacheMap.put(name, cache);
        }
        return cache;
    }

    public void put(String name, JSONArray object) {
        currentCache(name).put(object);
    }

    public void put(String name, JSONObject object) {
        currentCache(name).put(object);
    }

    public JSONArray get(String name) {
        return currentCache(name).get();
    }

    public boolean isEmpty(String name) {
        return currentCache(name).isEmpty();
    }

}
