/*
 * Checks three library pieces under Robolectric on a bare Application. The library's event bus is
 * a singleton kept apart from the default bus. It replays a sticky event to a late subscriber,
 * delivers plain events, and stops after unregister. The OkHttp-backed stack under Volley carries
 * method, path with query, headers and body to a local HTTP server, and hands back its status,
 * headers and body. The bridge's JSON helpers turn nested JSON into maps and lists and build a
 * javascript: call.
 */
package com.bratarel.loginlib;

import android.app.Application;
import android.os.Looper;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.BasicNetwork;
import com.bratarel.lib.hybrid.util.JSONUtils;
import com.bratarel.lib.hybrid.util.JavascriptUtils;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.event.SignedOutEvent;
import com.renladex.bike.api.okhttp3.OkHttp3Stack;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The library's own bus, the OkHttp stack under Volley, and the JavaScript bridge's JSON helpers, on a
 * plain application (no app start, no back end).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LibraryPartsTest {

    @Test
    public void sdkBusCallsAnonymousSubscribers() {
        // The handlers write into these holders so the test can read what each one received;
        // AtomicReference gives the anonymous class a mutable slot it can capture.
        final AtomicReference<Object> got = new AtomicReference<>();
        final AtomicReference<Object> gotMain = new AtomicReference<>();
        // An anonymous class, as WebViewActivity, WXPay and PayPalPay subscribe.
        Object subscriber = new Object() {
            public void onEvent(SignedOutEvent event) {
                got.set(event);
            }

            public void onEventMainThread(String event) {
                gotMain.set(event);
            }
        };
        SDKEventBus bus = SDKEventBus.getDefault();
        assertSame(bus, SDKEventBus.getDefault());
        // The two buses are distinct instances, so registering on one must not show up on the
        // other.
        assertNotSame(bus, EventBus.getDefault());

        // Posting before registering checks the sticky path: registerSticky hands the last sticky
        // String to the new subscriber.
        bus.postSticky("sticky");
        bus.registerSticky(subscriber);
        // onEventMainThread delivery is queued on the main looper; idling it runs that call before
        // gotMain is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("sticky", gotMain.get());
        assertTrue(bus.isRegistered(subscriber));
        assertFalse(EventBus.getDefault().isRegistered(subscriber));

        // The same object registers on both buses.
        EventBus.getDefault().register(subscriber);
        // The true passed to the constructor must arrive as bPassive through the library bus.
        bus.post(new SignedOutEvent(true));
        assertTrue(((SignedOutEvent) got.get()).bPassive);

        bus.unregister(subscriber);
        EventBus.getDefault().unregister(subscriber);
        // Cleared first, so a null after the next post shows that no handler ran once the
        // subscriber was unregistered.
        got.set(null);
        bus.post(new SignedOutEvent());
        assertNull(got.get());
    }

    @Test
    public void okHttp3StackSendsAndReturnsUnderVolley() throws Exception {
        final Map<String, String> seen = new HashMap<>();
        // Port 0 lets the system choose a free port, which is read back when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler drains the request body, records what arrived, and answers with a fixed JSON
        // body and a RequestId header that the assertions look for in the response.
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            // read returns -1 at end of stream, and the > 0 test stops the loop on that too.
            while ((n = in.read(buffer)) > 0) {
                body.write(buffer, 0, n);
            }
            seen.put("method", exchange.getRequestMethod());
            seen.put("path", exchange.getRequestURI().toString());
            seen.put("sessionId", exchange.getRequestHeaders().getFirst("SessionId"));
            seen.put("contentType", exchange.getRequestHeaders().getFirst("Content-Type"));
            seen.put("body", body.toString("UTF-8"));
            byte[] out = "{\"success\":true,\"statusCode\":200}".getBytes("UTF-8");
            exchange.getResponseHeaders().add("RequestId", "42");
            exchange.sendResponseHeaders(200, out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        });
        server.start();
        try {
            // The query string is included to check that the stack passes it through unchanged in
            // the request path.
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/members/Me/Profile?x=1";
            // Only headers, content type and body matter here. BasicNetwork.performRequest returns
            // the raw NetworkResponse and never calls parseNetworkResponse or deliverResponse.
            Request<String> request = new Request<String>(Request.Method.PUT, url, null) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("SessionId", "abc");
                    return headers;
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=UTF-8";
                }

                @Override
                public byte[] getBody() {
                    return "{\"nickname\":\"n\"}".getBytes();
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    return null;
                }

                @Override
                protected void deliverResponse(String response) {
                }
            };
            // The stack is driven directly, without a request queue, so this call blocks until the
            // local server answers.
            NetworkResponse response = new BasicNetwork(new OkHttp3Stack(true)).performRequest(request);

            assertEquals("PUT", seen.get("method"));
            assertEquals("/members/Me/Profile?x=1", seen.get("path"));
            assertEquals("abc", seen.get("sessionId"));
            assertEquals("application/json; charset=UTF-8", seen.get("contentType"));
            assertEquals("{\"nickname\":\"n\"}", seen.get("body"));
            assertEquals(200, response.statusCode);
            assertEquals("42", response.headers.get("RequestId"));
            assertEquals("{\"success\":true,\"statusCode\":200}", new String(response.data, "UTF-8"));
        } finally {
            // stop(0) shuts the server at once, whether or not the assertions passed.
            server.stop(0);
        }
    }

    @Test
    public void jsonToMapAndJavascriptStatement() throws Exception {
        // The input mixes a string, a boolean, a nested object and an array that holds a number
        // and an object with a JSON null, so that each conversion case is covered.
        Map<String, Object> map = JSONUtils.jsonToMap(new JSONObject(
                "{\"a\":\"s\",\"b\":true,\"c\":{\"d\":[1,{\"e\":null}]},\"callback\":\"cb\"}"));
        assertEquals("s", map.get("a"));
        assertEquals(Boolean.TRUE, map.get("b"));
        List<?> list = (List<?>) ((Map<?, ?>) map.get("c")).get("d");
        // The JSON number 1 must come back as an Integer equal to 1, since the expected int is
        // boxed to Integer.
        assertEquals(1, list.get(0));
        assertTrue(((Map<?, ?>) list.get(1)).containsKey("e"));
        // A JSON null keeps its key and becomes a Java null, so both containsKey and a null get
        // are asserted.
        assertNull(((Map<?, ?>) list.get(1)).get("e"));

        Map<String, Object> coords = new HashMap<>();
        coords.put("longitude", 1.5);
        // Expected shape: the callback name becomes the function, the string arguments are quoted,
        // the int is bare and the map becomes a JSON object.
        assertEquals("javascript:cb(\"sid\",1,\"1.5.1\",{\"longitude\":1.5})",
                JavascriptUtils.assembleJavascriptStatement("cb", "sid", 1, "1.5.1", coords));
    }
}
