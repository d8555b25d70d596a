/*
 * Empties ApiClient.pendingRequests once a token refresh finishes. On failure, while
 * tokenRefreshed is false, each queued request is resent if it has fewer than three retries (its
 * count is raised) and is removed either way. On success each queued request is resent once and
 * removed.
 */
package app.auth.network;

import java.util.Iterator;

import app.core.net.request.callback.Callback;

/**
 * 请求轮询器
 */
public class RequestDrainer implements Callback {
    public final ApiClient apiClient;

    public RequestDrainer(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    @Override
    public void onFailure(String message) {
        //做轮询处理
        if( !this.apiClient.tokenRefreshed ) {
            // Loops until the list is empty because each iterator sees a snapshot, so requests
            // added meanwhile are handled on the next pass.
            while( this.apiClient.pendingRequests.size() > 0 ) {
                Iterator<HttpRequest> iterator = this.apiClient.pendingRequests.iterator();
                while( iterator.hasNext() ) {
                    HttpRequest request = iterator.next();
                    // Example: a request at count 2 is resent with count 3; at count 3 it is only
                    // removed.
                    if( request.retryCount < 3 ) {
                        request.retryCount++;
                        this.apiClient.dispatchRequest(request);
                    }
                    this.apiClient.pendingRequests.remove(request);

                }

            }

        }
    }

    @Override
    public void onSuccess(Object data) {
        // Setting tokenRefreshed makes later failures stop resending; each queued request is still sent
        // once more.
        this.apiClient.tokenRefreshed = true;
        //做轮询处理
        while( this.apiClient.pendingRequests.size() > 0 ) {
            Iterator<HttpRequest> iterator = this.apiClient.pendingRequests.iterator();
            while( iterator.hasNext() ) {
                HttpRequest request = iterator.next();
                this.apiClient.dispatchRequest(request);
                this.apiClient.pendingRequests.remove(request);
            }

        }
    }
}
