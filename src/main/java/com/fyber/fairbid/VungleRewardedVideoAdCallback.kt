/*
 * Passes Vungle playback callbacks for a rewarded video on to the adDisplay of
 * VungleRewardedVideoAd. A click feeds clickEventStream, the viewed callback sends SUCCESS on
 * displayEventStream, and onAdRewarded sets rewardListener to true. The end callback settles the
 * reward before it sets closeListener. An error sends a failed DisplayResult on the display
 * stream.
 */
package com.fyber.fairbid

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Logger
import com.vungle.warren.PlayAdCallback
import com.vungle.warren.error.VungleException

internal class VungleRewardedVideoAdCallback(
    private val rewardedVideoAd: VungleRewardedVideoAd
) : PlayAdCallback {

    override fun onAdClick(id: String) {
        Logger.debug("VungleCachedRewardedVideoAd - onClick() triggered")

        rewardedVideoAd.adDisplay.clickEventStream.sendEvent(true)
    }

    override fun onAdEnd(id: String) {
        Logger.debug("VungleCachedRewardedVideoAd - onClose() triggered")

        // If onAdRewarded has not already completed rewardListener, the reward is settled as false
        // here, and an earlier true is left in place. This runs before closeListener is set, so
        // the reward outcome is known by the time close is signalled.
        if (!rewardedVideoAd.adDisplay.rewardListener.isDone) {
            rewardedVideoAd.adDisplay.rewardListener.set(false)
        }

        rewardedVideoAd.adDisplay.closeListener.set(true)
    }

    override fun onAdRewarded(id: String) {
        Logger.debug("VungleCachedRewardedVideoAd - onCompletion() triggered")

        rewardedVideoAd.adDisplay.rewardListener.set(true)
    }

    override fun onAdStart(id: String) {
        Logger.debug("VungleCachedRewardedVideoAd - onLoad() triggered")
    }

    override fun onAdViewed(id: String) {
        Logger.debug("VungleCachedRewardedVideoAd - onImpression() triggered")

        rewardedVideoAd.adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)
    }

    override fun onAdEnd(id: String, wasSuccessfulView: Boolean, wasCallToActionClicked: Boolean) {
        // no-op
    }

    override fun onAdLeftApplication(id: String) {
        // no-op
    }

    /**
     * The error is mapped to INTERNAL_ERROR with NO_FILL, the same mapping the interstitial
     * callback uses.
     */
    override fun onError(id: String, exception: VungleException) {
        Logger.debug("VungleCachedRewardedVideoAd - onShowError() triggered - id: $id - message: ${exception.localizedMessage}.")

        rewardedVideoAd.adDisplay.displayEventStream.sendEvent(
            DisplayResult(
                DisplayResult.Error(
                DisplayResult.ErrorType.INTERNAL_ERROR,
                exception.localizedMessage as String,
                RequestFailure.NO_FILL
            ))
        )
    }
}
