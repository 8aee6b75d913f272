/*
 * Stores app settings as key–value pairs in one private SharedPreferences file. Every key comes
 * from the Key enum and is written under the constant's name. Callers share one instance from
 * getInstance, which binds it to the application context on the first call so no activity is held.
 * Each put or remove opens an editor and commits at once, so the value is on disk when the call
 * returns, but the calling thread blocks until the write ends.
 */
package com.torvarel.managers.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * This saves data in shared preferences
 */
public class Preferences {

    private static final String SHARED_PREFERENCES_NAME = "9to9WebClinic";
    private final SharedPreferences sharedPreferences;

    private static Preferences Instance;

    public static synchronized Preferences getInstance(Context context) {
        if (Instance == null) {
            Instance = new Preferences(context.getApplicationContext());
        }
        return Instance;
    }

    private Preferences(Context context) {
        sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public void putInt(Key key, int value) {
        // commit writes synchronously. Its boolean result is dropped, so a failed write is not
        // reported to the caller; the same holds for every other put and remove here.
        sharedPreferences.edit().putInt(key.name(), value).commit();
    }

    public int getInt(Key key, int defValue) {
        return sharedPreferences.getInt(key.name(), defValue);
    }

    public void putLong(Key key, long value) {
        sharedPreferences.edit().putLong(key.name(), value).commit();
    }

    public long getLong(Key key, long defValue) {
        return sharedPreferences.getLong(key.name(), defValue);
    }

    public void putBoolean(Key key, boolean value) {
        sharedPreferences.edit().putBoolean(key.name(), value).commit();
    }

    public boolean getBoolean(Key key, boolean defValue) {
        return sharedPreferences.getBoolean(key.name(), defValue);
    }

    public void putString(Key key, String value) {
        sharedPreferences.edit().putString(key.name(), value).commit();
    }


    /**
     * Returns null when the key was never stored or has been removed.
     */
    public String getString(Key key) {
        return sharedPreferences.getString(key.name(), null);
    }

    public String getString(Key key, String value) {
        return sharedPreferences.getString(key.name(), value);
    }


    public boolean contains(Key key) {
        return sharedPreferences.contains(key.name());
    }

    public void remove(Key key) {

        sharedPreferences.edit().remove(key.name()).commit();
    }

    /**
     * Allowed KEYS which are stored in storage.
     */
    public enum Key {
        /**
         * Values are saved under name(), so renaming a constant leaves data saved earlier out of
         * reach under the new name.
         */
        KEY_LOGIN_DETAILS,
        KEY_GCM_TOKEN,
        KEY_DEVICE_EMAIL_ID,
        KEY_DEVICE_PHONE_NUMBER,
        KEY_USER_EMAIL_ID,
        KEY_DEVICE,
        KEY_APP_LAUNCH_COUNT,
        KEY_SELECTED_SYMPTOM;


    }
}
