package app.auth.network;

public class DataCallbackRunnable implements Runnable {
    public final String data;
    public final HttpRequest request;

    public DataCallbackRunnable(ApiClient httpClient, HttpRequest request, String str) {
        this.request = request;
        this.data = str;
    }

    @Override
    public void run() {
        // Always reports the body as an error, whatever its content.
        request.listener.onFailure(data);
    }
}
