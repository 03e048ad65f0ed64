/*
 * Response shape for deposit cards, with a count and the card list nested under the data field.
 */
package com.renladex.bike.api.volleyresponse;

import com.renladex.bike.model.response.DepositCard;
import com.bratarel.loginlib.model.response.ResponseModel;

import java.util.ArrayList;

public class GetDepositCardsResponse extends ResponseModel {

    public Data data;

    public static class Data {

        public int count;
        /**
         * Starts as an empty list rather than null when Data is built through its constructor.
         */
        public ArrayList<DepositCard> items = new ArrayList<>();
    }
}
