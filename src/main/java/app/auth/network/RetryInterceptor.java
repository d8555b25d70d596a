/*
 * OkHttp interceptor that repeats a request while its response is unsuccessful, for at most three
 * attempts in total.
 */
package app.auth.network;

import java.io.IOException;

import app.auth.util.AuthLog;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RetryInterceptor implements Interceptor {
    /**
     * Retries unsuccessful responses up to twice, except after a 403 or for POST requests to user paths.
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
        int retryNum = 0;
        Request request = chain.request();
        Response proceed = chain.proceed(request);
        // Captured from the first response only, so the 403 check never looks at a retried
        // response's code.
        int code = proceed.code();
        boolean isPost = "POST".equalsIgnoreCase(request.method());
        boolean isUser = request.url().encodedPath().contains("user");
        while (true) {
            int current = proceed.code();
            boolean successful = current >= 200 && current <= 299;
            // For example, a GET answered 500 three times is sent three times, and the third reply
            // is returned.
            if (successful || code == 403 || (isPost && isUser) || retryNum >= 2) {
                return proceed;
            }
            retryNum++;
            AuthLog.error("retryNum=" + retryNum);
            // Closed before another attempt so the earlier body and connection are released.
            proceed.close();
            proceed = chain.proceed(request);
        }
    }
}
