/*
 * Connects the Ogury opt-in video reward callback to the cached-ad base class: the constructor
 * passes the fetch future and wrapped ad upward, and a reward marks the shown ad's display as
 * rewarded.
 */
package com.fyber.fairbid;

import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult;
import com.ogury.ed.OguryOptinVideoAdListener;
import com.ogury.ed.OguryReward;

public final class OguryRewardedAdListener
	extends AbstractCachedAdAdapter<OguryOptinVideoAdWrapper>
	implements OguryOptinVideoAdListener {

	public OguryRewardedAdListener(
		SettableFuture<DisplayableFetchResult> fetchResult,
		OguryOptinVideoAdWrapper cachedRewardedAd
	) {
		super(fetchResult, cachedRewardedAd);
	}

	public void onAdRewarded(OguryReward reward) {
		// A null reward is ignored, so the reward listener stays unset.
		if (reward != null) {
			Logger.debug(
				"OguryAdapter - onAdRewarded - " +
					"Currency " + reward.getName() + " with value " + reward.getValue());

			cachedAd.adDisplay.rewardListener.set(true);
		}
	}
}
