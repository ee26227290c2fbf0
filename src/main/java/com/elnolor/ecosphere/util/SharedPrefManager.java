/*
 * Lazily created singleton that stores and reads string values by key in one private
 * SharedPreferences file named after the app package.
 */
package com.elnolor.ecosphere.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefManager {

	public static final String WIFIINFO ="wifiinfo";
	
	private static SharedPrefManager sharedPrefManager;
	private SharedPreferences sharedPreferences;

	private SharedPrefManager(Context context) {
		// The file name comes from the package name, so every instance reads and writes the same
		// preferences file.
		sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	/**
	 * 获取单例的对象
	 */
	public static SharedPrefManager getInstance(Context context) {
		if (sharedPrefManager == null) {
			sharedPrefManager = new SharedPrefManager(context);
		}

		return sharedPrefManager;
	}
	  /**
     * 存储信息
     *
     * @param data 复杂类型用json处理
     */
    public boolean setSharedInfo(final String key, final String data) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, data);
        // commit() writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }
    /**
     * 根据key查找对应的Info
     */
    public  String getSharedInfo(final String key) {
        // A missing key returns "", which callers cannot tell apart from a stored empty string.
        return sharedPreferences.getString(key, "");
    }
}
