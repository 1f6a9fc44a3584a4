// Stand-in for xUtils 2's HttpUtils (not served by any registry): sends a RequestParams body as a
// multipart form with OkHttp on a worker thread and reports progress and the answer on the UI thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class HttpUtils {
    private final OkHttpClient client;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public HttpUtils(int timeoutMillis) {
        client = new OkHttpClient.Builder()
                .connectTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * send returns nothing in this stub, unlike xUtils 2, whose send returns an HttpHandler for
     * the request.
     */
    @SuppressWarnings("unchecked")
    public <T> void send(HttpRequest.HttpMethod method, String url, RequestParams params, final RequestCallBack<T> callBack) {
        final RequestBody body = params.buildBody();
        // Counts the bytes written so the callback sees the upload progress (at most once per percent).
        RequestBody counting = new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                final long total = contentLength();
                BufferedSink counted = Okio.buffer(new ForwardingSink(sink) {
                    long current;
                    long lastPercent = -1;

                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        super.write(source, byteCount);
                        current += byteCount;
                        long percent = total > 0 ? current * 100 / total : 0;
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            final long now = current;
                            mainHandler.post(() -> callBack.onLoading(total, now, true));
                        }
                    }
                });
                body.writeTo(counted);
                counted.flush();
            }
        };
        final Request request = new Request.Builder().url(url).headers(params.buildHeaders())
                .method(method.name(), counting).build();
        new Thread(() -> {
            try (Response response = client.newCall(request).execute()) {
                final String text = response.body() != null ? response.body().string() : "";
                if (response.isSuccessful()) {
                    mainHandler.post(() -> callBack.onSuccess(new ResponseInfo<>((T) text)));
                } else {
                    final String msg = response.code() + " " + response.message();
                    mainHandler.post(() -> callBack.onFailure(new HttpException(msg, null), msg));
                }
            } catch (IOException e) {
                final String msg = String.valueOf(e.getMessage());
                mainHandler.post(() -> callBack.onFailure(new HttpException(msg, e), msg));
            }
        }).start();
    }
}
