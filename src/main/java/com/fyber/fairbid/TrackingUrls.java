/*
 * Holds the impression, click and completion tracking URLs read from a JSON object.
 */
package com.fyber.fairbid;

import org.json.JSONObject;

public class TrackingUrls {

    /**
     * Shared instance whose three URLs are all empty strings.
     */
    public static final TrackingUrls EMPTY = new TrackingUrls("", "", "");

    public final String impressionUrl;
    public final String clickUrl;
    public final String completionUrl;

    public TrackingUrls(String impressionUrl, String clickUrl, String completionUrl) {
        this.impressionUrl = impressionUrl;
        this.clickUrl = clickUrl;
        this.completionUrl = completionUrl;
    }

    /**
     * Needs a non-null object; each absent key becomes "" through optString, so none of the three
     * fields is ever null.
     */
    public static TrackingUrls parse(JSONObject jsonTrackingUrls) {
        String impressionUrl = jsonTrackingUrls.optString("impression");
        String clickUrl = jsonTrackingUrls.optString("click");
        String completionUrl = jsonTrackingUrls.optString("completion");
        return new TrackingUrls(impressionUrl, clickUrl, completionUrl);
    }
}
