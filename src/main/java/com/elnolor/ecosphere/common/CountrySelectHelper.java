/*
 * Stores the selected country's code and name in the app's default SharedPreferences, and loads
 * the selectable countries from a JSON asset with Gson. The preferences object is static and
 * shared, and is fetched from GlobalApplication on first use by either getString or saveString.
 * Saving an empty value removes the key, so the getters fall back to their defaults.
 */
package com.elnolor.ecosphere.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.elnolor.ecosphere.ui.bean.CountryModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class CountrySelectHelper {
    public static final String COUNTRY_SELECTED = "COUNTRY_SELECTED";
    public static final String COUNTRY_SELECTED_CODE = "COUNTRY_SELECTED_CODE";

    private static SharedPreferences mPrefs;

    /***
     * @return country code
     */
    public static String getCountrySelectedCode() {
        // Returns "US" when no code is stored, including after an empty code has been saved,
        // because saveString then removes the key.
        return getString(COUNTRY_SELECTED_CODE, "US");
    }

    public static void saveCountrySelectedCode(String code) {
        saveString(COUNTRY_SELECTED_CODE, code);
    }

    public static boolean hasSaveCountryCode() {
        // Uses "" as the default, so the result is true only when a non-empty code has actually
        // been stored.
        return !TextUtils.isEmpty(getString(COUNTRY_SELECTED_CODE, ""));
    }

    /***
     * @return country name
     */
    public static String getCountrySelectedName() {
        return getString(COUNTRY_SELECTED, "United States of America");
    }

    public static void saveCountrySelectedName(String code) {
        saveString(COUNTRY_SELECTED, code);
    }

    /***
     * Load the shown countries from the countryCode.json asset.
     */
    public static ArrayList<CountryModel> getCountryList(Context context) {
        // Lines are joined with no separator; this still parses as JSON, since newlines there are
        // only whitespace between tokens.
        String json = "";
        ArrayList<CountryModel> list = null;
        BufferedReader reader = null;
        try {
            String line;
            InputStreamReader isr = new InputStreamReader(context.getResources()
                    .getAssets().open("countryCode.json"));
            reader = new BufferedReader(isr);
            while ((line = reader.readLine()) != null) {
                json += line;
            }
            Gson gson = new Gson();
           list = gson.fromJson(json, new TypeToken<ArrayList<CountryModel>>() {}.getType());

            ArrayList<CountryModel> tmp = new ArrayList<CountryModel>();

            for (int i = 0; i < list.size(); i++) {
                // Entries whose show field is "0" are hidden. They are collected first and removed
                // in one call afterwards, so the indices used by the loop stay valid while it
                // runs.
                if ("0".equals(list.get(i).show)) {
                    tmp.add(list.get(i));
                }
            }
            list.removeAll(tmp);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the BufferedReader also closes the wrapped asset stream.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return list;
    }

    public static void saveString(String key, String value) {
        if (mPrefs == null)
            mPrefs = PreferenceManager.getDefaultSharedPreferences(GlobalApplication.instance());

        // A null or empty value deletes the key rather than storing "". commit() writes
        // synchronously, and its boolean result is ignored.
        if (TextUtils.isEmpty(value))
            mPrefs.edit().remove(key).commit();
        else
            mPrefs.edit().putString(key, value).commit();
    }

    public static String getString(String key, String defValue) {
        if (mPrefs == null)
            mPrefs = PreferenceManager.getDefaultSharedPreferences(GlobalApplication.instance());

        return mPrefs.getString(key, defValue);
    }
}
