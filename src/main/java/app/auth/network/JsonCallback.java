/*
 * Base for OkHttp callbacks that turn a response into decrypted text for onResult, keyed by the
 * user id given at construction. OkHttp's onFailure is left to subclasses. postToMain moves work
 * onto the main thread through ApiClient's handler.
 */
package app.auth.network;

import android.os.Handler;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

import app.auth.sdk.util.EncryptUtils;
import common.util.JsonUtils;

/**
 * 网络请求
 */
public abstract class JsonCallback implements Callback {

    public final String userId;
    public JsonCallback(String userId) {
        this.userId = userId;
    }

    /**
     * Reads the whole body as a string, then decrypts it with this user id and the API key before
     * onResult; a null body gives "".
     */
    @Override
    public void onResponse(Call call, Response response) throws IOException {
        ResponseBody body = response.body();
        int code = response.code();
        String data = "";
        if( body != null ) {

            try (okio.BufferedSource source = body.source()) {
                MediaType contentType = body.contentType();

                Charset charset;
                if( contentType == null || (charset = contentType.charset(StandardCharsets.UTF_8)) == null ) {
                    charset = StandardCharsets.UTF_8;
                }

                // A byte-order mark at the start of the body takes precedence over the chosen
                // charset.
                data = source.readString(Util.bomAwareCharset(source, charset));
            }
        }
        // A 403 whose body contains "TokenExpired" skips decryption and reaches onResult as read,
        // which lets a subclass detect the expiry from the plain text. onResult runs on OkHttp's
        // callback thread.
        boolean expired = code == 403 && data.contains("TokenExpired");
        if( !expired ) {
            data = JsonUtils.decrypt(data, this.userId, EncryptUtils.getApiKey());
        }
        this.onResult(data, code);
    }

    public abstract void onResult(String data, int code);

    public void postToMain(Runnable runnable) {
        Handler handler = ApiClient.InstanceHolder.instance.mainHandler;
        if( handler != null ) {
            handler.post(runnable);
        }
    }
}
