/*
 * Sends requests asynchronously through one shared OkHttpClient, and every public method goes
 * through enqueue. enqueue reduces each outcome to a callback: transport failures and non-2xx
 * replies go to onError, and successful bodies go to onComplete. Methods return at once and the
 * result arrives later off the main thread, so callers must switch threads before touching views.
 */
package com.jalribex.limicampus.http;

import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Asynchronous HTTP calls. Callbacks run on OkHttp's worker thread: onComplete gets the body as a
 * String, onError an HTTP status (e.g. 500) or ErrorCode.CODE_NO_INTERNET / CODE_EXCEPTION.
 */
public class OkHttpUtils {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Sharing one client lets all calls reuse its connection pool and threads.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public static void get(String url, Headers headers, HttpDataCallBack callBack) {
        enqueue(new Request.Builder().url(url).headers(headers).get().build(), callBack);
    }

    /**
     * Sends the caller's body without extra headers.
     */
    public static void postKeyValue(String url, RequestBody requestBody, HttpDataCallBack callBack) {
        enqueue(new Request.Builder().url(url).post(requestBody).build(), callBack);
    }

    public static void postJson(String url, Headers headers, String json, HttpDataCallBack callBack) {
        // The JSON string is sent unchanged with the UTF-8 JSON content type and is not validated
        // here.
        enqueue(new Request.Builder().url(url).headers(headers).post(RequestBody.create(JSON, json)).build(), callBack);
    }

    public static void put(String url, Headers headers, String json, HttpDataCallBack callBack) {
        enqueue(new Request.Builder().url(url).headers(headers).put(RequestBody.create(JSON, json)).build(), callBack);
    }

    public static void delete(String url, Headers headers, HttpDataCallBack callBack) {
        enqueue(new Request.Builder().url(url).headers(headers).delete().build(), callBack);
    }

    @SuppressWarnings("unchecked")
    private static void enqueue(Request request, final HttpDataCallBack callBack) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // No route to the server reads as "no internet"; any other IO failure is generic.
                if (e instanceof UnknownHostException || e instanceof ConnectException) {
                    callBack.onError(ErrorCode.CODE_NO_INTERNET);
                } else {
                    callBack.onError(ErrorCode.CODE_EXCEPTION);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                try {
                    // isSuccessful means a status from 200 to 299. Any other code, for example
                    // 404, goes to onError as that number, and the body is never read.
                    if (!response.isSuccessful()) {
                        callBack.onError(response.code());
                        return;
                    }
                    body = response.body().string();
                } catch (IOException e) {
                    callBack.onError(ErrorCode.CODE_EXCEPTION);
                    return;
                } finally {
                    // Runs on every path and frees the connection. The body has already been read
                    // into a String, so onComplete does not need the open response.
                    response.close();
                }
                // Called outside the try, so an exception thrown inside onComplete is not turned
                // into an onError.
                callBack.onComplete(body);
            }
        });
    }
}
