/*
 * Request for account transactions, filtered by a transaction kind string and by income or outgo,
 * with skip as the paging offset.
 */
package com.renladex.bike.model.request;

import com.bratarel.loginlib.model.request.RequestModel;

public class AccountTransactionRequest implements RequestModel {
    public String transactionKind;
    public IncomeAndExpensesKind kind;
    public int skip;

    public AccountTransactionRequest(String transactionKind, IncomeAndExpensesKind kind, int skip) {
        this.transactionKind = transactionKind;
        this.kind = kind;
        this.skip = skip;
    }
}
