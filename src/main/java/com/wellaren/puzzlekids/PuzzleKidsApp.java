/*
 * Keeps the application context in a static field from onCreate on, so getAppContext returns null
 * before the Application has been created.
 */
package com.wellaren.puzzlekids;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

public class PuzzleKidsApp extends MultiDexApplication {
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext(){
        return PuzzleKidsApp.appContext;
    }
}
