package com.torvarel.managers.app;

import android.content.Context;
import android.provider.Settings;

/**
 * This class have all available configurations. like device details, application mode, etc.
 */
public class Configurations {

    private final Context context;
    private static final String TAG = Configurations.class.getSimpleName();
    public static final int MODE_LOCAL = 0;
    public static final int MODE_DEVELOPMENT = 1;
    public static final int MODE_STAGING = 2;
    public static final int MODE_PRODUCTION = 3;
    /**
     * A compile-time constant choosing one of the MODE_ values above; changing it takes a rebuild.
     */
    public static final int APPLICATION_MODE = MODE_PRODUCTION;
    private static Configurations Instance;

    public synchronized static Configurations getInstance(Context context) {
        if (Instance == null) {
            Instance = new Configurations(context);
        }
        return Instance;
    }

    private Configurations(Context context) {
        // Only the application context is kept, so this process-wide singleton never holds an
        // Activity alive.
        this.context = context.getApplicationContext();
    }


    /**
     * Unique code to identify the device, taken from the Android ID of the device.
     */
    public String getDeviceId() {
        // The Android ID, sent elsewhere as the device access token.
        String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return android_id;
    }
}
