/*
 * Thin OkHttp wrapper that posts a JSON string and parses the reply body as a JSON object. One
 * client with 10-second connect, write and read timeouts serves every call.
 */
package com.echo.client.net;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpClient {

    private OkHttpClient client;

    public HttpClient() {
        client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Runs synchronously on the calling thread. The body is parsed whatever the HTTP status, so a
     * non-JSON error page surfaces as a JSONException.
     */
    public JSONObject postJson(String url, String content) throws IOException, JSONException {
        RequestBody requestBody = RequestBody.create(JSON_TYPE, content);
        Request request = new Request.Builder().url(url).post(requestBody).build();
        Response response = client.newCall(request).execute();
        return new JSONObject(response.body().string());
    }

    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
}
