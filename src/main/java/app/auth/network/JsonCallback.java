package app.auth.network;

import android.os.Handler;

import java.io.IOException;
import java.nio.charset.Charset;

import u1913.u3cd4_2;
import u1913.u3e41_2;
import u1913.u3e79;
import u1913.u3f4f;
import u1913.u851;

import app.auth.sdk.util.EncryptUtils;
import common.utils.JsonUtils;

/**
 * 网络请求
 */
public abstract class JsonCallback implements u3e41_2 {

    public final String endpoint;
    public JsonCallback(String endpoint) {
        this.endpoint = endpoint;
    }

    /**
     * Reads the whole body as a string, then decrypts it with this endpoint and the API key before
     * onResult; a null body gives "".
     */
    @Override
    public void ߩ(u3cd4_2 call, u3f4f response) throws IOException {
        u851 body = response.ᤓ;
        int code = response.ↄ;
        String data = "";
        if( body != null ) {

            final u1870.u3e41_2 source = body.ཝ();
            Throwable thrown_e = null;
            try {
                u3e79 contentType = body.㦷();

                Charset charset;
                // Falls back to a fixed default charset when the content type is absent or names
                // no charset.
                if( contentType == null || (charset = contentType.ߩ(u3e41.u41b.u7e9.ߩ)) == null ) {
                    charset = u3e41.u41b.u7e9.ߩ;
                }

                data = source.ኋ(u1913.u419c.u3a51.ᢑ(source, charset));
            } catch (Throwable e) {
                // The exception is kept for closeFinally and then rethrown unchanged.
                thrown_e = e;
                throw e;
            }finally {
                JsonUtils.closeFinally(source, thrown_e);
            }
        }
        // A 403 whose body mentions TokenExpired is passed on undecrypted, so onResult can still
        // find that marker in plain text.
        boolean expired = code == 403 && data.contains("TokenExpired");
        if( !expired ) {
            data = JsonUtils.decrypt(data, this.endpoint, EncryptUtils.getApiKey());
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
