/*
 * Response shape for a flat list of ads, with a long count and the items nested under the data
 * field.
 */
package com.renladex.bike.api.volleyresponse;

import com.renladex.bike.model.response.Ads;
import com.bratarel.loginlib.model.response.ResponseModel;

import java.io.Serializable;
import java.util.ArrayList;

public class AdResponse extends ResponseModel {

    public Data data;

    public static class Data implements Serializable {
        public long count;
        public ArrayList<Ads> items;
    }

}
