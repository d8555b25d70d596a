/*
 * Turns an analytics event's attribute map into JSON and posts it over HTTP as a one-element
 * events array, with the event's numeric id sent as a request header. sendEvents converts the data
 * through toJsonObject and toJsonValue, which recurse into nested maps and collections. It then
 * hands the result to postEvents, which wraps it, builds the connection and runs it on the
 * executor held in config.
 */
package com.fyber.fairbid;

import com.fyber.fairbid.http.connection.HttpClient;
import com.fyber.fairbid.http.requests.JsonPostBodyProvider;
import com.fyber.fairbid.http.responses.ResponseHandler;
import com.fyber.fairbid.internal.Logger;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EventSender {
    public final ExecutorHolder config;

    public EventSender(ExecutorHolder config) {
        this.config = config;
    }

    public <T> void sendEvents(final AnalyticsEvent analyticsEvent, final ResponseHandler<T> responseHandler) {
        try {
            final JSONObject jsonData = toJsonObject(analyticsEvent.getData());
            // The id header carries header.id as a decimal string, so an id of 42 is sent as "42".
            postEvents(jsonData, responseHandler, Collections.singletonMap("X-FairBid-EventId", Integer.toString(analyticsEvent.header.id)));
        } catch (JSONException e) {
            // Conversion failed, so the event is dropped and postEvents is never called.
            Logger.warn("Sending events failed on attaching data: " + e.getMessage());
        }
    }

    public final JSONObject toJsonObject(Map<String, ?> attributes) throws JSONException {
        final JSONObject result = new JSONObject();
        for (Map.Entry<String, ?> entry : attributes.entrySet()) {
            Object entryValue = toJsonValue(entry.getValue());
            result.put(entry.getKey(), entryValue);
        }
        return result;
    }


    /**
     * Converts recursively: null becomes JSONObject.NULL, a map becomes a JSONObject, and a
     * collection becomes a JSONArray element by element. Anything else is returned unchanged, so a
     * list [1, null] becomes the array [1,null].
     */
    public final Object toJsonValue(Object value) throws JSONException {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof Map) {
            Map<String, ?> map = (Map<String, ?>) value;
            return toJsonObject(map);
        }
        if (value instanceof Collection) {
            Collection<?> valueAsCollection = (Collection<?>) value;
            final JSONArray array = new JSONArray();
            for (Object element : valueAsCollection) {
                array.put(toJsonValue(element));
            }
            return array;
        }
        return value;
    }


    public final <T> void postEvents(JSONObject jsonObject, ResponseHandler<T> responseHandler, Map<String, String> headers) {
        final JSONObject eventsRequest = new JSONObject();
        final JSONArray eventsArray = new JSONArray();
        eventsArray.put(jsonObject);
        try {
            eventsRequest.put("events", eventsArray);
        } catch (JSONException e) {
            Logger.warn("Sending events failed: " + e.getMessage());
        }


        ExecutorHolder context = config;
        // Throws NullPointerException before any request is built if no executor holder was
        // supplied.
        Objects.requireNonNull(context);
        HttpClient.createHttpConnectionBuilder("https://events.example/event")
                .withPostBodyProvider(new JsonPostBodyProvider(eventsRequest))
                .withHeaders(headers)
                .withResponseHandler(responseHandler)
                .build()
                .trigger(context.executor);
    }
}
