/*
 * Base for push messages; Gson maps the JSON field "kind" onto kind.
 */
package com.renladex.bike.model.push;

import com.google.gson.annotations.SerializedName;

public abstract class PushModel {
    @SerializedName("kind")
    public String kind;
}
