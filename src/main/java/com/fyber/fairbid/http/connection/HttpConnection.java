/*
 * Runs one HTTP request as a Callable and turns its outcome into an HttpResponse. The constructor
 * copies settings out of a mutable Builder, and call() does the work in order: open the
 * connection, apply timeouts, User-Agent, Content-Type, the header map and stored cookies, write
 * any body, read the response headers, store returned cookies, pass the body stream to the
 * handler, then report to the handler through onSuccess or onError. trigger runs call() on an
 * executor. The connection field is shared state that call() assigns, and writeBody,
 * applyRequestHeaders and getResponseStream all read it, so those helpers only work while call()
 * has a connection open.
 */
package com.fyber.fairbid.http.connection;

import android.text.TextUtils;
import android.webkit.CookieManager;

import com.fyber.fairbid.http.requests.UserAgentProvider;
import com.fyber.fairbid.http.responses.HttpResponse;
import com.fyber.fairbid.http.responses.ResponseHandler;
import com.fyber.fairbid.internal.Logger;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.zip.GZIPInputStream;

/**
 * The call for the request itself.
 * <p>
 * Normally this class will be initialized through the {@link HttpClient}
 *
 * @param <V> the type of the response handler
 */
public final class HttpConnection<V> implements Callable<HttpResponse<V>> {

    /**
     * Null when the URL could not be built, in which case call() returns an empty response without
     * touching the network.
     */
    public final URL url;

    public final Map<String, String> headers;
    public final ResponseHandler<V> responseHandler;
    public final String body;
    public final String contentType;
    public final boolean cookiesEnabled;
    public final UserAgentProvider userAgentProvider;

    /**
     * Assigned anew on each call() and disconnected in its finally block.
     */
    public HttpURLConnection connection;

    /**
     * The headers map is the builder's own map, not a copy, so later changes to the builder's map
     * show up here.
     */
    public HttpConnection(Builder<V> builder) {
        url = Builder.getUrl(builder);
        body = Builder.getBody(builder);
        contentType = Builder.getContentType(builder);
        headers = Builder.getHeaders(builder);
        responseHandler = Builder.getResponseHandler(builder);
        cookiesEnabled = Builder.isCookiesEnabled(builder);
        userAgentProvider = Builder.getUserAgentProvider(builder);
    }

    /**
     * Utility method to get the response stream of the connection. Uses gzip if the server offers it.
     */
    public final InputStream getResponseStream(Map<String, List<String>> httpHeaders) throws IOException {
        InputStream inputStream;
        // Codes of 400 and above are read from the error stream; a 404, for example, takes the
        // getErrorStream branch.
        if (connection.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {
            inputStream = connection.getErrorStream();
        } else {
            inputStream = connection.getInputStream();
        }

        List<String> contentEncodingValues = httpHeaders.get("Content-Encoding");
        if (contentEncodingValues == null) {
            contentEncodingValues = Collections.emptyList();
        }

        // Decompression happens only when one element of the Content-Encoding list equals exactly
        // "gzip".
        if (contentEncodingValues.contains("gzip")) {
            inputStream = new GZIPInputStream(inputStream);
        }
        return inputStream;
    }

    public final void writeBody() throws IOException {
        // A null or empty body skips this block, so the request keeps the default GET method.
        if (!TextUtils.isEmpty(body)) {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            byte[] bodyBytes = body.getBytes("UTF-8");
            // The fixed length is the UTF-8 byte count, not the character count: a body of "é" is
            // one character but two bytes, so the length is 2. The writer below also encodes as
            // UTF-8, so the two counts agree.
            connection.setFixedLengthStreamingMode(bodyBytes.length);
            OutputStream outputStream = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
            try {
                writer.write(body);
            } finally {
                // Closing the writer flushes its buffered characters before the underlying stream
                // is closed.
                writer.close();
                outputStream.close();
            }
        }
    }

    /**
     * @return a {@link Future} for the pending response
     */
    public Future<HttpResponse<V>> trigger(ExecutorService executor) {
        // Any exception thrown by call() surfaces from the Future's get().
        return executor.submit(this);
    }

    /**
     * Steps that make up the actual trigger call of the request.
     *
     * @return an {@link HttpResponse} instance
     */
    @Override
    public HttpResponse<V> call() throws IOException {
        HttpResponse<V> result;
        HttpResponse.Builder<V> responseBuilder = new HttpResponse.Builder<>();
        InputStream inputStream = null;

        if (url == null) {
            result = responseBuilder.build();
        } else {
            try {
                connection = (HttpURLConnection) url.openConnection();
                // 60000 ms, used for both the connect and the read timeout.
                int timeout = 60 * 1000;
                connection.setConnectTimeout(timeout);
                connection.setReadTimeout(timeout);

                if (userAgentProvider != null) {
                    String userAgent = userAgentProvider.get();
                    if (!TextUtils.isEmpty(userAgent)) {
                        connection.setRequestProperty("User-Agent", userAgent);
                    }
                }

                if (!TextUtils.isEmpty(contentType)) {
                    connection.setRequestProperty("Content-Type", contentType);
                }

                // Headers are added with addRequestProperty, so a "Content-Type" entry in the map
                // adds a second value instead of replacing the one set above.
                applyRequestHeaders();

                URL url = this.url;
                if (cookiesEnabled) {
                    // Cookies are looked up by host alone, while storeCookies saves them under the
                    // full URL string.
                    String cookies = CookieManager.getInstance().getCookie(url.getHost());
                    if (!TextUtils.isEmpty(cookies)) {
                        connection.addRequestProperty("Cookie", cookies);
                    }
                }

                // Must come before getHeaderFields, because reading headers sends the request, and
                // after that the output can no longer be configured or written.
                writeBody();

                Map<String, List<String>> httpHeaders = connection.getHeaderFields();

                // Cookies are stored before the handler runs, even when the response is an error.
                storeCookies(url, httpHeaders);

                int responseCode = connection.getResponseCode();
                responseBuilder = responseBuilder
                        .setResponseCode(responseCode)
                        .setHeaders(httpHeaders);

                // With no handler, the body stream is never opened and the response carries no
                // content.
                if (responseHandler != null) {
                    inputStream = getResponseStream(httpHeaders);

                    V responseContent = responseHandler.process(responseCode, inputStream);
                    responseBuilder = responseBuilder.setContent(responseContent);
                }
                result = responseBuilder.build();
            } catch (Exception exception) {
                Logger.error("HttpConnection - There was an error with the connection - "
                        + exception.getMessage(), exception);
                // With a connection, only the error text is added, and any response code already
                // set is kept; if opening the connection failed, the result becomes 500 with
                // "Unknown error".
                if (connection != null) {
                    responseBuilder = responseBuilder.setErrorString(exception.getMessage());
                } else {
                    responseBuilder = responseBuilder
                            .setResponseCode(500)
                            .setErrorString("Unknown error");
                }
                result = responseBuilder.build();
            } finally {
                if (inputStream != null) {
                    // An IOException from close() here escapes call(), which is why call()
                    // declares IOException.
                    inputStream.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        if (responseHandler != null) {
            // Success means a code from 200 through 299 with no error text: 204 goes to onSuccess,
            // while 302, or a 200 whose processing threw, goes to onError.
            boolean isSuccess = result.getResponseCode() >= HttpURLConnection.HTTP_OK &&
                    result.getResponseCode() < HttpURLConnection.HTTP_MULT_CHOICE &&
                    TextUtils.isEmpty(result.getErrorMessage());

            if (isSuccess) {
                responseHandler.onSuccess(
                        result.getResponseCode(),
                        result.getHeaders(),
                        result.getContent());
            } else {
                responseHandler.onError(
                        result.getResponseCode(),
                        result.getHeaders(),
                        result.getContent(),
                        result.getErrorMessage());
            }
        }

        return result;
    }

    public final void applyRequestHeaders() {
        // Null header values are sent as empty strings instead of being skipped.
        for (Map.Entry<String, String> headerEntry : headers.entrySet()) {
            String value = headerEntry.getValue();
            if(value == null) {
                value = "";
            }
            connection.addRequestProperty(headerEntry.getKey(), value);
        }
    }

    public final void storeCookies(URL url, Map<String, List<String>> headers) {
        if (cookiesEnabled) {
            List<String> rawCookies = new ArrayList<>();
            // Values from both Set-Cookie and Set-Cookie2 are gathered, each stored under the full
            // URL, and then flush() writes them to persistent storage.
            List<String> setCookieHeaders = headers.get("Set-Cookie");
            if (setCookieHeaders == null) {
                setCookieHeaders = Collections.emptyList();
            }
            rawCookies.addAll(setCookieHeaders);
            List<String> setCookie2Headers = headers.get("Set-Cookie2");
            if (setCookie2Headers == null) {
                setCookie2Headers = Collections.emptyList();
            }
            rawCookies.addAll(setCookie2Headers);
            CookieManager cookieManager = CookieManager.getInstance();
            for (String rawCookie : rawCookies) {
                cookieManager.setCookie(url.toString(), rawCookie);
            }
            cookieManager.flush();
        }
    }

    /**
     * A builder class for the connection
     *
     * @param <T> the type of the response handler
     */
    public static final class Builder<T> {

        /**
         * Null is accepted and makes the resulting connection skip the network entirely.
         */
        public final URL url;
        /**
         * Starts as a fresh HashMap so callers can put entries into it directly.
         */
        public Map<String, String> headers = new HashMap<>();
        public String body;
        public String contentType;
        public ResponseHandler<T> responseHandler;
        /**
         * Off unless the caller enables it, in which case cookies are both sent and stored.
         */
        public boolean cookiesEnabled = false;
        public UserAgentProvider userAgentProvider;

        public Builder(URL url) {
            this.url = url;
        }

        /**
         * These static getters are what the HttpConnection constructor reads; they take raw
         * Builder types, so the type parameter goes unchecked.
         */
        public static URL getUrl(Builder builder) {
            return builder.url;
        }

        public static String getBody(Builder builder) {
            return builder.body;
        }

        public static String getContentType(Builder builder) {
            return builder.contentType;
        }

        public static Map getHeaders(Builder builder) {
            return builder.headers;
        }

        public static ResponseHandler getResponseHandler(Builder builder) {
            return builder.responseHandler;
        }

        public static boolean isCookiesEnabled(Builder builder) {
            return builder.cookiesEnabled;
        }

        public static UserAgentProvider getUserAgentProvider(Builder builder) {
            return builder.userAgentProvider;
        }

    }

}
