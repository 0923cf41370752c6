package com.wellaren.libhaitapangolinutisdk.topon;

import android.app.Activity;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAutoEventListener;
import com.wellaren.libhaitapangolinutisdk.Utils;
import com.wellaren.libhaitapangolinutisdk.callback.AdCallback;

/**
 * Wrapper for TopOn rewarded video. The outcome reaches the caller through mAdCallback only when
 * the ad closes or fails to play.
 */
public class TopOnRewardVideoAd {
    private static final String TAG = "TopOnRewardVideoAd";

    private static TopOnRewardVideoAd singleton;
    private AdCallback mAdCallback;

    /**
     * Set by onRewardedVideoAdPlayEnd or onReward. It is read on close to decide between
     * successful and error, then cleared for the next ad.
     */
    private boolean mVideoComplete = false;

    public static TopOnRewardVideoAd getInstance() {
        if (singleton == null) {
            singleton = new TopOnRewardVideoAd();
        }
        return singleton;
    }


    public void initAutoLoad(Activity mainActivity, String[] placementIds) {

    }


    public void show(Activity activity, String placementId, String scenarioId, AdCallback adCallback) {

    }


    private ATRewardVideoAutoEventListener autoEventListener = new ATRewardVideoAutoEventListener() {
        @Override
        public void onRewardedVideoAdPlayStart(ATAdInfo atAdInfo) {
            //Rewarded video ad play start.
            //视频播放开始回调
            Utils.log(TAG, "TopOn onRewardedVideoAdPlayStart");
        }

        @Override
        public void onRewardedVideoAdPlayEnd(ATAdInfo atAdInfo) {
            //Rewarded video ad play end.
            //视频播放结束回调
            Utils.log(TAG, "TopOn onRewardedVideoAdPlayEnd");
            // Reaching the end of playback counts as earned even if onReward never fires.
            mVideoComplete = true;
        }

        @Override
        public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo atAdInfo) {
            //Rewarded  video ad play fail.
            //视频播放失败回调
            Utils.log(TAG, "TopOn onRewardedVideoAdPlayFailed");
            // A play failure reports error right away, without waiting for a close event.
            mAdCallback.error();
        }

        @Override
        public void onRewardedVideoAdClosed(ATAdInfo atAdInfo) {
            //Rewarded video ad close
            //AdCallback 广告被关闭回调
            Utils.log(TAG, "TopOn onRewardedVideoAdClosed");
            // Closing before play end or reward gives error. For example, skipping halfway gives
            // error and watching to the end gives successful.
            if (mVideoComplete){
                mAdCallback.successful();
            }else {
                mAdCallback.error();
            }
            mVideoComplete = false;

        }

        @Override
        public void onRewardedVideoAdPlayClicked(ATAdInfo atAdInfo) {
            //Rewarded video ad click.
            //视频广告点击回调
            Utils.log(TAG, "TopOn onRewardedVideoAdPlayClicked");
        }

        @Override
        public void onReward(ATAdInfo atAdInfo) {
            //Rewarded video ad reward callback.
            //给用户发放奖励回调
            Utils.log(TAG, "TopOn onReward");
            mVideoComplete = true;
        }
    };

}
