/*
 * Provides a process-wide SDK entry point. configureForAppId creates a single FairBid for the
 * first app id given, and start then checks permissions and the minimum API level before it
 * initializes logging, analytics and mediation. The static AdsConfig holds the app id, store,
 * auto-requesting flag and a disabled flag. Once a failed check sets that flag, hasStarted stays
 * false for the life of the process. The chained setters only take effect before a successful
 * start. The muted setting is stored statically and pushed to mediation at start and on each later
 * change.
 */
package com.fyber;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import com.fyber.fairbid.ActivityTracker;
import com.fyber.fairbid.SdkMessages;
import com.fyber.fairbid.ServiceProvider;
import com.fyber.fairbid.StatusCode;
import com.fyber.fairbid.AnalyticsManager;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.mediation.MediationManager;
import com.fyber.fairbid.sdk.testsuite.TestSuiteActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public final class FairBid {
    public static final String SDK_VERSION = "3.11.0";
    /**
     * Set once by configureForAppId; null means the SDK is not configured yet.
     */
    public static FairBid instance;
    /**
     * Shared static state; the constructor writes appId into it, so it holds the app id of the
     * single instance created.
     */
    public static final AdsConfig config = new AdsConfig();
    public final ServiceProvider core;
    public final StatusCode requirements;
    public final Utils utils;
    /**
     * Becomes true only near the end of a successful start, right after mediation is initialized.
     */
    public boolean started = false;

    public FairBid(String appId) {
        config.appId = appId;
        this.core = ServiceProvider.INSTANCE;
        // Supplies the minSdkVersion that start compares against Build.VERSION.SDK_INT.
        this.requirements = this.core.createMinSdkGate();
        this.utils = this.core.createUtils();
    }

    /**
     * Logs a warning when not started, then returns the hasStarted result, so callers can use it
     * as a guard.
     */
    public static boolean assertStarted() {
        if (!hasStarted()) {
            Logger.warn("FairBid needs to be started. Call FairBid.start('<publisher_id>', activity) from either the onCreate or onResume methods in your Activity.");
        }

        return hasStarted();
    }

    public static void showTestSuite(final Activity activity) {
        if (hasStarted()) {
            // Opens the test suite only when the activity's package declares TestSuiteActivity;
            // otherwise it only logs an error.
            if (Utils.activityExistsInPackage(activity, TestSuiteActivity.class)) {
                Intent testSuiteIntent = new Intent(activity, TestSuiteActivity.class);
                activity.startActivity(testSuiteIntent);
            } else {
                Logger.error("You need to add the test activity manifest to your AndroidManifest.xml: <activity android:name=\"com.fairBid.sdk.ads.MediationTestActivity\" />");
            }
        } else {
            Logger.warn("You need to start the SDK before presenting the Test Suite");

            // The toast is posted through runOnUiThread so it is shown on the UI thread whatever
            // thread called this.
            activity.runOnUiThread(() -> {
                Toast.makeText(activity,
                        "You need to start the SDK before presenting the Test Suite",
                        Toast.LENGTH_LONG).show();
            });
        }
    }

    public static void start(String appId, Activity activity) {
        // Reuses an existing instance if there is one, so a different appId passed later has no
        // effect.
        configureForAppId(appId).start(activity);
    }

    /**
     * Only changes config before a successful start; after that the call does nothing but still
     * returns this for chaining.
     */
    @SuppressWarnings("unused")
    public FairBid disableAutoRequesting() {
        if (!hasStarted()) {
            config.autoRequesting = false;
        }

        return this;
    }

    @SuppressWarnings("unused")
    public FairBid enableLogs() {
        if (!hasStarted()) {
            Logger.setDebugLogging(true);
        }

        return this;
    }

    public static boolean isConfigured() {
        return instance != null;
    }

    public static boolean hasStarted() {
        // Disabled wins over started, so after disableSDK this returns false even if started is
        // true.
        return isConfigured() && instance.started && !config.disabled;
    }

    public synchronized void start(Activity activity) {
        // Reduces to "the singleton has not started and the SDK is not disabled", so repeated
        // calls and calls after a failed check do nothing; synchronized prevents two starts at
        // once.
        if (!(instance.started && !config.disabled) && !config.disabled) {
            try {
                ScheduledThreadPoolExecutor executor = ServiceProvider.executorPool.getValue();
                // Activity tracking is set up before any check, so it stays initialized even when
                // start goes on to disable the SDK.
                ActivityTracker.init(activity, executor, ServiceProvider.activityHandler.getValue());

                boolean satisfied = true;
                // Copies the required permission array into a list for the utils check.
                if (!this.utils.packageHasPermissions(activity, new ArrayList<>(Arrays.asList(Constants.REQUIRED_PERMISSIONS)))) {
                    Logger.error("FairBid not started! You must add the following permissions to your AndroidManifest.xml <uses-permission android:name=\"android.permission.INTERNET\" /><uses-permission android:name=\"android.permission.ACCESS_NETWORK_STATE\" />");
                    satisfied = false;
                }

                // The API level is only checked once the permissions are in place
                if (satisfied && Build.VERSION.SDK_INT < this.requirements.minSdkVersion) {
                    Logger.error(SdkMessages.minSdkVersionError);
                    satisfied = false;
                }

                if (!satisfied) {
                    // Failure is permanent: disabled stays true, so later start calls are skipped
                    // and hasStarted returns false.
                    config.disableSDK();
                } else {
                    this.utils.load(activity);
                    Logger.init(activity);

                    // Switches the store from its default of google to amazon.
                    if (this.utils.isRunningOnAmazonDevice()) {
                        config.store = "amazon";
                        Logger.info("App is running in Amazon AppStore mode. Amazon version of app will provide credentials and configuration.");
                    }

                    AnalyticsManager.getInstance().reportSdkStart();

                    MediationManager manager = MediationManager.getInstance();
                    manager.initialize(activity);

                    // Muted is applied just after this because Settings.setMuted called before
                    // start only stored the value.
                    this.started = true;

                    manager.setMuted(Settings.muted);

                    Logger.debug("SDK has been started: auto-requesting = " + config.isAutoRequestingEnabled());
                }
            } catch (RuntimeException exception) {
                Logger.error(String.format("FairBid encountered a runtime exception and is now disabled. Error: %s", exception.getMessage()));
                this.utils.sendFatalErrorAnalyticsEvent(exception);
                throw exception;
            }
        }
    }

    public static synchronized FairBid configureForAppId(String appId) {
        // Only the first call creates the instance; app ids passed later are ignored.
        if (!isConfigured()) {
            instance = new FairBid(appId);
        }

        return instance;
    }

    /**
     * Defaults are auto-requesting on, not disabled and store set to google.
     */
    public static class AdsConfig {
        public String appId;
        public boolean autoRequesting;
        public boolean disabled;
        public String store;

        public AdsConfig() {
            this.autoRequesting = true;
            this.disabled = false;
            this.store = "google";
        }

        public boolean isAutoRequestingEnabled() {
            return this.autoRequesting;
        }

        public void disableSDK() {
            this.disabled = true;
        }
    }

    public static class Settings {
        public static boolean muted;

        /**
         * Always stores the value, but forwards it to mediation only once started; otherwise start
         * applies the stored value.
         */
        public static void setMuted(boolean muted) {
            Settings.muted = muted;
            if (FairBid.isConfigured()) {
                if (FairBid.hasStarted()) {
                    MediationManager manager = MediationManager.getInstance();
                    manager.setMuted(muted);
                }

            }
        }
    }
}
