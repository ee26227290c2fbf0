/*
 * Buffers JSON values in an in-memory list and mirrors the whole list to a private
 * SharedPreferences file, stored as one JSON array string. The constructor reloads any saved
 * array. Each put appends and then rewrites the stored copy. get hands back everything and empties
 * both memory and storage.
 */
package com.elnolor.ecosphere.tool.bigdata.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.LinkedList;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Cache {

    private static final String KEY = "body";
    private LinkedList<Object> mCacheJson;
    private SharedPreferences mPreferences;

    public Cache(@NotNull Context context, @NotNull String name) {
        mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        mCacheJson = new LinkedList<>();
        // The list must exist before load, because load appends into it.
        load();
    }

    public void put(JSONArray object) {
        if (object == null) {
            return;
        }
        addMemory(object);
        saveToLocal();
    }

    public void put(JSONObject object) {
        if (object == null) {
            return;
        }
        addMemory(object);
        saveToLocal();
    }

    /**
     * Drains the cache: a second get with no put in between returns an empty array.
     */
    public JSONArray get() {
        JSONArray array = getMemory();
        clear();
        return array;
    }

    public boolean isEmpty() {
        return mCacheJson.isEmpty();
    }

    public void clear() {
        mCacheJson.clear();
        // Clears every key in this preferences file, not only the body key, and commits
        // synchronously.
        mPreferences.edit().clear().commit();
    }

    private void load() {
        String value = mPreferences.getString(KEY, "");
        if (TextUtils.isEmpty(value)) {
            return;
        }
        try {
            addMemory(new JSONArray(value));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void saveToLocal() {
        String value = getMemory().toString();
        mPreferences.edit().putString(KEY, value).commit();
    }

    /**
     * Flattens the array, so put of [a,b] adds two entries a and b rather than one nested array.
     */
    private void addMemory(JSONArray array) {
        int length = array.length();
        for (int i = 0; i < length; i++) {
            try {
                mCacheJson.add(array.get(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void addMemory(JSONObject object) {
        mCacheJson.add(object);
    }

    private JSONArray getMemory() {
        JSONArray array = new JSONArray();
        for (Object json : mCacheJson) {
            array.put(json);
        }
        return array;
    }
}
