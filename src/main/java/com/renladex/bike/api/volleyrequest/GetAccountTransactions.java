/*
 * Builds a GET request for the signed-in account's transactions, filtered by account kind and
 * transaction kind and offset by skip. The request is sent with the session id header.
 */
package com.renladex.bike.api.volleyrequest;

import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.AccountTransactionResponse;
import com.renladex.bike.model.request.AccountKind;
import com.renladex.bike.model.request.IncomeAndExpensesKind;
import com.android.volley.Request;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.api.request.SessionIdHeaderRequest;

public class GetAccountTransactions extends SessionIdHeaderRequest<AccountTransactionResponse> {

    public GetAccountTransactions(Object tag, AccountKind accountKind,
                                  IncomeAndExpensesKind kind,
                                  int skip,
                                  ApiCallback<AccountTransactionResponse> callback) {
        // The filters are joined with "&" rather than "?", so they extend the query string that
        // getAbsoluteUrlWithSessionId returns. Enum values are written via toString, usually the
        // constant name. A skip of 20 gives "&skip=20".
        super(Request.Method.GET, ApiClient.getAbsoluteUrlWithSessionId("/me/account/transactions")
                + "&accountKind=" + accountKind
                + "&kind=" + kind
                + "&skip=" + skip, null, AccountTransactionResponse.class, callback);
        setTag(tag);
    }
}
