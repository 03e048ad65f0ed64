package com.renladex.bike.model.request;

/**
 * 收支明细交易-模型-枚举-类型
 */
public enum IncomeAndExpensesKind {
    Income,//收入
    Outgo//支出
}
