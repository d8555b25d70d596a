/*
 * Holds the fixed app details given at construction and three ids that init fills in later. Until
 * init runs, those three fields stay null.
 */
package com.github.bean;

import android.os.Build;

/** What the registration tells the backend about this install: the app, the device and its ids. */
public class AppInfo {
    public final String bundleId;
    public final String appVersion;
    public final String sdkVersion;
    public String installReferrer;
    public String kochavaDeviceId;
    public String advertisingId;

    public AppInfo(String bundleId, String appVersion, String sdkVersion) {
        this.bundleId = bundleId;
        this.appVersion = appVersion;
        this.sdkVersion = sdkVersion;
    }

    /**
     * Overwrites all three ids at once; calling it again replaces them.
     */
    public void init(String installReferrer, String kochavaDeviceId, String advertisingId) {
        this.installReferrer = installReferrer;
        this.kochavaDeviceId = kochavaDeviceId;
        this.advertisingId = advertisingId;
    }

    public String getBundleId() {
        return bundleId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getDeviceUserAgent() {
        String agent = System.getProperty("http.agent");
        // Uses the system http.agent property when it is set; otherwise it builds "Android " +
        // release + "; " + model.
        return agent != null ? agent : "Android " + Build.VERSION.RELEASE + "; " + Build.MODEL;
    }
}
