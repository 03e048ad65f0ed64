/*
 * Response shape for a list of account transactions, with the item list and its count nested under
 * the data field.
 */
package com.renladex.bike.api.volleyresponse;

import com.renladex.bike.model.response.AccountTransaction;
import com.bratarel.loginlib.model.response.ResponseModel;

import java.util.List;

public class AccountTransactionResponse extends ResponseModel {
    public Data data;

    public static class Data {
        public List<AccountTransaction> items;
        /**
         * Count as sent in the response, kept apart from the list, so it need not match
         * items.size().
         */
        public int count;
    }
}
