/*
 * Models the app settings response. Its Data part carries the service phone, currency code,
 * covered cities, fault types, ads, payment methods, credit and fine parameters, order limits,
 * distances and a nested AppConfig. @SerializedName maps the JSON keys serviceTel, unlockDistance
 * and appconfig onto fields with other names. getCurrency turns the stored currency code into a
 * Currency that holds a display name and a symbol.
 */
package com.renladex.bike.model.response;

import com.renladex.bike.api.volleyresponse.BusinessScopesResponse;
import com.renladex.bike.model.request.Deposit;
import com.google.gson.annotations.SerializedName;
import com.bratarel.loginlib.model.response.ResponseModel;

import java.util.List;

public class AppSettings extends ResponseModel {

    public static class Data {

        /**
         * The initializer value stays in place when the parsed response has no serviceTel key.
         */
        @SerializedName("serviceTel")
        public String tel = "4000000000";
        /**
         * 拿到 最近一个有效的活动电话
         */
        public String ActivityTel;
        public String qq;
        /**
         * Defaults to CNY. getCurrency passes this string to java.util.Currency, so it must be a
         * valid ISO 4217 code.
         */
        public String currency = "CNY";
        /**
         * 当前服务覆盖城市
         */
        public List<BusinessScopesResponse.Data.ScopeItem> businessScopes;

        public List<BikeFault> bikeFaults;

        @Deprecated
        public List<RentalBillingRules.Item> prices;

        public List<Ads> advertisements;

        /**
         * 信用值兑换比例
         */
        public double creditExchangeRate;
        /**
         * 每天信用值上限
         */
        public int dayCreditPointsUpperLimit;
        /**
         * 每天可用免费骑行的时间
         */
        public int dayFreeDurationUpperLimit;
        /**
         * 押金金额
         */
        public double foregiftAmount;
        /**
         * 最低充值金额
         */
        public double minTopUpAmount;
        /**
         * 支付方式
         */
        public List<Payment> payments;
        /**
         * 停车罚款金额
         */
        public double parkingFineAmount;
        /**
         * 停车罚款折扣
         */
        public double parkingFineDiscount;
        /**
         * 停车站点的筛选条件
         */
        public int parkingFilteringParameters;
        public String agentLogo;
        /**
         * 充押金赠送信用值
         */
        public int firstForegiftCreditAmount;
        /**
         * 意见反馈时扣减信用值
         */
        public int feedbackRestrictionCreditPoint;
        /**
         * 订单最多取消次数
         */
        public int orderCancelMaxCount;
        /**
         * 订单推送倒计时
         */
        public int orderPendingDuration;
        /**
         * 是否允许在范围外结束订单
         */
        public boolean allowFinishOrderOutofScope;

        public int beepDistance;

        @SerializedName("unlockDistance")
        public int distanceBetweenPeopleAndBike;

        @Deprecated
        public int unlockCountDown;

        @SerializedName("appconfig")
        public AppConfig appConfig;

        /**
         * Builds a new Currency on each call from the current code, with no caching.
         */
        public Currency getCurrency() {
            return Currency.makeCurrency(currency);
        }

    }

    public static class Currency {

        public String name;
        public String currencyCode;
        /**
         * 金额自定义格式
         */
        public String customFormatting;

        /**
         * The no-argument constructor fills in renminbi values; makeCurrency then overwrites all
         * three fields.
         */
        public Currency() {
            this.name = "人民币";
            this.currencyCode = "CNY";
            this.customFormatting = "￥";
        }

        /**
         * Looks the code up in java.util.Currency and copies its display name and symbol, both
         * localized for the default locale. For example, USD in a US locale gives the name US
         * Dollar and the symbol $. An unknown code throws IllegalArgumentException, and a null
         * code throws NullPointerException.
         */
        public static Currency makeCurrency(String currencyCode) {

            java.util.Currency javaCurrency = java.util.Currency.getInstance(currencyCode);
            Currency currency = new Currency();
            currency.currencyCode = currencyCode;
            currency.name = javaCurrency.getDisplayName();
            currency.customFormatting = javaCurrency.getSymbol();
            return currency;
        }
    }

    public static class Payment {

        public String name;
        public String pictureUrl;
        public Deposit.PaymentMehod code;
    }

    public static class BikeFault {

        public int id;
        public String name;
        public String uiCode;
    }

    public Data data;

    public static class AppConfig {

        public int bikeNearDistance = 10;// 车辆靠近提示距离
        /**
         * This default applies when the appconfig object omits unlockCountdown.
         */
        public int unlockCountdown = 100;
        public BluetoothReceptionRange bluetooth;
    }

    /**
     * 蓝牙信号相关的范围值
     */
    public static class BluetoothReceptionRange {

        public int shakeMin; //震动范围最小值
        public int shakeMax; //震动范围最大值
        public int searchMin; //查找时提示范围最小值
        public int searchMax; //查找时提示范围最大值
    }
}
