/*
 * Sets up process-wide networking and auth singletons once at launch, before any activity is
 * created. It installs a default TLS socket factory for HttpsURLConnection, stores the application
 * context in AppInfoManager and requires a base URL. It then configures the AttributionClient held
 * by AuthManager with an app key and an optional user endpoint. Finally it builds ApiClient's
 * OkHttpClient from that client's app info and attaches a TokenSaver, so StartActivity later finds
 * AuthManager.client already filled in.
 */
package com.dornerex;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import common.text.StringHelper;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import network.ssl.SslSetup;

import app.core.AppInfoManager;
import app.core.ContextHolder;
import app.auth.network.AuthManager;
import app.auth.network.ApiClient;
import app.auth.network.TokenSaver;
import app.auth.network.AttributionClient;
import app.auth.network.DecompressInterceptor;
import app.auth.network.HeaderInterceptor;
import app.auth.network.RetryInterceptor;
import com.auth.sdk.util.CertTrustManager;
import app.bridge.net.HttpClientProvider;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Context context = getApplicationContext();

        // The static flag is set before the try, so the default factory is replaced at most once
        // per process, and a failed attempt is not retried.
        if (!SslSetup.initialized) {
            SslSetup.initialized = true;
            try {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                // Null key managers and trust managers make the SSLContext fall back to the
                // platform defaults.
                sslContext.init(null, null, new SecureRandom());
                HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());

            } catch (Exception e) {
                // A failure is only logged, and HttpsURLConnection keeps whatever default factory
                // it already had.
                Log.d("NetworkHelper", e.getMessage());
            }
        }
        ContextHolder contextHolder = new ContextHolder(context);
        AppInfoManager.Holder.instance.contextHolder = contextHolder;
        AppInfoManager.Holder.instance.context = context;

        HttpClientProvider httpClientLoader = HttpClientProvider.Holder.instance;
        String baseUrl = contextHolder.context.getString(com.web.R.string.base_url);
        // TextUtils.isEmpty treats null and "" alike, so a missing or blank base_url stops startup
        // with an exception.
        if (TextUtils.isEmpty(baseUrl)) {
            throw new NullPointerException("Base_url should NOT null");
        }
        StringHelper.join(StringHelper.prefixFor(contextHolder.context), baseUrl);
        httpClientLoader.getClient();

        String mKey = getString(2131886241);
        String baseAuthUrl = getString(com.web.R.string.base_auth_url);
        String authUrl;
        // An empty base_auth_url gives an empty authUrl, which leaves userEndpoint unchanged
        // below.
        if (TextUtils.isEmpty(baseAuthUrl)) {
            authUrl = "";
        } else {
            authUrl = StringHelper.join(StringHelper.prefixFor(this), baseAuthUrl);
        }

        AuthManager authManager = AuthManager.Holder.INSTANCE;
        // The client is created only once per process. Later calls reuse it, but still overwrite
        // appGuid and the logging flag.
        if (authManager.client == null) {
            authManager.client = new AttributionClient(this);
        }
        AttributionClient client = authManager.client;
        client.appGuid = mKey;
        // loggingEnabled is static and is forced off here. That also makes debug false below and
        // sets the Tracker log level to 0 in StartActivity.
        AttributionClient.loggingEnabled = false;
        if (!TextUtils.isEmpty(authUrl)) {
            // The endpoint is authUrl plus "/user", so an authUrl that already ends in a slash
            // would produce a double slash.
            client.userEndpoint = String.format("%s/user", authUrl);
        }

        ApiClient apiClient = ApiClient.InstanceHolder.instance;
        String bundleId = client.appInfo.getBundleId();
        String appVersion = client.appInfo.getAppVersion();
        String deviceUserAgent = client.appInfo.getDeviceUserAgent();
        boolean debug = AttributionClient.loggingEnabled;
        // The OkHttpClient is built only when none exists, so headers taken from the app info are
        // fixed by the first build.
        if (apiClient.httpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.retryOnConnectionFailure(true);
            builder.connectTimeout(30L, TimeUnit.SECONDS);
            builder.readTimeout(30L, TimeUnit.SECONDS);
            SSLSocketFactory socketFactory;
            try {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, new TrustManager[]{new CertTrustManager()}, new SecureRandom());
                socketFactory = sslContext.getSocketFactory();
            } catch (Exception e) {
                socketFactory = null;
            }
            CertTrustManager trustManager = new CertTrustManager();
            builder.sslSocketFactory(socketFactory, trustManager);
            builder.hostnameVerifier(new CertTrustManager.HostVerifier());
            // OkHttp runs application interceptors in the order they are added on the way out and
            // in reverse on the way back. Headers are therefore added before RetryInterceptor sees
            // the request, and DecompressInterceptor is the innermost of the three.
            builder.addInterceptor(new HeaderInterceptor(bundleId, appVersion, deviceUserAgent));
            builder.addInterceptor(new RetryInterceptor());
            builder.addInterceptor(new DecompressInterceptor());
            // debug was read just after loggingEnabled was cleared, so on this path the
            // body-logging interceptor is not added.
            if (debug) {
                HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
                loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
                builder.addInterceptor(loggingInterceptor);
            }
            apiClient.httpClient = builder.build();
        }
        // The listener is replaced on every run and takes the same client configured above.
        ApiClient.InstanceHolder.instance.tokenListener = new TokenSaver(client);
    }
}
