/*
 * Turns activity lifecycle callbacks into a debounced pause and resume signal. A paused activity
 * schedules a delayed message on the main looper. A resumed activity cancels that message and, if
 * the signal was paused, resumes it and notifies listeners. The delayed message sets the paused
 * state and notifies listeners. Example: with a pauseDelay of 1000, activity A paused and activity
 * B resumed 200 ms later removes the message, so listeners see nothing.
 */
package com.fyber.fairbid;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fyber.fairbid.common.concurrency.PauseSignal;
import com.fyber.fairbid.internal.Logger;

import java.util.Locale;

public class LifecyclePauseSignal extends PauseSignal implements Application.ActivityLifecycleCallbacks {

	/**
	 * Identifies this class's delayed pause message on the handler, so removal and lookup touch
	 * only this message.
	 */
	private static final int PAUSE_MESSAGE = 123;
	public final int pauseDelay;
	public Handler handler;

	public LifecyclePauseSignal(String name, int pauseDelay) {
		super(name);
		this.pauseDelay = pauseDelay;
		// Tied to the main looper, so pause notifications from the delayed message run on the main
		// thread.
		this.handler = new Handler(Looper.getMainLooper(), this::onPauseMessage);
	}

	private boolean onPauseMessage(Message m) {
		if (m.what != PAUSE_MESSAGE) {
			return false;
		}

		// compareAndSet guards against notifying listeners twice for the same pause.
		if (paused.compareAndSet(false, true)) {
			Logger.info(String.format(Locale.ENGLISH, "PauseSignal \"%s\" is pausing...", name));

			// Records both the pause start and the latest state change time before listeners are
			// called.
			pauseStartedAt = lastStateChangeAt = System.currentTimeMillis();
			for (PauseSignal.Listener subscriber : listeners) {
				subscriber.onPause(LifecyclePauseSignal.this);
			}
		}

		// true marks the message as handled; other message codes return false and are left to the
		// Handler.
		return true;
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
		// The pending pause is cancelled first, so a pause followed by a resume within pauseDelay
		// never reports a pause.
		handler.removeMessages(PAUSE_MESSAGE);

		if (paused.compareAndSet(true, false)) {
			lastStateChangeAt = System.currentTimeMillis();
			Logger.info(String.format(Locale.ENGLISH, "PauseSignal \"%s\" is resuming after %dms", name, getPauseDuration()));

			for (PauseSignal.Listener subscriber : listeners) {
				subscriber.onResume(LifecyclePauseSignal.this);
			}
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
		// A pause is scheduled only if none is pending and the signal is not already paused, so
		// repeated onActivityPaused calls do not stack messages; the delay is in milliseconds.
		if (!handler.hasMessages(PAUSE_MESSAGE) && !paused.get()) {
			handler.sendEmptyMessageDelayed(PAUSE_MESSAGE, pauseDelay);
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}
}
