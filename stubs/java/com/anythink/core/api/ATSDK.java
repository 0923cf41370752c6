// Stand-in for the TopOn (AnyThink) ad SDK, which no registry here serves: it shows no ads.
package com.anythink.core.api;

import android.content.Context;
import android.util.Log;

public class ATSDK {
    private static boolean networkLogDebug;

    public static void setNetworkLogDebug(boolean debug) {
        networkLogDebug = debug;
    }

    public static String getSDKVersionName() {
        return "stand-in";
    }

    public static void integrationChecking(Context context) {
        Log.i("ATSDK", "no ad networks are integrated");
    }

    public static void testModeDeviceInfo(Context context, DeviceInfoCallback callback) {
        callback.deviceInfo(android.os.Build.MODEL);
    }

    public static void init(Context context, String appId, String appKey) {
        if (networkLogDebug) {
            Log.i("ATSDK", "init " + appId);
        }
    }
}
