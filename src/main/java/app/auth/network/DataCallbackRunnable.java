/*
 * Delivers a response body as a failure to the request's own listener when run; the ApiClient
 * argument is not kept.
 */
package app.auth.network;

public class DataCallbackRunnable implements Runnable {
    public final String data;
    public final HttpRequest request;

    public DataCallbackRunnable(ApiClient httpClient, HttpRequest request, String data) {
        this.request = request;
        this.data = data;
    }

    @Override
    public void run() {
        request.listener.onFailure(data);
    }
}
