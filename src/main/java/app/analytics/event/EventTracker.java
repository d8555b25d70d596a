/*
 * Turns a bridge call's JSON payload into a Tracker.Event, sends it through the Tracker library
 * and answers the web page through the bridge callback. trackEvent reads every field under a
 * decoded key, picks a numeric or named event from the id, copies each non-empty optional field
 * onto the event, then sends it and replies with a success response for the handler name.
 */
package app.analytics.event;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.kochava.base.Tracker;

import org.json.JSONException;
import org.json.JSONObject;

import common.util.JsonUtils;

import wendu.webviewjavascriptbridge.WVJBWebView;

import app.bridge.StringUtil;

/**
 * Kochava Event Tracker
 */
public final class EventTracker {

    /**
     * Payload keys, each produced by StringUtil.decode once when the class is initialized and
     * shared by every call.
     */
    public static final String CONTENT_TYPE_KEY = StringUtil.decode("");
    public static final String DESCRIPTION_KEY = StringUtil.decode("");
    public static final String CONTENT_ID_KEY = StringUtil.decode("");

    public static final String EVENT_TYPE_KEY = StringUtil.decode("");
    public static final String EVENT_ID_KEY = StringUtil.decode("");

    public static final String AD_TYPE_KEY = StringUtil.decode("");
    public static final String AD_PLACEMENT_KEY = StringUtil.decode("");

    public static final String NAME_KEY = StringUtil.decode("");
    public static final String PRICE_KEY = StringUtil.decode("");
    public static final String CURRENCY_KEY = StringUtil.decode("");

    /**
     * The callback must be non-null, since onResult is called on it once Tracker.sendEvent
     * returns.
     */
    @SuppressLint("CheckResult")
    public static void trackEvent(String handlerName, JSONObject data, WVJBWebView.WVJBResponseCallback callback) {
        int baseEventId;
        if (JsonUtils.hasKey(data, EVENT_ID_KEY)) {
            // A present but non-integer id is logged and treated as 0, so the event falls back to
            // the named form.
            try {
                baseEventId = data.getInt(EVENT_ID_KEY);
            } catch (JSONException e) {
                e.printStackTrace();
                baseEventId = 0;
            }
        } else {
            baseEventId = 0;
        }
        String eventType = JsonUtils.getString(data, EVENT_TYPE_KEY);
        String contentType = JsonUtils.getString(data, CONTENT_TYPE_KEY);
        String description = JsonUtils.getString(data, DESCRIPTION_KEY);
        String contentId = JsonUtils.getString(data, CONTENT_ID_KEY);

        String adType = JsonUtils.getString(data, AD_TYPE_KEY);
        String adPlacement = JsonUtils.getString(data, AD_PLACEMENT_KEY);

        String eventName = JsonUtils.getString(data, NAME_KEY);
        String price = JsonUtils.getString(data, PRICE_KEY);
        String currency = JsonUtils.getString(data, CURRENCY_KEY);

        Tracker.Event event;

        // Only a positive id picks the numeric constructor: an id of 12 builds Event(12) and
        // ignores eventType, while 0, a negative id or a missing key builds Event(eventType).
        if (baseEventId > 0) {
            event = new Tracker.Event(baseEventId);
        } else {
            event = new Tracker.Event(eventType);
        }
        // TextUtils.isEmpty is true for both null and "", so each optional field is set only when
        // it has text.
        if (!TextUtils.isEmpty(contentType)) {
            event.setContentType(contentType);
        }
        if (!TextUtils.isEmpty(description)) {
            event.setDescription(description);
        }
        if (!TextUtils.isEmpty(contentId)) {
            event.setContentId(contentId);
        }
        if (!TextUtils.isEmpty(adType)) {
            event.setAdType(adType);
        }
        if (!TextUtils.isEmpty(adPlacement)) {
            event.setAdPlacement(adPlacement);
        }
        if (!TextUtils.isEmpty(eventName)) {
            event.setName(eventName);
        }
        if (!TextUtils.isEmpty(currency)) {
            event.setCurrency(currency);
        }
        if (!TextUtils.isEmpty(price)) {
            // A price of "4.50" is set as 4.5; text that Double.parseDouble rejects is logged, and
            // the event is still sent without a price.
            try {
                event.setPrice(Double.parseDouble(price));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Tracker.sendEvent(event);

        callback.onResult(JsonUtils.makeResponse(true, handlerName).toString());
    }

}
