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

import u1913.u128b;
import u1913.u16bd;
import u1913.u3069;
import u1913.u3866;
import u1913.u41e2;

import common.utils.JsonUtils;
import app.auth.sdk.account.session.UserSession;
import app.auth.sdk.callback.Callback;
import app.auth.sdk.util.ByteEncoder;
import app.auth.sdk.util.EncryptUtils;
import app.auth.sdk.util.Logger2;

/**
 * ApiClient used to hold singleton for Request dispatch
 */
public class ApiClient {

    /**
     * Only these methods get past dispatchRequest, matched without regard to case; any other
     * method fails at once.
     */
    public static final String[] METHODS = new String[] {"GET", "PUT", "POST", "HEAD", "PATCH", "DELETE"};
    public u3069 client;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by RequestDrainer on success; volatile, so a write from one thread is seen by the
     * others.
     */
    public volatile boolean stopped = false;
    /**
     * Copy-on-write, so RequestDrainer can remove entries while iterating over a snapshot.
     */
    public final CopyOnWriteArrayList<HttpRequest> queue = new CopyOnWriteArrayList();
    public TokenStore tokenListener;

    private ApiClient(){
    }

    /**
     * The instance is created on first access to InstanceHolder, and class initialisation makes
     * that creation thread-safe.
     */
    public static final class InstanceHolder {
        public static final ApiClient instance = new ApiClient();
    }

    /**
     * PATCHes the current access token to path. On success it reads the new token's exp claim and
     * saves both values through tokenListener.
     */
    public final void updateAccessToken(String path, Callback<String> callback) {
        String data;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("access_token", UserSession.INSTANCE.getAccessToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        data = EncryptUtils.buildRequestData(UserSession.getUserId(), jsonObject);

        this.dispatchRequest(new HttpRequest("PATCH", path, data, new Callback() {
            @Override
            public void onFailure(String message) {
                String e2=message;

                Logger2.log(e2);

                callback.onFailure(e2);

            }

            @Override
            public void onSuccess(Object data) {

                String data2 = (String) data;

                JSONObject json2 = null;

                try {
                    json2 = new JSONObject(data2);
                    JSONObject data3 = json2.getJSONObject("data");

                    String accessToken = data3.getString("access_token");

                    // the token is a JWT; its middle part holds the claims
                    String payload=accessToken.substring(accessToken.indexOf(".")+1);

                    // For "aaa.bbb.ccc", the first cut leaves "bbb.ccc" and this keeps "bbb",
                    // which is then decoded as URL-safe Base64.
                    payload=payload.substring(0, payload.indexOf("."));

                    payload=new String(Base64.decode(payload, Base64.NO_WRAP | Base64.URL_SAFE), StandardCharsets.UTF_8);

                    JSONObject result = new JSONObject(payload);

                    String expiredTime=result.getString("exp");

                    // Tokens are saved only when a listener is set, and that listener must be a
                    // TokenManager or the cast throws.
                    if(tokenListener!=null) {
                        ((TokenManager) tokenListener).saveTokens(expiredTime, accessToken);
                    }

                } catch (JSONException e2) {
                    e2.printStackTrace();
                }

                // Even when parsing fails, this still passes the raw response to onSuccess.
                callback.onSuccess(data2);
            }
        }));
    }

    /**
     * 请求数据
     * @param method String
     * @param path String
     * @param body RequestBody
     * @param headers Headers
     * @param callback u3e41_2
     */
    public void executeRequest(
            String method,
            String path,
            u16bd body,
            u41e2 headers,
            u1913.u3e41_2 callback
    ) {
        // body may be null, which dispatchRequest passes for GET.
        u3866.u7e9 builder = new u3866.u7e9();
        builder.㹁(path);
        builder.ↄ(method, body);
        builder.ᗽ(headers);
        u3866 request = builder.䇯();

        u3069 httpClient = this.client;
        new u1913.u419c.u3e41.u2184_2(httpClient, request, false).ↄ(callback);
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
        // signature holds the user id, which is used both to encrypt the body and to sign it.
        String signature = UserSession.getUserId();
        String path = request.path;
        // GET方式的URL加密
        if( "GET".equalsIgnoreCase(request.method) ) {
            // Only a GET with segments changes the path. For example, the segments a and b become
            // the JSON text ["a","b"], which is encoded and appended as one segment.
            if (request.pathSegments != null && request.pathSegments.size() > 0) {

                JsonArray params=new JsonArray();
                for (String param : request.pathSegments) {
                    params.add(param);
                }


                String strParams = ByteEncoder.encode(params.toString().getBytes());
                u128b url = null;
                try {
                    u128b.u7e9 urlBuilder = new u128b.u7e9();
                    urlBuilder.ↄ(null, request.path);
                    url = urlBuilder.ߩ();
                } catch (IllegalArgumentException e) {
                }
                // append the encoded parameters as one path segment
                u128b.u7e9 pathBuilder = url.㳔();
                pathBuilder.㳔(strParams, 0, strParams.length(), false, false);
                path = pathBuilder.toString();

            }
        }
        u16bd requestBody = null;
        // GET never sends a body; other methods send the body encrypted with the user id and API
        // key, as JSON.
        if(!"GET".equalsIgnoreCase(request.method)){
            requestBody = u16bd.㩑(JsonUtils.encrypt(EncryptUtils.bodyToString(u16bd.㩑(request.body, EncryptUtils.JSON_MEDIA_TYPE)), signature, EncryptUtils.getApiKey()), EncryptUtils.JSON_MEDIA_TYPE);
        }
        // 生成api密钥

        String sign = EncryptUtils.sign(signature, requestBody);
        u41e2.u7e9 builder = new u41e2.u7e9();
        builder.ߩ("x-api-signature", sign);
        builder.ߩ("authorization", UserSession.INSTANCE.getAccessToken());
        // Caller headers are added after the signature and authorization headers, and null values
        // are skipped.
        if( request.headers != null ) {
            Set<String> keys = request.headers.keySet();
            Iterator<String> keyIterator = keys.iterator();
            while( keyIterator.hasNext() ) {
                String key = keyIterator.next();
                String value = request.headers.get(key);
                if( value != null ) {
                    builder.ߩ(key, value);
                }
            }
        }
        u41e2 headers = builder.ᗽ();
        // 执行请求
        u1913.u3e41_2 responseCallback = new TokenRefreshCallback(request, signature) {};
        this.executeRequest(request.method, path, requestBody, headers, responseCallback);
    }
}
