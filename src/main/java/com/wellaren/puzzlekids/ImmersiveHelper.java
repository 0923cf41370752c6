/*
 * Puts an activity's window into full screen through decor view flags. The activities call it from
 * onResume, so the flags are set again each time the screen returns.
 */
package com.wellaren.puzzlekids;

import android.app.Activity;
import android.os.Build;
import android.view.View;

public abstract class ImmersiveHelper {


    public static void enableImmersiveMode(Activity activity) {
        // From API 14 on, this hides the status and navigation bars and asks for sticky immersive
        // mode; API 11 to 13 only dims the bars; older versions get no change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            View decorView = activity.getWindow().getDecorView();
            int uiOptions =  View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);


        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);


        }
    }




}
