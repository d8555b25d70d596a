/*
 * Sends the auth layer's HTTP requests through one shared instance. dispatchRequest rejects
 * unsupported methods, packs GET path segments into one encoded segment, and encrypts the body of
 * other methods. It then adds a signature header, the authorization header and the caller's
 * headers, and executeRequest enqueues the call on httpClient. updateAccessToken sends a PATCH
 * down the same path and, on success, reads the exp claim from the returned JWT and passes it with
 * the token to tokenListener. mainHandler, tokenRefreshed and pendingRequests are state shared
 * with JsonCallback and RequestDrainer.
 */
package app.auth.network;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.google.gson.JsonArray;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import common.util.JsonUtils;
import app.core.net.request.callback.Callback;
import app.auth.sdk.util.ByteEncoder;
import app.auth.sdk.util.EncryptUtils;
import app.auth.util.AuthLog;

/**
 * ApiClient used to hold singleton for Request dispatch
 */
public class ApiClient {

    /**
     * Matched ignoring case, so "patch" passes. Any other method gets onFailure("Not support
     * method.") at once and nothing is sent.
     */
    public static final String[] METHODS = new String[] {"GET", "PUT", "POST", "HEAD", "PATCH", "DELETE"};
    public OkHttpClient httpClient;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * RequestDrainer.onSuccess sets this to true, and while it is false RequestDrainer.onFailure
     * resends queued requests; volatile makes a write from one network thread visible to the
     * others.
     */
    public volatile boolean tokenRefreshed = false;
    /**
     * RequestDrainer removes entries while iterating, which the copy-on-write list allows without
     * a ConcurrentModificationException because each iterator walks a snapshot.
     */
    public final CopyOnWriteArrayList<HttpRequest> pendingRequests = new CopyOnWriteArrayList();
    public TokenStore tokenListener;

    private ApiClient(){
    }

    /**
     * The JVM creates instance once, on first use of InstanceHolder, so creation is lazy and needs
     * no locking.
     */
    public static final class InstanceHolder {
        public static final ApiClient instance = new ApiClient();
    }

    public final void updateAccessToken(String path, Callback<String> callback) {
        String data;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("access_token", AuthManager.Holder.INSTANCE.client.getAccessToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        data = EncryptUtils.buildRequestData(AuthManager.Holder.INSTANCE.getUserId(), jsonObject);

        this.dispatchRequest(new HttpRequest("PATCH", path, data, new Callback() {
            @Override
            public void onFailure(String message) {
                AuthLog.log(message);

                callback.onFailure(message);

            }

            @Override
            public void onSuccess(Object data) {

                String reply = (String) data;

                JSONObject json = null;

                try {
                    json = new JSONObject(reply);
                    JSONObject tokenData = json.getJSONObject("data");

                    String accessToken = tokenData.getString("access_token");

                    // the token is a JWT; its middle part holds the claims
                    String payload=accessToken.substring(accessToken.indexOf(".")+1);

                    // Keeps the text up to the next dot: for a token "h.p.s" the previous step
                    // gives "p.s" and this one gives "p".
                    payload=payload.substring(0, payload.indexOf("."));

                    payload=new String(Base64.decode(payload, Base64.NO_WRAP | Base64.URL_SAFE), StandardCharsets.UTF_8);

                    JSONObject result = new JSONObject(payload);

                    String expiredTime=result.getString("exp");

                    // Tokens are saved only when a listener is set.
                    if(tokenListener!=null) {
                        tokenListener.saveTokens(expiredTime, accessToken);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Also reached after a JSONException, so the caller gets the raw reply whether or
                // not the tokens were saved.
                callback.onSuccess(reply);
            }
        }));
    }

    /**
     * 请求数据
     * @param method String
     * @param path String
     * @param body RequestBody
     * @param headers Headers
     * @param callback okhttp3.Callback
     */
    public void executeRequest(
            String method,
            String path,
            RequestBody body,
            Headers headers,
            okhttp3.Callback callback
    ) {
        Request.Builder builder = new Request.Builder();
        builder.url(path);
        // OkHttp refuses a body on GET and requires one for POST, PUT and PATCH; dispatchRequest
        // passes a null body only for GET.
        builder.method(method, body);
        builder.headers(headers);
        Request request = builder.build();

        // enqueue returns at once; the callback runs later on an OkHttp dispatcher thread, not the
        // main thread.
        httpClient.newCall(request).enqueue(callback);
    }


    public final void dispatchRequest(HttpRequest request) {
        String method=request.method.toUpperCase();
        boolean support=false;
        for (String m : METHODS) {
            if(m.equalsIgnoreCase(method)){
                support=true;
                break;
            }
        }
        if( !support ) {
            request.listener.onFailure("Not support method.");
            return;
        }
        // The user id is the signing input, the key argument for body encryption, and is handed to
        // TokenRefreshCallback.
        String signature = AuthManager.Holder.INSTANCE.getUserId();
        String path = request.path;
        // GET方式的URL加密
        if( "GET".equalsIgnoreCase(request.method) ) {
            if (request.pathSegments != null && request.pathSegments.size() > 0) {

                JsonArray params=new JsonArray();
                for (String param : request.pathSegments) {
                    params.add(param);
                }


                String strParams = ByteEncoder.encode(params.toString().getBytes());
                HttpUrl url = null;
                try {
                    url = HttpUrl.get(request.path);
                } catch (IllegalArgumentException e) {
                }
                // append the encoded parameters as one path segment
                HttpUrl.Builder pathBuilder = url.newBuilder();
                pathBuilder.addPathSegment(strParams);
                path = pathBuilder.toString();

            }
        }
        RequestBody requestBody = null;
        if(!"GET".equalsIgnoreCase(request.method)){
            requestBody = RequestBody.create(EncryptUtils.JSON_MEDIA_TYPE, JsonUtils.encrypt(EncryptUtils.bodyToString(RequestBody.create(EncryptUtils.JSON_MEDIA_TYPE, request.body)), signature, EncryptUtils.getApiKey()));
        }
        // 生成api密钥

        String sign = EncryptUtils.sign(signature, requestBody);
        // The fixed headers go in first and caller headers are added after them, so a caller
        // header with the same name adds a second value rather than replacing one.
        Headers.Builder builder = new Headers.Builder();
        builder.add("x-api-signature", sign);
        builder.add("authorization", AuthManager.Holder.INSTANCE.client.getAccessToken());
        if( request.headers != null ) {
            Set<String> keys = request.headers.keySet();
            Iterator<String> keyIterator = keys.iterator();
            while( keyIterator.hasNext() ) {
                String key = keyIterator.next();
                String value = request.headers.get(key);
                // Headers.Builder.add rejects a null value, so null-valued entries are dropped.
                if( value != null ) {
                    builder.add(key, value);
                }
            }
        }
        Headers headers = builder.build();
        // 执行请求
        okhttp3.Callback responseCallback = new TokenRefreshCallback(request, signature) {
            @Override
            protected ApiClient apiClient() {
                return ApiClient.this;
            }
        };
        this.executeRequest(request.method, path, requestBody, headers, responseCallback);
    }
}
