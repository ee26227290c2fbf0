/*
 * Wraps one Android SharedPreferences file behind typed get and put methods, a text dump of every
 * stored value, and single-key removal or a full clear. Instances come from two lazily created
 * singletons: one uses a fixed file name and the other uses whatever name its first caller passes.
 * The constructor opens the preferences and one Editor, and every write stages a change on that
 * shared Editor and commits it straight away, so callers never need a separate save step.
 */
package com.elnolor.ecosphere.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class SharedPreHelper {

    private static SharedPreHelper instanceNoParam = null;
    private static SharedPreHelper instanceWithParam = null;
    private SharedPreferences sharePre = null;
    private SharedPreferences.Editor editor = null;

    public static SharedPreHelper getInstance(Context context) {

        // Double-checked locking: the outer test skips the lock once the instance exists, and the
        // inner test stops two threads that both saw null from each creating an instance.
        if (null == instanceNoParam) {
            synchronized (SharedPreHelper.class) {
                if (null == instanceNoParam) {
                    instanceNoParam = new SharedPreHelper(context,
                            "ecosphere_marvelbot");
                }
            }
        }
        return instanceNoParam;

    }

    /**
     * The name is used only on the first call, so getInstance(c, "a") followed by getInstance(c,
     * "b") returns one instance that reads and writes file "a".
     */
    public static SharedPreHelper getInstance(Context context, String sharePreName) {

        if (null == instanceWithParam) {
            synchronized (SharedPreHelper.class) {
                if (null == instanceWithParam) {
                    instanceWithParam = new SharedPreHelper(context,
                            sharePreName);
                }
            }
        }
        return instanceWithParam;

    }

    private SharedPreHelper(Context context, String sharePreName) {
        sharePre = context.getSharedPreferences(sharePreName,
                Context.MODE_PRIVATE);
        editor = sharePre.edit();
    }

    public String getValue(String key, String defaultValue) {

        return sharePre.getString(key, defaultValue);
    }

    public int getValue(String key, int defaultValue) {

        return sharePre.getInt(key, defaultValue);
    }

    public Boolean getValue(String key, Boolean defaultValue) {

        return sharePre.getBoolean(key, defaultValue);
    }

    public long getValue(String key, long defaultValue) {

        return sharePre.getLong(key, defaultValue);
    }

    /**
     * Keeps only the values, each converted with toString, in the map's iteration order; keys are
     * dropped, so an int 3 and a string "3" give equal entries, and an empty file gives an empty
     * list.
     */
    public ArrayList<String> getAllValue() {
        ArrayList<String> searchHistory = new ArrayList<String>();
        Map<String, ?> allValue = sharePre.getAll();
        Iterator<? extends Entry<String, ?>> ite = allValue.entrySet().iterator();
        while (ite.hasNext()) {
            Entry<String, ?> entry = ite.next();
            searchHistory.add(entry.getValue().toString());
        }
        return searchHistory;
    }

    public void putValue(String key, String value) {

        editor.putString(key, value);
        // commit writes to storage synchronously before returning, so a read that follows sees the
        // value, but the calling thread blocks while it writes.
        editor.commit();

    }

    public void putValue(String key, int value) {

        editor.putInt(key, value);
        editor.commit();
    }

    public void putValue(String key, Boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void putValue(String key, long value) {
        editor.putLong(key, value);
        editor.commit();
    }

    public void removeItem(String key) {
        editor.remove(key);
        editor.commit();
    }

    public void clearAllData() {
        editor.clear();
        editor.commit();
    }
}
