/*
 * Stores and reads simple values in one private SharedPreferences file. The typed put or get call
 * is chosen from the runtime type of the value, or of the default when reading. Every write goes
 * through SharedPreferencesCompat, which calls Editor.apply when reflection finds it and falls
 * back to commit otherwise.
 */
package com.elnolor.ecosphere.purifier3;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class Purify3SPUtils {
	 	public static final String FILE_NAME = "Purify3_Remember_State";

	    public static void put(Context context, String key, Object object) {

	        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
	                Context.MODE_PRIVATE);
	        SharedPreferences.Editor editor = sp.edit();

	        // Any type other than the five checked here is saved as its toString() text, so
	        // reading it back needs a String default. A null object reaches the last branch and
	        // throws NullPointerException.
	        if (object instanceof String) {
	            editor.putString(key, (String) object);
	        } else if (object instanceof Integer) {
	            editor.putInt(key, (Integer) object);
	        } else if (object instanceof Boolean) {
	            editor.putBoolean(key, (Boolean) object);
	        } else if (object instanceof Float) {
	            editor.putFloat(key, (Float) object);
	        } else if (object instanceof Long) {
	            editor.putLong(key, (Long) object);
	        } else {
	            editor.putString(key, object.toString());
	        }

	        SharedPreferencesCompat.apply(editor);
	    }


	    /**
	     * The default both supplies the fallback and picks the getter, so it must match the stored
	     * type. An Integer default for a key saved as a String makes SharedPreferences throw
	     * ClassCastException. A null default or an unsupported type returns null without reading
	     * anything.
	     */
	    public static Object get(Context context, String key, Object defaultObject) {
	        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
	                Context.MODE_PRIVATE);

	        if (defaultObject instanceof String) {
	            return sp.getString(key, (String) defaultObject);
	        } else if (defaultObject instanceof Integer) {
	            return sp.getInt(key, (Integer) defaultObject);
	        } else if (defaultObject instanceof Boolean) {
	            return sp.getBoolean(key, (Boolean) defaultObject);
	        } else if (defaultObject instanceof Float) {
	            return sp.getFloat(key, (Float) defaultObject);
	        } else if (defaultObject instanceof Long) {
	            return sp.getLong(key, (Long) defaultObject);
	        }

	        return null;
	    }


	    public static void remove(Context context, String key) {
	        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
	                Context.MODE_PRIVATE);
	        SharedPreferences.Editor editor = sp.edit();
	        editor.remove(key);
	        SharedPreferencesCompat.apply(editor);
	    }

	    public static void clear(Context context) {
	        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
	                Context.MODE_PRIVATE);
	        SharedPreferences.Editor editor = sp.edit();
	        editor.clear();
	        SharedPreferencesCompat.apply(editor);
	    }
	    
	    public static boolean contains(Context context, String key) {
	        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
	                Context.MODE_PRIVATE);
	        return sp.contains(key);
	    }

	    public static Map<String, ?> getAll(Context context) {
	        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
	                Context.MODE_PRIVATE);
	        return sp.getAll();
	    }


	    /**
	     * apply is looked up once, when the class initializes, and the Method is cached so later
	     * writes skip the reflection lookup.
	     */
	    private static class SharedPreferencesCompat {
	        private static final Method sApplyMethod = findApplyMethod();

	        private static Method findApplyMethod() {
	            try {
	                Class<SharedPreferences.Editor> cls = SharedPreferences.Editor.class;
	                return cls.getMethod("apply");
	            } catch (NoSuchMethodException e) {
	            }

	            return null;
	        }

	        /**
	         * apply writes to disk asynchronously. If the method was not found or invoking it
	         * throws, commit writes synchronously instead, so each edit is still saved.
	         */
	        public static void apply(SharedPreferences.Editor editor) {
	            try {
	                if (sApplyMethod != null) {
	                    sApplyMethod.invoke(editor);
	                    return;
	                }
	            } catch (IllegalArgumentException e) {
	            } catch (IllegalAccessException e) {
	            } catch (InvocationTargetException e) {
	            }
	            editor.commit();
	        }
	    }
}
