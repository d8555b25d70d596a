/*
 * Sends the install payload once and records that it was sent, keeping flags in persistent storage
 * so the send survives restarts and retries. The constructor seeds an install count and a
 * count-only summary when no summary exists yet. run skips when initial_needs_sent is false. In
 * deeplink instant mode it may hold off until the deeplink latch opens or a wait window ends, and
 * then it builds or reuses the stored initial_data and sends it. Only when handleResponse does not
 * stop the run does it clear the pending data, set the sent flags, raise install_count and save a
 * summary of what was sent.
 */
package com.kochava.base;

import org.json.JSONObject;

/**
 * Manages the install task.
 */
public final class InstallTask
        extends SdkTask {
    /**
     * @param context The context.
     */
    public InstallTask(SdkContext context) {
        super(context, false);

        // Seeds install_count only when last_install is absent, so later constructions keep the
        // stored count.
        initInstallCount();
    }

    /**
     * The time we started waiting for a deeplink.
     */
    private long deeplinkWaitStart = 0;

    /**
     * Saves a summary of the last install.
     *
     * @param data The install data that was sent, or null.
     */
    private void saveLastInstall(final JSONObject data) {
        final JSONObject lic = new JSONObject();
        if (data != null) {
            // Device, app and SDK fields come from the top level of data, while the app and OS
            // versions come from its nested data object.
            final JSONObject payload = JsonUtils.toJsonObject(data.opt("data"), true);

            JsonUtils.put("kochava_device_id", JsonUtils.getString(data.opt("kochava_device_id"), ""), lic);
            JsonUtils.put("kochava_app_id", JsonUtils.getString(data.opt("kochava_app_id"), ""), lic);
            JsonUtils.put("sdk_version", JsonUtils.getString(data.opt("sdk_version"), ""), lic);
            JsonUtils.put("app_version", JsonUtils.getString(payload.opt("app_version"), ""), lic);
            JsonUtils.put("os_version", JsonUtils.getString(payload.opt("os_version"), ""), lic);
            JsonUtils.put("time", JsonUtils.nowSeconds(), lic);

            if (context.isDisabled()) {
                // This key is written only when the SDK is disabled, so its absence means enabled.
                JsonUtils.put("sdk_disabled", context.isDisabled(), lic);
            }
        }
        // The count is written even for null data, which gives the count-only summary that
        // initInstallCount saves.
        JsonUtils.put("count", JsonUtils.getInt(context.storage.get("install_count"), 0), lic);
        context.storage.set("last_install", lic);
    }

    /**
     * Initializes the install count when no install summary has been saved yet.
     */
    private void initInstallCount() {
        if (JsonUtils.toJsonObject(context.storage.get("last_install")) == null) {
            // An install already sent before any summary existed counts as one install.
            final int installCount = JsonUtils.getBoolean(context.storage.get("initial_ever_sent"), false) ? 1 : 0;
            context.storage.set("install_count", installCount);
            saveLastInstall(null);
        }
    }

    @Override
    public void run() {
        Tracker.log(4, "TIL", "run");
        boolean sentLastTime;

        // Defaults to true, so a missing flag means the install still has to go out.
        sentLastTime = JsonUtils.getBoolean(context.storage.get("initial_needs_sent"), true);
        if (!sentLastTime) {
            Tracker.log(4, "TIL", "run", "Skip");
            Tracker.log(4, "TIL", "run", "Kochava Diagnostic - The install has already been sent");
            releaseResources();
            completeTask();
            return;
        }

        // Instant apps wait for a deeplink before sending the install, up to the configured limit.
        if (context.deeplinkMode == DeeplinkMode.ENABLED_INSTANT) {
            final long nowTime = JsonUtils.nowMillis();
            final long waitMax = JsonUtils.toMillis(JsonUtils.getDouble(context.storage.get("instant_apps_install_deeplink_wait"), 10.0));

            // Keeps waiting while the window is unstarted or still open; e.g. with waitMax 10000
            // ms and a start at 1000 ms, a run at 11000 ms fails the check and goes on to send.
            if (waitMax > 0 && (deeplinkWaitStart <= 0 || (deeplinkWaitStart + waitMax) > nowTime)) {
                if (deeplinkWaitStart <= 0) {
                    deeplinkWaitStart = nowTime;
                    Tracker.log(4, "TIL", "run", "Waiting for a deeplink for up to " + JsonUtils.formatMillis(waitMax) + " seconds.");
                }

                if (context.deeplinkLatch.getCount() > 0) {
                    // Returns without sending while the latch is unreleased; the kept wait start
                    // lets a later run measure the same window.
                    waitMillis(250L);
                    return;
                }
            }

            // Reset so that any later wait starts a fresh window.
            deeplinkWaitStart = 0;
        }

        Tracker.log(4, "TIL", "run", "Kochava Diagnostic - The install has not yet been sent");
        // Reusing the stored data means a retry after a failed send resends the same payload
        // instead of gathering it again.
        JSONObject data = JsonUtils.toJsonObject(context.storage.get("initial_data"));
        if (data == null) {
            Tracker.log(5, "TIL", "run", "Gather");
            data = new JSONObject();

            final JSONObject payload = new JSONObject();
            gatherInstallData(1, data, payload);

            final int firstLaunchTime = JsonUtils.getInt(context.storage.get("first_launch_time"), 0);
            // 2592000 seconds is 30 days; e.g. a first launch at 1000000 gives a limit of 3592000,
            // after which usertime is left out.
            final long userTimeLimit = firstLaunchTime + 2592000;

            // Include the usertime only if usertime limit is > now.
            if (userTimeLimit > JsonUtils.nowSeconds()) {
                JsonUtils.put("usertime", firstLaunchTime, payload);
            }

            context.storage.set("initial_data", data);
        }
        if (isCancelled()) {
            return;
        }

        final long time1 = JsonUtils.nowMillis();
        Tracker.log(4, "TIL", "run", "Kochava Diagnostic - Sending install at " + JsonUtils.formatSeconds(context.startTime) + " seconds");
        JSONObject response = sendInstall(1, null, data);
        // When handleResponse returns true the method exits before any flag changes, so
        // initial_needs_sent stays true and initial_data stays stored for another attempt.
        if (handleResponse(response, true)) {
            return;
        }
        Tracker.log(4, "TIL", "run", "Kochava Diagnostic - Completed install at " + JsonUtils.formatSeconds(context.startTime) + " seconds with a network duration of " + JsonUtils.formatSeconds(time1) + " seconds");
        Tracker.log(5, "TIL", "run", response);

        final boolean initialEverSent = JsonUtils.getBoolean(context.storage.get("initial_ever_sent"), false);
        if (!initialEverSent) {
            context.storage.set("session_resume_time", JsonUtils.nowSeconds());
            context.storage.set("session_state_active_count", 1);

            // Instant apps drop any clicks recorded before the install.
            if (context.deeplinkMode == DeeplinkMode.ENABLED_INSTANT && JsonUtils.getBoolean(context.storage.get("instant_apps_install_deeplink_clicks_kill"), true)) {
                int beforeCount = context.storage.getClickCount();
                if (beforeCount > 0) {
                    Tracker.log(4, "TIL", "run", "Removing pre-install click");
                }

                // Drains every stored click, oldest first, until none remain.
                while (context.storage.getClickCount() > 0) {
                    context.storage.removeOldestClick();
                }

            }
        }

        // Clearing the pending data and setting both flags together makes the next run take the
        // skip path.
        context.storage.remove("initial_data");
        context.storage.set("initial_ever_sent", true);
        context.storage.set("initial_needs_sent", false);
        context.storage.set("initial_sent_time", JsonUtils.nowSeconds());

        int installCount = JsonUtils.getInt(context.storage.get("install_count"), 0);
        installCount++;
        context.storage.set("install_count", installCount);
        // Called after the increment, so the summary's count includes this install.
        saveLastInstall(data);

        releaseResources();

        Tracker.log(3, "TIL", "install", "Complete");
        Tracker.log(4, "TIL", "run", "Complete");
        completeTask();
    }
}
