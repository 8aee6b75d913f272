package com.torvarel.managers.app;

import android.app.Application;
import android.content.Context;

/**
 * Application class (android:name in the manifest). It keeps the application context so that
 * the managers can reach it without an Activity.
 */
public class App extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    // Returns the application context, set once in onCreate
    public static Context getContext() {
        return context;
    }
}
