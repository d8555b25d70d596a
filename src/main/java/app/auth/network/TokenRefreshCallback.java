/*
 * Routes API replies by status. PATCH replies and non-403 replies are posted to the main thread,
 * where only a 200 counts as success. A 403 whose message is "TokenExpired" joins the ApiClient's
 * pendingRequests queue. The first such request starts a token refresh with a RequestDrainer, and
 * later ones are re-dispatched at once if tokenRefreshed is already set. Any other 403 is handed
 * to the client's main handler as a failure.
 */
package app.auth.network;

import android.os.Handler;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import app.auth.util.AuthLog;
import common.util.JsonUtils;
import okhttp3.Call;

public abstract class TokenRefreshCallback extends JsonCallback {
    public final HttpRequest request;

    public TokenRefreshCallback(HttpRequest request, String userId) {
        super(userId);
        this.request = request;
    }

    /**
     * Client that issued the request; it queues requests while the token is refreshed.
     */
    protected abstract ApiClient apiClient();

    @Override
    public void onResult(final String data, final int code) {
        // PATCH requests never enter the refresh path, even on a 403.
        if ("PATCH".equalsIgnoreCase(request.method) || code != 403) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (code == 200) {
                        request.listener.onSuccess(data);
                    } else if (code == 403) {
                        request.listener.onFailure(data);
                        AuthLog.error(data);
                    } else {
                        request.listener.onFailure(data);
                    }
                }
            });
        } else {
            HttpRequest req = request;
            ApiClient client = apiClient();
            // Locking the client serializes changes to the queue and flag across callbacks that
            // answer at the same time.
            synchronized (client) {
                JSONObject object;
                try {
                    object = new JSONObject(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                    object = null;
                }
                if ("TokenExpired".equals(JsonUtils.getString(object, "message"))) {
                    if (client.pendingRequests.size() == 0) {
                        // First expired request starts the refresh and waits in the queue
                        client.pendingRequests.add(req);
                        AuthLog.debug("callBackCheckRefreshToken: refreshToken start.");
                        // Cleared so that expired requests arriving during the refresh stay queued
                        // instead of being dispatched.
                        client.tokenRefreshed = false;
                        client.updateAccessToken(AuthManager.Holder.INSTANCE.client.userEndpoint, new RequestDrainer(client));
                    } else {
                        AuthLog.debug("callBackCheckRefreshToken: refreshToken is updating.");
                        client.pendingRequests.add(req);
                        if (client.tokenRefreshed) {
                            // Drains the whole queue, including the request just added, by sending
                            // each one again and removing it.
                            while (client.pendingRequests.size() > 0) {
                                for (HttpRequest pending : client.pendingRequests) {
                                    client.dispatchRequest(pending);
                                    client.pendingRequests.remove(pending);
                                }
                            }
                        }
                    }
                } else if (req.listener != null) {
                    DataCallbackRunnable runnable = new DataCallbackRunnable(client, req, data);
                    Handler handler = client.mainHandler;
                    // With no main handler, this reply reaches no listener.
                    if (handler != null) {
                        handler.post(runnable);
                    }
                }
            }
        }
    }

    @Override
    public void onFailure(Call call, final IOException e) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                AuthLog.error(String.valueOf(e.getMessage()));
                // Only the exception message reaches the listener, after it is logged.
                request.listener.onFailure(e.getMessage());
            }
        });
    }
}
