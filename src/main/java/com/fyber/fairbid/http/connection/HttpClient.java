package com.fyber.fairbid.http.connection;

import android.text.TextUtils;

import com.fyber.fairbid.http.FairBidHttpUtils;
import com.fyber.fairbid.http.interceptor.NoOpRequestInterceptor;
import com.fyber.fairbid.http.interceptor.RequestInterceptor;
import com.fyber.fairbid.http.requests.DefaultPostBodyProvider;
import com.fyber.fairbid.http.requests.PostBodyProvider;
import com.fyber.fairbid.http.requests.UserAgentProvider;
import com.fyber.fairbid.http.responses.ResponseHandler;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.internal.Utils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A builder class to initialize the {@link HttpConnection}
 */
public class HttpClient {

    public static final PostBodyProvider defaultBodyProvider = new DefaultPostBodyProvider();
    public static final Map<String, String> defaultParams = Collections.emptyMap();
    public static final Map<String, String> defaultHeaders = Collections.emptyMap();

    /**
     * This is static, so it applies to every builder in the process. build() calls it without a
     * null check.
     */
    public static RequestInterceptor requestInterceptor = new NoOpRequestInterceptor();

    /**
     * @return the {@link PostBodyProvider} that will be used as a default.
     */
    public static PostBodyProvider getDefaultBodyProvider() {
        return defaultBodyProvider;
    }

    /**
     * @return the {@link Map} containing the request parameters that will be used as a default.
     */
    public static Map getDefaultParams() {
        return defaultParams;
    }

    /**
     * @return the {@link Map} containing the request headers that will be used as a default.
     */
    public static Map getDefaultHeaders() {
        return defaultHeaders;
    }

    /**
     * @return a new builder for the HTTP connection
     */
    public static <V> HttpConnectionBuilder<V> createHttpConnectionBuilder(String url) {
        return new HttpConnectionBuilder<>(url);
    }

    /**
     * Registers a {@link RequestInterceptor} in the {@link HttpClient}. This allows the ability to
     * manipulate the request URL before it's triggered
     *
     * @param requestInterceptor the interceptor
     */
    public static void setRequestInterceptor(RequestInterceptor requestInterceptor) {
        // Null is rejected because build() dereferences the interceptor unconditionally.
        if (requestInterceptor == null) {
            throw new IllegalArgumentException("Interceptor cannot be null");
        }
        HttpClient.requestInterceptor = requestInterceptor;
    }

    public static final class HttpConnectionBuilder<V> {

        public final String url;
        /**
         * The defaults are shared static instances. build() copies params before changing them,
         * but headers are only read.
         */
        public PostBodyProvider bodyProvider = getDefaultBodyProvider();
        public String contentType = "text/plain; charset=UTF-8";
        public String protocol = "https";
        public Map<String, String> params = getDefaultParams();
        public boolean includeSignature = false;
        public Map<String, String> headers = getDefaultHeaders();
        public ResponseHandler<V> responseHandler;
        public UserAgentProvider userAgentProvider;

        public HttpConnectionBuilder(String url) {
            this.url = url;
        }

        /**
         * Specifies the {@link UserAgentProvider}, which will supply the "User-Agent" this request should carry.
         */
        public HttpConnectionBuilder<V> withUserAgentProvider(UserAgentProvider userAgentProvider) {
            this.userAgentProvider = userAgentProvider;
            return this;
        }

        /**
         * Adds a signature of the URL and the request parameters to the request as the "extras" parameter.
         */
        public HttpConnectionBuilder<V> includeSignature() {
            includeSignature = true;
            return this;
        }

        /**
         * Sets the headers for request. The headers will be added to every request type (GET and POST).
         */
        public HttpConnectionBuilder<V> withHeaders(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        /**
         * Registers an instance of a {@link PostBodyProvider} that will generate the content that
         * will be included in the body of the executed request.
         *
         * @return {@link com.fyber.fairbid.http.connection.HttpClient.HttpConnectionBuilder}
         */
        public HttpConnectionBuilder<V> withPostBodyProvider(PostBodyProvider bodyProvider) {
            // The provider must be non-null. The content type is taken from the provider at
            // registration time.
            this.bodyProvider = bodyProvider;
            this.contentType = bodyProvider.getContentType();
            return this;
        }

        /**
         * Registers a {@link Map} which includes all request parameters of GET/POST.
         *
         * @return {@link com.fyber.fairbid.http.connection.HttpClient.HttpConnectionBuilder}
         */
        public HttpConnectionBuilder<V> withRequestParams(Map<String, String> params) {
            this.params = params;
            return this;
        }

        /**
         * Registers a {@link ResponseHandler} with the builder so the connection may use it to process
         * the response content
         *
         * @return {@link com.fyber.fairbid.http.connection.HttpClient.HttpConnectionBuilder}
         */
        public HttpConnectionBuilder<V> withResponseHandler(ResponseHandler<V> responseHandler) {
            this.responseHandler = responseHandler;
            return this;
        }

        /**
         * Builds and prepares the {@link HttpConnection} to be triggered
         *
         * @return {@link HttpConnection}
         */
        public HttpConnection<V> build() {
            // Copy so that adding "extras" never touches the caller's map or the shared default,
            // which is an immutable empty map where put would throw.
            Map<String, String> params = new HashMap<>(this.params);
            if (includeSignature) {
                // The signature covers the URL plus the caller's params only, so "extras" is never
                // part of its own input.
                params.put("extras", Utils.generateSignature(url + "?" + this.params));
            }
            String body = bodyProvider.getContent();
            // The method is set only by the body: a null or empty body means GET, anything else
            // means POST. HttpConnection.writeBody applies the same rule.
            String method = !TextUtils.isEmpty(body)
                    ? "POST" : "GET";

            // The interceptor sees the final params, including "extras", and the URL it returns
            // replaces the builder's URL for everything below.
            final String interceptedUrl = requestInterceptor.interceptUrl(
                    method, url, headers, params, body);

            switch (method) {
                case "GET":
                    Logger.debug("HttpClient - HTTP " + String.format("%s %s?%s", method, interceptedUrl, params));
                    break;
                case "POST":
                    Logger.debug("HttpClient - HTTP " + String.format("%s %s\n%s\n%s", method, interceptedUrl, params, body));
                    break;
                default:
                    Logger.debug("HttpClient - Unsupported method - " + method);
                    break;
            }

            URL targetUrl;
            try {
                targetUrl = FairBidHttpUtils.urlBuilder(interceptedUrl, params, protocol);
            } catch (MalformedURLException e) {
                // A malformed URL does not throw. The connection gets a null URL, and its call()
                // builds a response without making any request.
                return new HttpConnection<V>(new HttpConnection.Builder<V>(null));
            }

            Logger.automation("HttpClient - " + method + ": " + targetUrl.toString());

            HttpConnection.Builder<V> connectionBuilder = new HttpConnection.Builder<V>(targetUrl);
            PostBodyProvider bodyProvider = this.bodyProvider;
            connectionBuilder.body = bodyProvider.getContent();
            connectionBuilder.contentType = bodyProvider.getContentType();
            connectionBuilder.contentType = contentType;

            if (!TextUtils.isEmpty("Accept-Encoding")) {
                connectionBuilder.headers.put("Accept-Encoding", "gzip");
            }
            // Caller headers go in after the gzip default, so a caller-supplied Accept-Encoding
            // replaces it.
            connectionBuilder.headers.putAll(headers);
            // Every connection built here reads cookies from, and writes them to, the shared
            // WebView CookieManager.
            connectionBuilder.cookiesEnabled = true;

            if (responseHandler != null) {
                connectionBuilder.responseHandler = responseHandler;
            }
            if (userAgentProvider != null) {
                connectionBuilder.userAgentProvider = this.userAgentProvider;
            }

            // Add mockadnetwork response header if found in system properties
            String value = System.getProperty("fairbid.exchange.testEnvironmentConfiguration.response");
            if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty("mockadnetworkresponseid")) {
                connectionBuilder.headers.put("mockadnetworkresponseid", value);
            }
            return new HttpConnection<V>(connectionBuilder);
        }
    }

}
