/*
 * Passes Vungle playback callbacks for a cached interstitial on to the adDisplay of
 * VungleCachedInterstitialAd. A click goes to clickEventStream, the viewed callback sends SUCCESS
 * on displayEventStream, the end callback sets closeListener, and an error sends a failed
 * DisplayResult on the display stream. The start, three-argument end, left-application and
 * rewarded callbacks only log or do nothing, so no reward result is ever set here.
 */
package com.fyber.fairbid

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Logger
import com.vungle.warren.PlayAdCallback
import com.vungle.warren.error.VungleException

internal class VungleInterstitialAdCallback(
    private val interstitialAd: VungleCachedInterstitialAd
) : PlayAdCallback {

    override fun onAdClick(id: String) {
        Logger.debug("VungleCachedInterstitialAd - onClick() triggered")

        interstitialAd.adDisplay.clickEventStream.sendEvent(true)
    }

    override fun onAdEnd(id: String) {
        Logger.debug("VungleCachedInterstitialAd - onClose() triggered")

        interstitialAd.adDisplay.closeListener.set(true)
    }

    override fun onAdStart(id: String) {
        Logger.debug("VungleCachedInterstitialAd - onLoad() triggered")
    }

    override fun onAdViewed(id: String) {
        Logger.debug("VungleCachedInterstitialAd - onImpression() triggered")

        interstitialAd.adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)
    }

    override fun onAdEnd(id: String, wasSuccessfulView: Boolean, wasCallToActionClicked: Boolean) {
        // no-op
    }

    override fun onAdLeftApplication(id: String) {
        // no-op
    }

    override fun onAdRewarded(id: String) {
        // no-op
    }

    /**
     * Every playback error becomes INTERNAL_ERROR with the exception's localized message and
     * NO_FILL as the failure reason. It goes on the same stream that onAdViewed feeds with
     * SUCCESS.
     */
    override fun onError(id: String, exception: VungleException) {
        Logger.debug("VungleCachedInterstitialAd - onShowError() triggered - id: $id - message: ${exception.localizedMessage}.")

        interstitialAd.adDisplay.displayEventStream.sendEvent(
            DisplayResult(
                DisplayResult.Error(
                DisplayResult.ErrorType.INTERNAL_ERROR,
                exception.localizedMessage as String,
                RequestFailure.NO_FILL
            ))
        )
    }
}
