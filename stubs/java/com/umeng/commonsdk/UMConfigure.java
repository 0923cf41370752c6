// Stand-in for the Umeng analytics SDK's configuration entry point, which no registry here serves.
// It keeps nothing and sends nothing: it only logs that the app asked for analytics.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        Log.i("UMConfigure", "init " + appKey + " channel " + channel);
    }
}
