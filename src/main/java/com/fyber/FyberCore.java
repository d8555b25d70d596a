/*
 * Holds the core SDK services: settings, a task executor, a requester, device info, request
 * configuration and adapter state, plus helpers to run work on the main thread or on the executor.
 * The static default instance uses default settings and has no executor or device info. The public
 * constructor creates real services only when DeviceInfo reports the device as supported.
 * Otherwise it falls back to default settings and no executor. getOption maps two option names to
 * settings fields.
 */
package com.fyber;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieSyncManager;

import com.fyber.state.State;
import com.fyber.tasks.TaskExecutor;
import com.fyber.requesters.RequestError;
import com.fyber.requesters.core.Requester;
import com.fyber.utils.ConfigUtils;
import com.fyber.utils.DeviceInfo;
import com.fyber.utils.DeviceVersion;
import com.fyber.utils.FyberLogger;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public final class FyberCore {

	public static FyberCore instance = new FyberCore();

	/**
	 * Bound to the main looper, so any task posted to it runs on the UI thread.
	 */
	public static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private final DeviceInfo deviceInfo;

	public final Fyber.Settings settings;

	private final TaskExecutor executor;

	private Requester requester;

	public State.RequestConfig requestConfig;

	public State state;

	/**
	 * Default instance: requester and requestConfig are never assigned here and stay null.
	 */
	private FyberCore() {
		settings = Fyber.Settings.DEFAULT;
		deviceInfo = null;
		executor = null;

		state = State.DEFAULT;
	}

	/**
	 * Initialises the fields
	 * 
	 * @param appId Application identifier
	 * @param context Context to be used
	 */
	public FyberCore(final String appId, final Context context) {

		if (DeviceInfo.isSupported()) {
			// Instantiate the internal CookieSyncManager if below API 21.
			if (!DeviceVersion.isAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
				CookieSyncManager.createInstance(context);
			}

			settings = new Fyber.Settings();
			executor = new TaskExecutor();
			requester = new Requester();

		} else {
			// On this path requester is not assigned and stays null.
			FyberLogger.outputLogInfoMessage("Configurations", RequestError.DEVICE_NOT_SUPPORTED.getDescription());

			settings = Fyber.Settings.DEFAULT;
			executor = null;
		}

		state = State.DEFAULT;
		// requestConfig and deviceInfo are built whether or not the device is supported.
		requestConfig = new State.RequestConfig(appId).withInfo(ConfigUtils.getInfo(context));
		deviceInfo = DeviceInfo.create(context);
	}

	public final DeviceInfo getDeviceInfo() {
		return deviceInfo;
	}

	public final Fyber.Settings getSettings() {
		return settings;
	}

	public final Requester getRequester() {
		return requester;
	}

	public final Map<String, String> getSettingsMap() {
		return settings.parameters;
	}

	public final boolean hasAdapterState() {
		// Compares references, so this is true only once state holds an object other than the
		// State.DEFAULT instance.
		return state != State.DEFAULT;
	}

	public static void runOnMainThread(Runnable task) {
		// Runs the task inline when already on the main thread; otherwise queues it on
		// mainHandler.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			task.run();
		} else {
			mainHandler.post(task);
		}
	}

	public final <T> Future<T> submitTask(Callable<T> taskCallable) {
		// Delegates to the executor, which is null on the default instance and on unsupported
		// devices.
		return executor.submit(taskCallable);
	}

	public final void execute(Runnable runnable) {
		executor.execute(runnable);
	}

	public final Object getOption(String property) {
		// Any other property name returns null.
		switch (property) {
		case "CLOSE_ON_REDIRECT":
			return settings.closeOnRedirect;

		case "NOTIFY_USER_ON_REWARD":
			return settings.notifyUserOnReward;

		default:
			return null;
		}
	}

	public final State getState() {
		return state;
	}

}
