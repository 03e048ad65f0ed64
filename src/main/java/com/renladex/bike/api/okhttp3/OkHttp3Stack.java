/*
 * Adapts Volley to OkHttp. The constructor builds one base client with the SSL setup.
 * performRequest derives a client with the request's timeout, copies URL, headers, method and body
 * into an OkHttp request, and runs it synchronously. It converts the reply into the Apache
 * HttpResponse that Volley reads. setMethodAndBody maps Volley's method codes with help from
 * createBody, and protocolVersion maps the protocol for the status line.
 */
package com.renladex.bike.api.okhttp3;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpStack;
import com.bratarel.loginlib.util.TrustManagerManipulator;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.X509TrustManager;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Volley HttpStack that sends each request through OkHttp 3.
 */
public class OkHttp3Stack implements HttpStack {

    /**
     * Base client holding the SSL setup; requests derive from it and never change it.
     */
    private final OkHttpClient client;

    /**
     * @param isSSLVerify whether server certificates are checked against the platform trust store
     */
    public OkHttp3Stack(boolean isSSLVerify) {
        // Only the first trust manager returned is used, paired with the socket factory built from
        // the same flag.
        X509TrustManager trustManager = TrustManagerManipulator.defaultTrustManagers(isSSLVerify)[0];
        client = new OkHttpClient.Builder()
                .sslSocketFactory(TrustManagerManipulator.allowSpecialSSL(isSSLVerify), trustManager)
                .build();
    }

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        int timeoutMs = request.getTimeoutMs();
        // newBuilder shares the base client's connection pool and settings, so the SSL setup is
        // not rebuilt; Volley's single timeout serves connect, read and write alike.
        OkHttpClient requestClient = client.newBuilder()
                .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .build();

        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
        // Request headers go in first and additionalHeaders second, so on a shared name the
        // additional value wins; builder.header then replaces rather than appends.
        Map<String, String> headers = new HashMap<>();
        headers.putAll(request.getHeaders());
        headers.putAll(additionalHeaders);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        setMethodAndBody(builder, request);

        // Blocks the calling thread until the response arrives; an IOException from the call
        // propagates to Volley.
        Response okResponse = requestClient.newCall(builder.build()).execute();
        BasicHttpResponse response = new BasicHttpResponse(new BasicStatusLine(
                protocolVersion(okResponse.protocol()), okResponse.code(), okResponse.message()));
        ResponseBody body = okResponse.body();
        if (body != null) {
            // The whole body is read into memory, since Volley takes a byte entity; the
            // Content-Encoding copied from the response may be null.
            ByteArrayEntity entity = new ByteArrayEntity(body.bytes());
            entity.setContentEncoding(okResponse.header("Content-Encoding"));
            MediaType contentType = body.contentType();
            if (contentType != null) {
                entity.setContentType(contentType.toString());
            }
            response.setEntity(entity);
        }
        Headers responseHeaders = okResponse.headers();
        // Copied by index so repeated header names are all kept.
        for (int i = 0; i < responseHeaders.size(); i++) {
            response.addHeader(new BasicHeader(responseHeaders.name(i), responseHeaders.value(i)));
        }
        return response;
    }

    @SuppressWarnings("deprecation")
    private static void setMethodAndBody(okhttp3.Request.Builder builder, Request<?> request)
            throws AuthFailureError {
        switch (request.getMethod()) {
            // Legacy Volley mode: POST when getPostBody returns a body, otherwise no method is set
            // and the builder keeps its default GET.
            case Request.Method.DEPRECATED_GET_OR_POST:
                byte[] postBody = request.getPostBody();
                if (postBody != null) {
                    builder.post(RequestBody.create(MediaType.parse(request.getPostBodyContentType()), postBody));
                }
                break;
            case Request.Method.GET:
                builder.get();
                break;
            case Request.Method.DELETE:
                byte[] deleteBody = request.getBody();
                // A DELETE without a body is sent with none; one with a body uses the request's
                // body content type.
                builder.delete(deleteBody == null ? null : createBody(request, deleteBody));
                break;
            case Request.Method.POST:
                // POST, PUT and PATCH always carry a body because OkHttp rejects these methods
                // without one; createBody turns a null array into an empty one.
                builder.post(createBody(request, request.getBody()));
                break;
            case Request.Method.PUT:
                builder.put(createBody(request, request.getBody()));
                break;
            case Request.Method.HEAD:
                builder.head();
                break;
            case Request.Method.OPTIONS:
                builder.method("OPTIONS", null);
                break;
            case Request.Method.TRACE:
                builder.method("TRACE", null);
                break;
            case Request.Method.PATCH:
                builder.patch(createBody(request, request.getBody()));
                break;
            default:
                throw new IllegalStateException("Unknown method type.");
        }
    }

    private static RequestBody createBody(Request<?> request, byte[] body) {
        return RequestBody.create(MediaType.parse(request.getBodyContentType()), body == null ? new byte[0] : body);
    }

    private static ProtocolVersion protocolVersion(Protocol protocol) {
        // SPDY_3 is reported as SPDY 3.1; HTTP_1_1 and any other protocol fall to HTTP/1.1.
        switch (protocol) {
            case HTTP_1_0:
                return new ProtocolVersion("HTTP", 1, 0);
            case HTTP_2:
                return new ProtocolVersion("HTTP", 2, 0);
            case SPDY_3:
                return new ProtocolVersion("SPDY", 3, 1);
            default:
                return new ProtocolVersion("HTTP", 1, 1);
        }
    }
}
