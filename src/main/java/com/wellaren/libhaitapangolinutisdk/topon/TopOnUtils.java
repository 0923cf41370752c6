/*
 * Starts the TopOn SDK for the application held by AppGlobals, turning on network logging,
 * integration checking and device info output only in debug builds.
 */
package com.wellaren.libhaitapangolinutisdk.topon;

import android.app.Application;
import android.util.Log;

import com.anythink.core.api.ATSDK;
import com.anythink.core.api.DeviceInfoCallback;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.wellaren.libhaitapangolinutisdk.Utils;
import com.wellaren.libhaitapangolinutisdk.global.AppGlobals;

public class TopOnUtils {
    private static final String TAG = "TopOnUtils";

    private static ATRewardVideoAd mRewardVideoAd;

    public static void init(String appId, String appKey){
        Application mainApplication = AppGlobals.getApplication();
        // These debug-only steps run before ATSDK.init; release builds just switch network logging
        // off.
        if (Utils.isApkInDebug()){
            ATSDK.setNetworkLogDebug(true);
            Log.i(TAG, "TopOn SDK version: " + ATSDK.getSDKVersionName());
            //Integration Verification(集成校验)
            ATSDK.integrationChecking(mainApplication);
            //输出测试模式所需的设备信息
            ATSDK.testModeDeviceInfo(mainApplication, new DeviceInfoCallback() {
                @Override
                public void deviceInfo(String deviceInfo) {
                    Log.i(TAG, "deviceInfo: " + deviceInfo);
                }
            });
        } else {
            ATSDK.setNetworkLogDebug(false);
        }
        // Runs after either branch with the same application, appId and appKey.
        ATSDK.init(mainApplication,appId, appKey);

    }

}
