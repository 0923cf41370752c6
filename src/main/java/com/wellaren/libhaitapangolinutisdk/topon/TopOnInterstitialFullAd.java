/*
 * Logs TopOn interstitial ad events through one auto-load event listener that writes a Utils.log
 * line tagged with TAG for click, show, close, video start, video end and video error. The
 * callbacks ignore their ATAdInfo and AdError arguments, so each line holds only the event name.
 * The class is reached through one lazily created shared instance.
 */
package com.wellaren.libhaitapangolinutisdk.topon;

import android.app.Activity;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitialAutoEventListener;
import com.wellaren.libhaitapangolinutisdk.Utils;

public class TopOnInterstitialFullAd {
    private static final String TAG = "TopOnInterstitialFullAd";

    private static TopOnInterstitialFullAd singleton;

    /**
     * Creates the instance on the first call; every later call returns the same one.
     */
    public static TopOnInterstitialFullAd getInstance() {
        if (singleton == null) {
            singleton = new TopOnInterstitialFullAd();
        }
        return singleton;
    }

    public void initAutoLoad(Activity mainActivity, String[] placementIds) {

    }

    public void show(Activity activity, String placementId, String scenarioId) {

    }

    ATInterstitialAutoEventListener autoEventListener = new ATInterstitialAutoEventListener() {
        @Override
        public void onInterstitialAdClicked(ATAdInfo atAdInfo) {
            //广告点击回调
            Utils.log(TAG, "TopOn onInterstitialAdClicked");
        }

        @Override
        public void onInterstitialAdShow(ATAdInfo atAdInfo) {
            //广告展示回调
            Utils.log(TAG, "TopOn onInterstitialAdShow");
        }

        @Override
        public void onInterstitialAdClose(ATAdInfo atAdInfo) {
            //广告关闭回调
            Utils.log(TAG, "TopOn onInterstitialAdClose");
        }

        @Override
        public void onInterstitialAdVideoStart(ATAdInfo atAdInfo) {
            //视频开始回调
            Utils.log(TAG, "TopOn onInterstitialAdVideoStart");
        }

        @Override
        public void onInterstitialAdVideoEnd(ATAdInfo atAdInfo) {
            //视频结束回调
            Utils.log(TAG, "TopOn onInterstitialAdVideoEnd");
        }

        @Override
        public void onInterstitialAdVideoError(AdError adError) {
            // The AdError is not logged, so this line names the failure without its cause.
            Utils.log(TAG, "TopOn onInterstitialAdVideoError");
        }
    };

}
