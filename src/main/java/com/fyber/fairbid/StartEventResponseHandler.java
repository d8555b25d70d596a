/*
 * Handles the server response to the start event. process turns the body into a JSON object;
 * handleResponse then looks for init_timestamp, stores it on the shared TimeMarker and asks the
 * queuing sender for its next event. A missing timestamp, or an error reply through handleError,
 * reports an SDK start failure to the AnalyticsManager singleton and logs the server's JSON.
 */
package com.fyber.fairbid;

import com.fyber.fairbid.internal.Logger;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class StartEventResponseHandler extends AbstractResponseHandler {

    public final TimeMarker dataHolder;
    public final QueuingEventSender queuingEventSender;

    public StartEventResponseHandler(
            TimeMarker dataHolder,
            QueuingEventSender queuingEventSender
    ) {
        this.dataHolder = dataHolder;
        this.queuingEventSender = queuingEventSender;
    }

    @Override
    public boolean handleResponse(int statusCode, Object response) {
        try {
            JSONObject j = (JSONObject) response;

            if (j != null) {
                // -1 marks an absent key, so a real timestamp of -1 would be treated as missing.
                // Example: {"init_timestamp": 1700} stores 1700 and returns true, while {} falls
                // through and returns false.
                long timestamp = j.optLong("init_timestamp", -1);

                if (timestamp != -1) {
                    Logger.debug("[StartEventResponseHandler] - The start event got a valid timestamp from the server -> " + timestamp);

                    dataHolder.timestamp = timestamp;
                    queuingEventSender.sendNext();

                    return true;
                }
            }
            Logger.debug("[StartEventResponseHandler] - The start event didn't get a valid timestamp from the server -> \n" + (j == null ? null : j.toString(2)));
            // Integer.MIN_VALUE is passed as the code because this failure has no HTTP status of
            // its own.
            AnalyticsManager.getInstance().reportSdkStartFailure(Integer.MIN_VALUE, "Missing \"init_timestamp\" key on the response");

            return false;
        } catch (Throwable throwable) {
            // Any exception leaves the method unchanged through rethrow, including a
            // ClassCastException for a non-JSON response or the checked JSONException from
            // toString.
            throw rethrow(throwable);
        }
    }

    @Override
    public Object process(int statusCode, InputStream inputStream) throws IOException, JSONException {
        String s = InputStreamUtils.convertToString(inputStream);

        // An empty body parses as an empty object, so handleResponse receives a non-null object
        // and reports the missing timestamp.
        return new JSONObject(s.length() > 0 ? s : "{}");
    }

    @Override
    public void handleError(int statusCode, Object response, String message) {
        JSONObject res = (JSONObject) response;

        AnalyticsManager.getInstance().reportSdkStartFailure(statusCode, message);
        String errorMessage = "[StartEventResponseHandler] Error (status code: " + statusCode + ") while sending event 2000:\n" +
                "Error message: " + message;

        try {
            errorMessage += "\nError feedback from server:\n" + (res == null ? null : res.toString(2));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Logger.error(errorMessage);
    }

    // rethrows checked exceptions without wrapping them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
