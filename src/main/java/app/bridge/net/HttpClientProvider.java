package app.bridge.net;

import android.content.Context;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import app.core.AppInfoManager;
import app.bridge.StringUtil;

public class HttpClientProvider {

    public static final int flags;

    public PersistentCookieJar cookieJar;
    public OkHttpClient client;

    static {
        flags = 0;
        StringUtil.decode("WA4UFVgLBREW");
    }

    private HttpClientProvider() {
    }

    public static class Holder {
        public static HttpClientProvider instance = new HttpClientProvider();
    }

    public OkHttpClient getClient() {
        Context context = AppInfoManager.Holder.instance.context;
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();

            TimeUnit unit = TimeUnit.SECONDS;
            builder.connectTimeout(30, unit);
            builder.readTimeout(30, unit);
            builder.writeTimeout(30, unit);

            cookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(context));
            builder.cookieJar(cookieJar);
            client = builder.build();
        }
        return client;
    }
}
