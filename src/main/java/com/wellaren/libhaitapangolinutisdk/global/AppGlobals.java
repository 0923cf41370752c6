package com.wellaren.libhaitapangolinutisdk.global;

import android.app.Application;

import com.wellaren.libhaitapangolinutisdk.config.GameSDKConfig;

public class AppGlobals {

    /**
     * The application that MyApplication hands to GameSDKConfig when it starts.
     */
    public static Application getApplication() {
        return GameSDKConfig.getApplication();
    }
}
