package com.renladex.bike;

import com.bratarel.loginlib.LoginLibrary;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * Rides taken at the back-end stand-in with the requests the unlock and lock screens send, so that
 * the signed-in member has completed orders with bills and trips.
 */
public final class Rides {

    private Rides() {
    }

    /** Takes a bike: the order is placed and the bike unlocked; the order's id. */
    public static String start(String bikeCode) {
        JsonObject order = call("POST", "/me/orders", "{\"bikeCode\":\"" + bikeCode + "\",\"status\":\"Pending\"}");
        call("POST", "/bikes/command", "{\"command\":\"Unlock\",\"bikeCode\":\"" + bikeCode + "\"}");
        return order.getAsJsonObject("data").get("id").getAsString();
    }

    /** One completed ride on a bike, with one trip per stop, ending at (lat, lng); the order's id. */
    public static String ride(String bikeCode, int trips, double lat, double lng) {
        String id = start(bikeCode);
        AppTestRunner.SERVER.advanceClock(590);
        for (int i = 1; i < trips; i++) {
            call("POST", "/bikes/command", "{\"command\":\"Lock\",\"bikeCode\":\"" + bikeCode + "\",\"isForced\":true}");
            call("POST", "/bikes/command", "{\"command\":\"Unlock\",\"bikeCode\":\"" + bikeCode + "\"}");
            AppTestRunner.SERVER.advanceClock(590);
        }
        finish(id, lat, lng);
        return id;
    }

    /** Ends a ride at (lat, lng), as the finish request of the app does. */
    public static void finish(String id, double lat, double lng) {
        call("PUT", "/me/orders", "{\"id\":\"" + id + "\",\"status\":\"Completed\",\"latitude\":" + lat
                + ",\"longitude\":" + lng + "}");
    }

    private static JsonObject call(String method, String path, String body) {
        try {
            URL url = new URL(AppTestRunner.SERVER.url("bike") + path + "?sessionId="
                    + LoginLibrary.getInstance().getSessionId());
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setRequestMethod(method);
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                JsonObject reply = new JsonParser().parse(s.next()).getAsJsonObject();
                if (reply.get("statusCode").getAsInt() != 200) {
                    throw new AssertionError(method + " " + path + ": " + reply);
                }
                return reply;
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
