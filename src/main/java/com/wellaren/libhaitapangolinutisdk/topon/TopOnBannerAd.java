/*
 * Logs the life of a TopOn banner ad through three SDK listener objects that turn the callbacks
 * they receive into Utils.log lines tagged with TAG, and change no state. The banner listener
 * covers load, show, click, close, auto-refresh and deeplink events. The download listener reports
 * app download progress and install. The source status listener reports bidding and loading
 * attempts for each ad source. The class is reached through one lazily created shared instance, so
 * the listeners are fields of that instance.
 */
package com.wellaren.libhaitapangolinutisdk.topon;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

import com.anythink.banner.api.ATBannerExListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.china.api.ATAppDownloadListener;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdSourceStatusListener;
import com.anythink.core.api.ATNetworkConfirmInfo;
import com.anythink.core.api.AdError;
import com.wellaren.libhaitapangolinutisdk.Utils;

public class TopOnBannerAd {

    /**
     * Prefix passed to every Utils.log call in this class, including those inside the anonymous
     * listeners, so one filter on it picks up all banner events.
     */
    private static final String TAG = "TopOnBannerAd";

    /**
     * Shared instance; stays null until the first getInstance call creates it.
     */
    private static TopOnBannerAd singleton;
    ATBannerView mBannerView;

    /**
     * Creates the instance on the first call and returns that same object on every later call, so
     * all callers share one set of listener fields.
     */
    public static TopOnBannerAd getInstance() {
        if (singleton == null) {
            singleton = new TopOnBannerAd();
        }
        return singleton;
    }

    public void loadBannerAd(Activity activity, String placementId, RelativeLayout bannerContainer) {
    }

    ATBannerExListener mBannerAdListener = new ATBannerExListener() {
        // Logs adInfo and whether the deeplink succeeded; adInfo must be non-null, since calling
        // toString on null throws NullPointerException before anything is logged.
        @Override
        public void onDeeplinkCallback(boolean isRefresh, ATAdInfo adInfo, boolean isSuccess) {
            //isRefresh  返回此次回调是否调用刷新接口触发此回调
            Utils.log(TAG, "onDeeplinkCallback:" + adInfo.toString() + "--status:" + isSuccess);
        }

        @Override
        public void onDownloadConfirm(Context context, ATAdInfo adInfo, ATNetworkConfirmInfo networkConfirmInfo) {

        }

        @Override
        public void onBannerLoaded() {
            //广告加载成功
            Utils.log(TAG, "onBannerLoaded");
        }

        // getFullErrorInfo puts the SDK's full error text into one line, so a failed load is
        // logged with its details rather than just the event name.
        @Override
        public void onBannerFailed(AdError adError) {
            Utils.log(TAG, "onBannerFailed: " + adError.getFullErrorInfo());
        }

        @Override
        public void onBannerClicked(ATAdInfo entity) {
            Utils.log(TAG, "onBannerClicked:" + entity.toString());
        }

        @Override
        public void onBannerShow(ATAdInfo entity) {
            //广告展示成功
            Utils.log(TAG, "onBannerShow:" + entity.toString());
        }

        @Override
        public void onBannerClose(ATAdInfo entity) {
            //关闭广告
            Utils.log(TAG, "onBannerClose:" + entity.toString());
        }

        @Override
        public void onBannerAutoRefreshed(ATAdInfo entity) {
            //广告自动刷新
            Utils.log(TAG, "onBannerAutoRefreshed:" + entity.toString());
        }

        @Override
        public void onBannerAutoRefreshFail(AdError adError) {
            //广告自动刷新失败
            Utils.log(TAG, "onBannerAutoRefreshFail: " + adError.getFullErrorInfo());
        }
    };

    /**
     * Each download message starts with adInfo, then puts every value on its own line via \n, so
     * one call writes one multi-line log entry.
     */
    ATAppDownloadListener mBannerAdDownloadListener = new ATAppDownloadListener() {
        @Override
        public void onDownloadStart(ATAdInfo adInfo, long totalBytes, long currBytes, String fileName, String appName) {
            Utils.log(TAG, "ATAdInfo:" + adInfo.toString() + "\nonDownloadStart: totalBytes: " + totalBytes +
                    "\ncurrBytes:" + currBytes +
                    "\nfileName:" + fileName +
                    "\nappName:" + appName);
        }

        @Override
        public void onDownloadUpdate(ATAdInfo adInfo, long totalBytes, long currBytes, String fileName, String appName) {
            Utils.log(TAG, "ATAdInfo:" + adInfo.toString() + "\nonDownloadUpdate: totalBytes: " + totalBytes +
                    "\ncurrBytes:" + currBytes +
                    "\nfileName:" + fileName +
                    "\nappName:" + appName);

        }

        @Override
        public void onDownloadPause(ATAdInfo adInfo, long totalBytes, long currBytes, String fileName, String appName) {
            Utils.log(TAG, "ATAdInfo:" + adInfo.toString() + "\nonDownloadPause: totalBytes: " + totalBytes +
                    "\ncurrBytes:" + currBytes +
                    "\nfileName:" + fileName +
                    "\nappName:" + appName);

        }

        // Finish has no currBytes parameter, so only the total size is logged; onInstalled below
        // logs no sizes at all.
        @Override
        public void onDownloadFinish(ATAdInfo adInfo, long totalBytes, String fileName, String appName) {
            Utils.log(TAG, "ATAdInfo:" + adInfo.toString()
                    + "\nonDownloadFinish: totalBytes: " + totalBytes +
                    "\nfileName:" + fileName +
                    "\nappName:" + appName);

        }

        @Override
        public void onDownloadFail(ATAdInfo adInfo, long totalBytes, long currBytes, String fileName, String appName) {
            Utils.log(TAG, "ATAdInfo:" + adInfo.toString()
                    + "\nonDownloadFail: totalBytes: " + totalBytes +
                    "\ncurrBytes:" + currBytes +
                    "\nfileName:" + fileName +
                    "\nappName:" + appName);

        }

        @Override
        public void onInstalled(ATAdInfo adInfo, String fileName, String appName) {
            Utils.log(TAG, "ATAdInfo:" + adInfo.toString()
                    + "\nonInstalled:" +
                    "\nfileName:" + fileName +
                    "\nappName:" + appName);

        }
    };

    /**
     * Bidding callbacks and plain load callbacks come in parallel attempt, filled and fail sets,
     * each logged under its own name so the two paths can be told apart.
     */
    ATAdSourceStatusListener mBannerAdSourceStatusListener = new ATAdSourceStatusListener() {
        @Override
        public void onAdSourceBiddingAttempt(ATAdInfo adInfo) {
            Utils.log(TAG, "onAdSourceBiddingAttempt: " + adInfo.toString());
        }

        @Override
        public void onAdSourceBiddingFilled(ATAdInfo adInfo) {
            Utils.log(TAG, "onAdSourceBiddingFilled: " + adInfo.toString());
        }

        @Override
        public void onAdSourceBiddingFail(ATAdInfo adInfo, AdError adError) {
            // Info and error go out as two log calls, so they show as two separate entries one
            // after the other.
            Utils.log(TAG, "onAdSourceBiddingFail Info: " + adInfo.toString());
            Utils.log(TAG, "onAdSourceBiddingFail error: " + adError.getFullErrorInfo());
        }

        @Override
        public void onAdSourceAttempt(ATAdInfo adInfo) {
            Utils.log(TAG, "onAdSourceAttempt: " + adInfo.toString());
        }

        @Override
        public void onAdSourceLoadFilled(ATAdInfo adInfo) {
            Utils.log(TAG, "onAdSourceLoadFilled: " + adInfo.toString());
        }

        @Override
        public void onAdSourceLoadFail(ATAdInfo adInfo, AdError adError) {
            Utils.log(TAG, "onAdSourceLoadFail Info: " + adInfo.toString());
            Utils.log(TAG, "onAdSourceLoadFail error: " + adError.getFullErrorInfo());
        }
    };

}
