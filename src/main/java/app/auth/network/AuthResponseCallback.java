/*
 * Turns an authorization reply into stored login data. A 200 reply with a decodable token saves
 * the token object, with its expiration and user id, under "register_data". A subclass hook then
 * reloads that record, and any Kochava attribution is forwarded. A 200 reply without a usable
 * token clears that key and reports an error, and any other status only reports an error.
 * Subclasses supply the three hooks, and clearLoading runs last on every path.
 */
package app.auth.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.kochava.base.Tracker;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import app.auth.network.callback.ResultCallback;
import app.auth.util.AuthLog;
import common.util.JsonUtils;
import okhttp3.Call;

public abstract class AuthResponseCallback extends JsonCallback {
    public final Context context;
    public final ResultCallback listener;

    public abstract void clearLoading();

    public abstract void loadStoredData();

    public abstract void onReferrer(String attribution);

    public AuthResponseCallback(String userId, Context context, ResultCallback resultCallback) {
        super(userId);
        this.context = context;
        this.listener = resultCallback;
    }

    @Override
    public void onResult(String data, int code) {
        if (code == 200) {
            boolean stored = false;
            try {
                JSONObject tokenData = new JSONObject(data).getJSONObject("data");
                String accessToken = tokenData.getString("access_token");
                if (!TextUtils.isEmpty(accessToken)) {
                    // Expiration is read from the token's payload segment
                    String substring = accessToken.substring(accessToken.indexOf(".") + 1);
                    // For a token "h.p.s" the previous step left "p.s" and this keeps "p". A token
                    // with fewer than two dots throws here, so the catch clears the stored data
                    // and an error is reported.
                    substring = substring.substring(0, substring.indexOf("."));
                    // The segment is decoded as URL-safe Base64 without line wrapping into UTF-8
                    // JSON, whose "exp" field becomes the stored "expiration".
                    substring = new String(Base64.decode(substring, Base64.NO_WRAP | Base64.URL_SAFE), StandardCharsets.UTF_8);
                    substring = new JSONObject(substring).getString("exp");
                    tokenData.put("expiration", substring);
                    tokenData.put("user_id", userId);
                    Context context = this.context;
                    String userInfo = tokenData.toString();
                    if (context != null) {
                        JsonUtils.setParam(context, "register_data", userInfo);
                    }
                    // Runs after the write so the subclass reloads the record just saved.
                    loadStoredData();
                    substring = Tracker.getAttribution();
                    if (!TextUtils.isEmpty(substring)) {
                        onReferrer(substring);
                    }
                    stored = true;
                } else {
                    JsonUtils.setParam(context, "register_data", "");
                }
            } catch (Exception e) {
                JsonUtils.setParam(context, "register_data", "");
            }

            try {
                // Runs on every 200 reply, whether or not a token was stored; the Throwable catch
                // also covers the Kochava classes being absent at runtime.
                Tracker.setIdentityLink(new Tracker.IdentityLink()
                        .add("user_id", this.userId));
            } catch (Throwable th) {
                AuthLog.error("Error", "kochava  NoClassDefFoundError setKochavaIdentityLink");
            }

            // A reply without a readable token is reported as an error, like any other failed reply.
            if (stored) {
                // Success goes through postToMain, while the error branches below call the
                // listener directly on the current thread.
                postToMain(new Runnable() {
                    public void run() {
                        if (listener != null) {
                            listener.onSuccess(userId, true);
                        }
                    }
                });
            } else if (listener != null) {
                listener.onError(data);
            }
        } else if (listener != null) {
            listener.onError(data);
        }

        // Reached on every reply path, after the listener is called or the success task is posted.
        clearLoading();
    }

    @Override
    public void onFailure(Call call, final IOException e) {
        postToMain(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onError(e.getMessage());
                }
                clearLoading();
            }
        });
    }
}
