/*
 * Response to submitting a deposit, mapping the server's JSON keys onto differently named fields.
 */
package com.renladex.bike.api.volleyresponse;

import com.google.gson.annotations.SerializedName;
import com.bratarel.loginlib.model.response.ResponseModel;

/**
 * 提交押金
 */
public class PostDepositResponse extends ResponseModel {
    public Data data;

    public static class Data {
        /**
         * The JSON key paymentString is stored as instructionString.
         */
        @SerializedName("paymentString")
        public String instructionString;
        /**
         * The JSON key id is stored as a String named depositId.
         */
        @SerializedName("id")
        public String depositId;
    }
}
