package com.android.http;

import com.android.util.ALog;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the request again, up to maxRetry more times, while the reply is not a 2xx or the call
 * fails with an IOException. The last reply is returned, or the last IOException thrown.
 */
public class RetryIntercepter implements Interceptor {

    private final int maxRetry;

    public RetryIntercepter(int maxRetry) {
        this.maxRetry = maxRetry;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        int retryNum = 0;
        while (true) {
            Response response;
            try {
                response = chain.proceed(request);
            } catch (IOException e) {
                if (retryNum >= maxRetry) {
                    throw e;
                }
                retryNum++;
                ALog.i("retry " + retryNum + " after " + e);
                continue;
            }
            if (response.isSuccessful() || retryNum >= maxRetry) {
                return response;
            }
            response.close();
            retryNum++;
            ALog.i("retry " + retryNum + " after HTTP " + response.code());
        }
    }
}
