/*
 * Adds bundle id, app version, JSON content type, accepted encodings and user agent headers to
 * each request passing through, using values fixed at construction.
 */
package app.auth.network;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * HeaderInterceptor used to add headers for requests
 */
public class HeaderInterceptor implements Interceptor {

    public String bundleId;
    public String appVersion;
    public String userAgent;

    public HeaderInterceptor(String bundleId, String appVersion, String userAgent) {
        this.bundleId = bundleId;
        this.appVersion = appVersion;
        this.userAgent = userAgent;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {

        Request originalRequest = chain.request();

        Request.Builder builder = originalRequest.newBuilder();
        // addHeader appends rather than replaces, so a name already present gets a second value;
        // it also rejects null, so all three fields must be non-null.
        builder.addHeader("X-Bundle-ID", this.bundleId);
        builder.addHeader("X-App-Version", this.appVersion);
        builder.addHeader("Content-Type", "application/json");
        builder.addHeader("Accept-Encoding", "gzip, deflate, br");
        builder.addHeader("User-Agent", userAgent);

       return chain.proceed(builder.build());

    }
}
