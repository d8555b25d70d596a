/*
 * Builds a JSON object seeded with the current user id. A shared date format, fixed to UTC, is
 * available for formatting dates.
 */
package com.fyber.fairbid;

import com.fyber.fairbid.user.UserInfo;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserInfoJson {

    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    public JSONObject data;

    static {
        // Applied once when the class loads, so every use of the format prints UTC times.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public UserInfoJson() {
        data = new JSONObject();

        try {
            // If put throws, the exception is swallowed and data stays empty.
            data.put("user_id", UserInfo.getUserId());
        } catch (JSONException ignored) {
        }
    }

}
