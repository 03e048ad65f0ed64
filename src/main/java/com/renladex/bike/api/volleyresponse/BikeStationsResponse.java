/*
 * Response shape for bike stations, with a count and the station list nested under the data field.
 */
package com.renladex.bike.api.volleyresponse;

import com.renladex.bike.model.response.BikeStation;
import com.bratarel.loginlib.model.response.ResponseModel;

import java.util.List;

public class BikeStationsResponse extends ResponseModel {

    public Data data;

    public static class Data {

        public int count;
        public List<BikeStation> items;
    }

}
