/*
 * A plain holder for a callback name and a Gson JSON object of data, both public fields with no
 * logic.
 */
package com.bratarel.lib.hybrid.jsinterface.model;

import com.google.gson.JsonObject;

public class CallbackAndDataObject {
    public String callback;
    public JsonObject data;
}
