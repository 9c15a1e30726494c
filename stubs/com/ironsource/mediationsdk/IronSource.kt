// Stand-in for the ironSource ad SDK, which no registry here serves: only what the game calls.
// A load makes that ad ready; a show plays it at once through the listener that is set and makes
// it not ready until the next load.
package com.ironsource.mediationsdk

import android.app.Activity
import android.content.Context
import com.ironsource.mediationsdk.model.Placement
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener

object IronSource {

    enum class AD_UNIT { INTERSTITIAL, REWARDED_VIDEO }

    private var rewardedVideoListener: LevelPlayRewardedVideoListener? = null
    private var interstitialListener: LevelPlayInterstitialListener? = null
    private var interstitialReady = false
    private var rewardedVideoReady = false

    fun init(context: Context, appKey: String, vararg adUnits: AD_UNIT) {}

    fun setLevelPlayRewardedVideoListener(listener: LevelPlayRewardedVideoListener?) {
        rewardedVideoListener = listener
    }

    fun setLevelPlayInterstitialListener(listener: LevelPlayInterstitialListener?) {
        interstitialListener = listener
    }

    fun loadInterstitial() {
        interstitialReady = true
    }

    fun loadRewardedVideo() {
        rewardedVideoReady = true
    }

    fun isInterstitialReady(): Boolean = interstitialReady

    fun isRewardedVideoAvailable(): Boolean = rewardedVideoReady

    fun showInterstitial() {
        interstitialReady = false
        interstitialListener?.run {
            onAdOpened(null)
            onAdShowSucceeded(null)
            onAdClosed(null)
        }
    }

    fun showRewardedVideo() {
        rewardedVideoReady = false
        rewardedVideoListener?.run {
            onAdOpened(null)
            onAdRewarded(Placement(), null)
            onAdClosed(null)
        }
    }

    fun onResume(activity: Activity) {}

    fun onPause(activity: Activity) {}
}
