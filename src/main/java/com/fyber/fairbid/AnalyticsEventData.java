/*
 * Holds the common fields of one analytics event and flattens them into a string-keyed map for
 * sending.
 */
package com.fyber.fairbid;

import com.fyber.fairbid.internal.Constants;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsEventData implements Callback {

    public String connectionType;
    public long creationTimestamp;

    public int eventId;
    public int eventVersion;
    public String sdkSessionId;
    /**
     * Must be non-null when toMap runs, since its timestamp is read without a check.
     */
    public TimeMarker sessionInfo;

    public AnalyticsEventData(
            int eventId,
            long creationTimestamp,
            int eventVersion,
            TimeMarker sessionInfo,
            String sdkSessionId,
            String connectionType
    ) {
        this.connectionType = connectionType;
        this.eventId = eventId;
        this.creationTimestamp = creationTimestamp;
        this.eventVersion = eventVersion;
        this.sessionInfo = sessionInfo;
        this.sdkSessionId = sdkSessionId;
    }

    @Override
    public Map<String, ?> toMap() {
        Map<String, Object> map = new HashMap<>();

        map.put("connection_type", this.connectionType);
        map.put("sdk_session_id", this.sdkSessionId);
        // A session timestamp of zero or below counts as unset and is replaced by the SDK session
        // start timestamp from Constants; for example 0 yields the Constants value, while 1500 is
        // sent as is.
        long sdkSessionStartTimestamp = this.sessionInfo.timestamp;
        if (sdkSessionStartTimestamp <= 0) {
            sdkSessionStartTimestamp = Constants.getSdkSessionStartTimestamp();
        }
        map.put("sdk_init_timestamp", sdkSessionStartTimestamp);
        map.put("event_version", eventVersion);
        map.put("event_creation_timestamp", this.creationTimestamp);
        map.put("event_id", eventId);

        return map;
    }
}
