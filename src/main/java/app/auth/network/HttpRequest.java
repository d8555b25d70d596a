/*
 * Describes one request for ApiClient.dispatchRequest: method, URL, body text, optional GET path
 * segments, extra headers and result listener. The retry counter is raised by RequestDrainer,
 * which drops the request after three resends.
 */
package app.auth.network;

import java.util.ArrayList;
import java.util.Map;

import app.core.net.request.callback.Callback;

public class HttpRequest {
    public ArrayList<String> pathSegments;
    public String body;
    public Map<String, String> headers;
    public int retryCount;
    public Callback<String> listener;
    public String method;
    public String path;

    public HttpRequest(String method, String path, String body, Callback<String> callback) {
        this.pathSegments = null;
        this.retryCount = 0;
        this.headers = null;
        this.method = method;
        this.path = path;
        this.body = body;
        this.listener = callback;
    }

    public HttpRequest(String method, String path, String body, ArrayList<String> pathSegments, Map<String, String> headers, Callback<String> callback) {
        // Null pathSegments or headers mean there are none.
        this.pathSegments = null;
        this.retryCount = 0;
        this.headers = null;
        this.method = method;
        this.path = path;
        this.body = body;
        this.pathSegments = pathSegments;
        this.headers = headers;
        this.listener = callback;
    }
}
