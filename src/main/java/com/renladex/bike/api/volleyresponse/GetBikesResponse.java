/*
 * Response shape for available bikes. The server may send either a top-level bikeList array or a
 * data object, and getData hides that difference from callers.
 */
package com.renladex.bike.api.volleyresponse;

import com.renladex.bike.model.response.Bike;
import com.google.gson.annotations.SerializedName;
import com.bratarel.loginlib.model.response.ResponseModel;

import java.util.ArrayList;

/**
 * 获取所有可用自行车响应
 */
public class GetBikesResponse extends ResponseModel {

    @SerializedName("bikeList")
    public ArrayList<Bike> bikeList;
    public Data data;

    /**
     * When data is absent but bikeList arrived, builds data on the first call and caches it. For
     * example, 5 bikes give count 5, with items referring to that same list. Returns null if
     * neither data nor bikeList is present.
     */
    public Data getData() {
        if (data == null) {
            if (bikeList != null) {
                data = new Data();
                data.count = bikeList.size();
                data.items = bikeList;
            }
        }
        return data;
    }

    public static class Data {
        public int count;
        public ArrayList<Bike> items = new ArrayList<>();
    }
}
