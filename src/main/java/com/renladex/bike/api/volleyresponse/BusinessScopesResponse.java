/*
 * Response shape for business scope areas. Each scope item has an id, a name, a city, a city code
 * and a polygon given as an array of points.
 */
package com.renladex.bike.api.volleyresponse;

import com.renladex.bike.map.LLYLatLng;
import com.google.gson.annotations.SerializedName;
import com.bratarel.loginlib.model.response.ResponseModel;

import java.util.List;

public class BusinessScopesResponse extends ResponseModel {
    public Data data;

    public static class Data {
        public int count;
        public List<ScopeItem> items;

        public static class ScopeItem {
            public long id;
            public String name;
            public String city;
            /**
             * Reads the JSON key cityCode into the field placeId.
             */
            @SerializedName("cityCode")
            public String placeId;
            /**
             * Boundary vertices of the area, in array order.
             */
            public LLYLatLng[] points;
        }
    }
}
