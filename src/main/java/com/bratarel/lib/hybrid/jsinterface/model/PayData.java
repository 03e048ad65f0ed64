/*
 * Gson reads the JSON "data" object into the private nested PayInfo, and getOrderString returns
 * its orderString, or null when "data" was absent.
 */
package com.bratarel.lib.hybrid.jsinterface.model;

import com.google.gson.annotations.SerializedName;

public class PayData {

    /**
     * The field name differs from the JSON key, so this annotation is what makes Gson fill it from
     * "data".
     */
    @SerializedName("data")
    private PayInfo payInfo;
    public String service;

    public String getOrderString() {
        return payInfo != null ? payInfo.orderString : null;
    }

    private static class PayInfo {
        private String orderString;
    }
}
