/*
 * Records user sessions and counts impressions, clicks and completions for the current one from ad
 * event bus display events. start() moves the previous session's last state into the stored list
 * in UserSessionStorage, clears it, and opens a new UserSession. Every track call needs start() to
 * have run first, because currentSession is only assigned there. Listeners registered per display
 * run later on executor and call the track methods. maxStoredSessions caps how many finished
 * sessions are kept.
 */
package com.fyber.fairbid.sdk.session

import com.fyber.fairbid.AdEventBus
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.EventStream
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.Utils
import java.util.concurrent.ExecutorService

internal class UserSessionTracker(
    private val executor: ExecutorService,
    private val clockHelper: Utils.ClockHelper,
    private val storage: UserSessionStorage,
    private val maxStoredSessions: Int
) : EventStream.EventListener<AdEventBus.Event> {

    /**
     * A limit of zero wipes stored data and turns persistence off. Any other value turns it on.
     */
    init {
        when (maxStoredSessions) {
            0 -> {
                storage.resetAllData()
                storage.disablePersistence()
            }
            else -> storage.enablePersistence()
        }
    }

    private fun persistExpiringSession() {
        // A null lastSession is dropped. Sorting by start keeps the latest sessions. With stored
        // [s1, s2], last s3 and a limit of 2, the result is [s2, s3] and s1 is dropped.
        storage.storedSessions = (storage.storedSessions + storage.lastSession).filterNotNull()
            .sortedBy { it.startTimestamp }
            .takeLast(maxStoredSessions)
    }

    /**
     * Returns the last maxStoredSessions stored sessions, then the current one. With a limit of 2
     * and stored [s1, s2, s3], the result is [s2, s3, current].
     */
    fun getAllSessions(): List<UserSessionState> =
        storage.storedSessions.takeLast(maxStoredSessions) + currentSession.state

    fun getCurrentSession(): UserSessionState = currentSession.state

    private lateinit var currentSession: UserSession

    /**
     * The last session must be persisted before resetLastSession clears it, or it would be lost.
     */
    fun start() {
        persistExpiringSession()
        storage.resetLastSession()
        currentSession = UserSession(System.currentTimeMillis(), storage)
    }

    fun trackAuction() {
        currentSession.trackInteraction(System.currentTimeMillis())
    }

    fun trackBackground() {
        currentSession.trackInteraction(System.currentTimeMillis())
    }

    internal fun trackClick(adType: Constants.AdType) {
        currentSession.trackClick(adType, System.currentTimeMillis())
    }

    internal fun trackCompletion() {
        currentSession.trackCompletion(System.currentTimeMillis())
    }

    internal fun trackImpression(adType: Constants.AdType) {
        currentSession.trackImpression(adType, System.currentTimeMillis())
    }

    /**
     * Only display events that carry an adDisplay are tracked. Each listener fires once, when its
     * result arrives, on executor.
     */
    override fun onEvent(event: AdEventBus.Event) {
        if (event is AdEventBus.DisplayEvent) {
            val adDisplay = event.adDisplay
            if (adDisplay != null) {
                val adDisplayedListener = adDisplay.adDisplayedListener
                // An impression counts only when adDisplayedListener completes with true.
                adDisplayedListener.addListener(SettableFuture.ListenerRunnable(adDisplayedListener, object : SettableFuture.Listener<Boolean> {
                    override fun onComplete(result: Boolean?, error: Throwable?) {
                        if (result == true) {
                            trackImpression(event.adType)
                        }
                    }
                }), executor)

                // For banners every event on clickEventStream counts as a click. Other types take
                // only the first event through firstEventFuture, so repeated clicks on one display
                // count once.
                when (event.adType) {
                    Constants.AdType.BANNER -> {
                        adDisplay.clickEventStream.addListener(object : EventStream.EventListener<Boolean> {
                            override fun onEvent(clicked: Boolean) {
                                trackClick(event.adType)
                            }
                        }, executor)
                    }
                    else -> {
                        val clickFuture = adDisplay.clickEventStream.firstEventFuture
                        clickFuture.addListener(SettableFuture.ListenerRunnable(clickFuture, object : SettableFuture.Listener<Boolean> {
                            override fun onComplete(result: Boolean?, error: Throwable?) {
                                if (result == true) {
                                    trackClick(event.adType)
                                } else {
                                    Logger.error("A click was reported but its 'clicked' value was '${result}'. This should not happen!. Not tracking a click for this 'click' event for this session ")
                                }
                            }
                        }), executor)
                    }
                }

                // A completion counts only when rewardListener resolves to true. The rewarded
                // callback sets it to false on a close without a reward.
                val rewardListener = adDisplay.rewardListener
                rewardListener.addListener(SettableFuture.ListenerRunnable(rewardListener, object : SettableFuture.Listener<Boolean> {
                    override fun onComplete(result: Boolean?, error: Throwable?) {
                        if (result == true) {
                            trackCompletion()
                        }
                    }
                }), executor)
            }

        }
    }
}
