/*
 * Adapts an OkHttp Callback so that the outcome of a request reaches a WebView bridge callback.
 * Each callback gathers what it needs and then posts its reply to the main looper, where owner
 * builds either an error reply or a success reply carrying the body in Base64. For a non-empty
 * body, the response headers and the cookies held in the shared cookie jar for the request's
 * scheme and host are merged into one JSON header object attached to the reply.
 */
package app.webbridge.request;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;

import java.io.IOException;
import java.net.URI;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import common.util.JsonUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.ResponseBody;

import app.bridge.StringUtil;
import app.bridge.handler.action.JsBridgeApi;
import app.bridge.net.HttpClientProvider;
import app.webbridge.message.BridgeMessage;

import wendu.webviewjavascriptbridge.WVJBWebView;

/**
 * OkHttp Response Callback 를 WebBridge 콜백으로 변경
 */
public abstract class WebCallbackHandler implements Callback {

    /**
     * Set once by the constructor and read only inside the posted runnables; message.handlerName
     * tags every reply.
     */
    private JsBridgeApi owner;
    private WVJBWebView.WVJBResponseCallback callback;
    private BridgeMessage message;

    protected WebCallbackHandler(JsBridgeApi owner, WVJBWebView.WVJBResponseCallback callback, BridgeMessage message) {
        this.owner = owner;
        this.callback = callback;
        this.message = message;
    }

    /**
     * Returns the request URL, or a decoded fallback string if reading it throws.
     */
    public String getRequestUrl(Call call) {
        try {
            return call.request().url().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return StringUtil.decode("");
    }

    @Override
    public void onFailure(Call call, final IOException e) {
        getRequestUrl(call);
        // 에러 응답 전달
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Posting keeps respondError and the bridge callback on the main thread.
                owner.respondError(callback, e, message.handlerName);
            }
        });
    }

    @Override
    public void onResponse(Call call, final Response response) {
        final int httpStatusCode = response.code();
        byte[] byteArray = null;
        // The body is read before posting, and body.bytes() consumes it; a read error leaves the
        // bytes null, which the runnable answers as an error.
        try {
            ResponseBody body = response.body();
            byteArray = body != null ? body.bytes() : null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        final byte[] bodyBytes = byteArray;
        final Headers headers = response.headers();
        // The URL is captured before posting, so the runnable needs no access to call.
        final String requestUrl = getRequestUrl(call);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // 응답 데이터 없음
                if (bodyBytes == null || bodyBytes.length == 0) {
                    // 에러 응답으로 처리
                    Exception e = new Exception(StringUtil.decode(""));
                    // A null or zero-length body is answered as an error whatever the HTTP status
                    // is.
                    owner.respondError(callback, e, message.handlerName);
                    return;
                }
                // Base64 로 인코딩된 데이터로 전달
                String responseBody = Base64.encodeToString(bodyBytes, Base64.NO_WRAP);
                // NO_WRAP keeps the Base64 on one line; the three bytes 01 02 03 encode to "AQID".
                JSONObject responseMessage = owner.buildErrorResponse(true, message.handlerName, responseBody);
                // 응답 헤더 정보 전달
                if (headers != null) {
                    JSONObject responseHeader = new JSONObject();
                    List<Cookie> cookieList;
                    // Stored cookies are read from the shared client's persistent jar rather than
                    // from this response alone.
                    PersistentCookieJar cookieStore = HttpClientProvider.Holder.instance.cookieJar;
                    if (cookieStore != null) {
                        String host = "";
                        String scheme = "";
                        try {
                            URI requestUri = new URI(requestUrl);
                            host = requestUri.getHost();
                            scheme = requestUri.getScheme();
                            // A host starting with the decoded prefix loses its first four
                            // characters before the lookup.
                            if (host.startsWith(StringUtil.decode(""))) {
                                host = host.substring(4);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            host = "";
                        }
                        // The lookup URL has only a scheme and host; an empty scheme or host left
                        // by a failed parse makes the builder throw, which is caught so that no
                        // stored cookies are used.
                        try {
                            HttpUrl.Builder builder = new HttpUrl.Builder();
                            builder.scheme(scheme);
                            builder.host(host);
                            HttpUrl url = builder.build();
                            cookieList = cookieStore.loadForRequest(url);
                        } catch (Exception e) {
                            e.printStackTrace();
                            cookieList = null;
                        }
                    } else {
                        cookieList = null;
                    }
                    String cookies = "";
                    if (cookieList != null) {
                        StringBuilder builder = new StringBuilder();
                        // Stored cookies are joined with the decoded separator, with none after
                        // the last; each is written with Cookie.toString.
                        for (int i = 0; i < cookieList.size(); i++) {
                            builder.append(cookieList.get(i).toString());
                            if (i != cookieList.size() - 1) {
                                builder.append(StringUtil.decode(""));
                            }
                        }
                        cookies = builder.toString();
                    }
                    // headers.get returns the last value for a name, so a name sent more than once
                    // is stored once with that value.
                    for (int i = 0; i < headers.size(); i++) {
                        try {
                            String key = headers.name(i);
                            String value = headers.get(key);
                            responseHeader.put(key, value);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // When the response carried the decoded header, its value is placed before the
                    // stored cookies, with the decoded separator inserted unless its trimmed text
                    // already ends with the decoded suffix.
                    if (responseHeader.has(StringUtil.decode(""))) {
                        String headerCookies = JsonUtils.getString(responseHeader, StringUtil.decode(""));
                        if (!TextUtils.isEmpty(headerCookies)) {
                            if (headerCookies.trim().endsWith(StringUtil.decode(""))) {
                                cookies = headerCookies + cookies;
                            } else {
                                cookies = new StringBuilder(headerCookies).append(StringUtil.decode(""))
                                        .append(cookies).toString();
                            }
                        }
                    }
                    try {
                        // The merged cookie string is stored under a decoded key, even when it is
                        // empty.
                        responseHeader.put(StringUtil.decode(""), cookies);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        // The header object is attached to the reply under a decoded key before
                        // the reply is sent as a string.
                        responseMessage.put(StringUtil.decode(""), responseHeader);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // 응답 전달
                callback.onResult(responseMessage.toString());
            }
        });
    }

}
