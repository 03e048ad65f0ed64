/*
 * Response shape for forbidden areas, with a count and named items nested under the data field.
 */
package com.renladex.bike.api.volleyresponse;

import com.renladex.bike.map.LLYLatLng;
import com.bratarel.loginlib.model.response.ResponseModel;

import java.util.List;

public class ForbiddenAreasResponse extends ResponseModel {

    public ForbiddenAreasData data;

    public static class ForbiddenAreasData {

        public int count;
        public List<ForbiddenAreaItem> items;

        public static class ForbiddenAreaItem {

            public String name;

            /**
             * Vertices of the area outline, given as LLYLatLng points in array order.
             */
            public LLYLatLng[] points;
        }
    }
}
