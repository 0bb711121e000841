/*
 * Sends blocking JSON, byte and GET requests through one OkHttp client held by a lazily created
 * singleton. The first getInstance call creates the client. A later call with different timeouts
 * or a different retry flag rebuilds the client in place instead of making a new instance, so
 * every holder of the instance gets the latest settings. Each request method turns an optional
 * header map into OkHttp headers through buildHeaders, then calls execute. The caller owns the
 * returned Response and must close it, as OkHttp requires.
 */
package com.renrolia.mobbsign.repackage;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class ApiClient {

    protected static ApiClient instance;
    private OkHttpClient client;

    /**
     * These are the last applied settings, stored as statics so getInstance can tell when a caller
     * asks for different ones. All timeouts are in seconds.
     */
    private static int connectTimeout;
    private static int writeTimeout;
    private static int readTimeout;
    private static boolean retryOnFailure;

    protected ApiClient(int connectTimeout, int writeTimeout, int readTimeout, boolean retryOnFailure){
        client = new OkHttpClient.Builder()
                .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                .writeTimeout(writeTimeout, TimeUnit.SECONDS)
                .readTimeout(readTimeout, TimeUnit.SECONDS)
                .retryOnConnectionFailure(retryOnFailure)
                .build();
        this.connectTimeout = connectTimeout;
        this.writeTimeout = writeTimeout;
        this.readTimeout = readTimeout;
        this.retryOnFailure = retryOnFailure;
    }

    public static ApiClient getInstance(int connectTimeout, int writeTimeout, int readTimeout, boolean retryOnFailure) {
        // If no instance exists yet, the first caller's settings are used. Otherwise, any field
        // that differs triggers updateConfig. References already handed out stay valid and pick up
        // the new settings.
        if(instance == null)
            instance = new ApiClient(connectTimeout, writeTimeout, readTimeout, retryOnFailure);
        else if (!(instance.connectTimeout == connectTimeout &&
                instance.writeTimeout == writeTimeout &&
                instance.readTimeout == readTimeout &&
                instance.retryOnFailure == retryOnFailure)) {
            instance.updateConfig(connectTimeout, writeTimeout, readTimeout, retryOnFailure);
        }
        return instance;
    }

    private void updateConfig(int connectTimeout, int writeTimeout, int readTimeout, boolean retryOnFailure) {
        // newBuilder keeps the existing client's connection pool and dispatcher, so only the
        // timeouts and the retry flag change.
        client = client.newBuilder()
                .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                .writeTimeout(writeTimeout, TimeUnit.SECONDS)
                .readTimeout(readTimeout, TimeUnit.SECONDS)
                .retryOnConnectionFailure(retryOnFailure)
                .build();
        this.connectTimeout = connectTimeout;
        this.writeTimeout = writeTimeout;
        this.readTimeout = readTimeout;
        this.retryOnFailure = retryOnFailure;
    }

    public Response postJson(String url, JSONObject json, HashMap<String, String> customHeaders) throws IOException {
        // The JSON text becomes the request body, so json must be non-null.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf8"), json.toString());

        Headers mHeaders = buildHeaders(customHeaders);

        Request request = new Request.Builder()
                .url(url)
                .headers(mHeaders)
                .post(body)
                .build();
        // execute blocks the calling thread until a response arrives, or throws IOException on a
        // timeout or connection failure. On Android this rules out the main thread.
        return this.client.newCall(request).execute();
    }

    public Response get(String url, HashMap<String, String> customHeaders) throws IOException {
        Headers mHeaders = buildHeaders(customHeaders);

        Request request = new Request.Builder()
                .url(url)
                .headers(mHeaders)
                .get()
                .build();
        return this.client.newCall(request).execute();
    }

    public Response get(String url) throws IOException {
        return get(url, null);
    }

    public Response post(String url, String json) throws IOException {
        // Posts the raw JSON string without any custom headers.
        return post(url, RequestBody.create(json, MediaType.parse("application/json; charset=utf8")), null);
    }

    /**
     * The body is sent with the content type of the "Content-type" header.
     */
    public Response post(String url, byte[] body, HashMap<String, String> customHeaders) throws IOException {
        // customHeaders must be non-null and must contain the exact key "Content-type", since
        // HashMap lookup is case-sensitive. That same entry is also sent as a request header by
        // buildHeaders.
        return post(url, RequestBody.create(body, MediaType.parse(customHeaders.get("Content-type"))), customHeaders);
    }

    /**
     * Both public post overloads funnel into this method once their body is built.
     */
    private Response post(String url, RequestBody body, HashMap<String, String> customHeaders) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .headers(buildHeaders(customHeaders))
                .post(body)
                .build();
        return this.client.newCall(request).execute();
    }

    private Headers buildHeaders(HashMap<String, String> customHeaders) {
        Headers.Builder headers = new Headers.Builder();

        // A null map yields empty headers. HashMap iteration order is unspecified, so header order
        // can vary between calls.
        if (customHeaders != null)
            for (Map.Entry<String, String> h : customHeaders.entrySet())
                headers.add(h.getKey(), h.getValue());

        return headers.build();
    }
}
