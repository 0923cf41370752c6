/*
 * Sets up app-wide services when the process starts: it keeps the application context for static
 * access and configures the game SDK with its channel, version and launch activity. The ad SDK and
 * analytics start only once a stored privacy flag is true, and that flag reads as false when it is
 * absent.
 */
package com.wellaren.puzzlekids;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import androidx.multidex.MultiDexApplication;

import com.wellaren.libhaitapangolinutisdk.SharedPreferencesUtil;
import com.wellaren.libhaitapangolinutisdk.Utils;
import com.wellaren.libhaitapangolinutisdk.config.GameSDKConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class MyApplication extends MultiDexApplication {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();

        context = getApplicationContext();
        // Opens the "pangolin" preferences before the static get below reads the privacy flag from
        // them.
        SharedPreferencesUtil.getInstance(this, "pangolin");

        try {
            ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            String channelName =  appInfo.metaData.getString("UMENG_CHANNEL");
            GameSDKConfig.setCHANNEL(channelName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the package lookup fails, the channel falls back to "def", so later reads still
            // get a value.
            GameSDKConfig.setCHANNEL("def");
        }
        GameSDKConfig.setApplication(this);
        GameSDKConfig.setVERSION(Utils.getAppVersionName(this));

        boolean privacyAgreed = (Boolean) SharedPreferencesUtil.get("sp_privacy", Boolean.valueOf(false));
        if(privacyAgreed){
            GameSDKConfig.init("YOUR_AD_APP_ID","\u5f00\u5fc3\u62fc\u62fc\u4e50","YOUR_BANNER_ID","YOUR_INTERSTITIAL_ID","YOUR_REWARD_ID");
            UMConfigure.init(this, "YOUR_UMENG_APP_KEY",GameSDKConfig.getCHANNEL(), UMConfigure.DEVICE_TYPE_PHONE, null);
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        }
        GameSDKConfig.setCls(MainActivity.class);
        Utils.netAd();
    }

    /**
     * Returns null until onCreate has run.
     */
    public static Context getAppContext() {
        return context;
    }

}
